/*
 * Models a text of the documentation as a mutable bean with a title, content and an optional
 * section name. Jackson reads and writes it in title, section, content order, and code builds it
 * through fluent setters. It has no name of its own, so it is no NamedElement.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * A text of the documentation, optionally in a section.
 */
@JsonPropertyOrder({"title", "section", "content"})
public class Text implements DefinitionElementChild, SectionElement {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String title;

	public String section;

	public String content;

	public Text title(String title) {
		this.title = title;
		return this;
	}

	public Text section(String section) {
		this.section = section;
		return this;
	}

	public Text content(String content) {
		this.content = content;
		return this;
	}

	@Override
	public String getSection() {
		return section;
	}

	@Override
	public void setSection(String section) {
		this.section = section;
	}

	@Override
	public void setParent(DefinitionElement parent) {
		this.parent = parent;
	}

	@Override
	public DefinitionElement getParent() {
		return parent;
	}

	@Override
	public String getTechnicalPathFragment() {
		return fragment;
	}

	@Override
	public void setTechnicalPathFragment(String technicalPathFragment) {
		this.fragment = technicalPathFragment;
	}

	// The title names the text; with none, the technical fragment is used instead, such as the
	// UUID map key that recursiveSetParent sets.
	@Override
	public Optional<String> getFunctionalPathFragment() {
		return EvalUtils.firstNonEmpty(title, fragment);
	}
}
