/*
 * Holds one base URL of a RWADef 4 contract and its place in the definition tree. The parent and
 * the technical path fragment are JsonIgnore, so they are neither written nor read; after reading
 * they stay null until setParent and setTechnicalPathFragment are called.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * A URL the API is served at. Only published base URLs are offered to the API's users.
 */
@JsonPropertyOrder({"url", "description", "isPublished"})
public class BaseUrl implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String url;

	public String description;

	// This is a boxed Boolean, so besides true or false it can be null.
	public Boolean isPublished;

	public BaseUrl url(String url) {
		this.url = url;
		return this;
	}

	public BaseUrl description(String description) {
		this.description = description;
		return this;
	}

	public BaseUrl isPublished(Boolean isPublished) {
		this.isPublished = isPublished;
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
	public String getTechnicalPathFragment() {
		return fragment;
	}

	@Override
	public void setTechnicalPathFragment(String technicalPathFragment) {
		this.fragment = technicalPathFragment;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// The URL is passed ahead of the technical fragment, so the URL is tried first when this
		// element is named in a functional path.
		return EvalUtils.firstNonEmpty(url, fragment);
	}
}
