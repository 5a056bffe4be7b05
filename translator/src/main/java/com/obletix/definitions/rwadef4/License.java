/*
 * Holds the name and url of a license within an Rwadef4 definition, set through fluent setters
 * that return this. Its parent is kept out of JSON, and its path fragment is drawn from name, then
 * url.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

@JsonPropertyOrder({"name", "url"})
public class License implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	public String name;

	public String url;

	public License name(String name) {
		this.name = name;
		return this;
	}

	public License url(String url) {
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
		// Name is passed before url, so it is considered first.
		return EvalUtils.firstNonEmpty(name, url);
	}
}
