package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;

/**
 * A free text of the contract, keyed by its name in the contract's texts map.
 */
@JsonPropertyOrder({"title", "section", "content"})
public class Text implements HasSection {

	public String title;
	// Section name, or null for a text in no section. The converter only sets a section reference
	// when this is non-null.
	public String section;
	public String content;

	public Text title(String title) {
		this.title = title;
		return this;
	}

	@Override
	public String section() {
		return section;
	}

	@Override
	public Text section(String section) {
		this.section = section;
		return this;
	}

	public Text content(String content) {
		this.content = content;
		return this;
	}
}
