/*
 * Holds one OAuth 2 scope, stored in the scopes map of a security scheme's settings, which sets
 * its parent and UUID key on put. Its technical path thus ends in .../scopes/{uuid}, the JSON
 * reference a securedBy lists, while its functional label takes the name first and the stored key
 * second.
 */
package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.model.NamedElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * An OAuth 2 scope of a security scheme; a securedBy names the scopes it needs by their JSON
 * references.
 */
@JsonPropertyOrder({"name", "description"})
public class Scope implements DefinitionElementChild, NamedElement {

	@JsonIgnore
	private DefinitionElement parent;

	// The UUID key string given by UuidMap.put, kept here so the path need not scan the map's
	// entries. It is null until the scope is put in a map, and until then the element path adds no
	// step of its own.
	@JsonIgnore
	private String fragment;

	public String name;

	public String description;

	public Scope name(String name) {
		this.name = name;
		return this;
	}

	public Scope description(String description) {
		this.description = description;
		return this;
	}

	@Override
	public String getName() {
		return name;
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
		return EvalUtils.firstNonEmpty(name, fragment);
	}
}
