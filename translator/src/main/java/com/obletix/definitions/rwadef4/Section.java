/*
 * Models a documentation section as a mutable bean with a name, a description and an ordered list
 * of element references. Jackson reads and writes it, and code builds it through fluent setters.
 * Its parent and path fragment are not in JSON and are set afterwards by the tree walk.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A section of the documentation; its element order lists the JSON references of the texts,
 * resources and types it holds, in the order they are shown.
 */
@JsonPropertyOrder({"name", "description", "elementOrder"})
public class Section implements DefinitionElementChild, NamedElement {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String name;

	public String description;

	// List order is the display order. An empty list is left out when written.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> elementOrder = new ArrayList<>();

	public Section name(String name) {
		this.name = name;
		return this;
	}

	public Section description(String description) {
		this.description = description;
		return this;
	}

	@JsonSetter("elementOrder")
	public Section elementOrder(List<String> elementOrder) {
		// Null becomes an empty list; a given list is kept, not copied.
		this.elementOrder = elementOrder == null ? new ArrayList<>() : elementOrder;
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

	// Unlike Text or Example, there is no fallback to the technical fragment: a section with no
	// name has no functional fragment.
	@Override
	public Optional<String> getFunctionalPathFragment() {
		return Optional.ofNullable(name);
	}
}
