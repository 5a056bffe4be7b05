/*
 * Holds the name, email and url of a contact within an Rwadef4 definition, with fluent setters
 * that return the same instance for chaining. The parent link is left out of JSON and is set
 * through the DefinitionElementChild contract. The path fragment that identifies this element is
 * drawn from its own fields.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

@JsonPropertyOrder({"name", "email", "url"})
public class Contact implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	public String name;

	public String email;

	public String url;

	public Contact name(String name) {
		this.name = name;
		return this;
	}

	public Contact email(String email) {
		this.email = email;
		return this;
	}

	public Contact url(String url) {
		this.url = url;
		return this;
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
	public Optional<String> getFunctionalPathFragment() {
		// Arguments are passed as name, email, url, so EvalUtils.firstNonEmpty sees them in that
		// order.
		return EvalUtils.firstNonEmpty(name, email, url);
	}
}
