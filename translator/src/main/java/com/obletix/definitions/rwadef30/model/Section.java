package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of contract elements; elementOrder lists the JSON references of its texts,
 * resources and types in display order.
 */
@JsonPropertyOrder({"description", "elementOrder"})
public class Section {

	public String description;
	// Entries are JSON references. When a resource path is rewritten, its reference is replaced at
	// the same index, so the resource keeps its place in this list.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> elementOrder = new ArrayList<>();

	public Section description(String description) {
		this.description = description;
		return this;
	}

	@JsonSetter("elementOrder")
	public Section elementOrder(List<String> elementOrder) {
		// A null list becomes an empty one, so the order helpers can always add to it.
		this.elementOrder = elementOrder == null ? new ArrayList<>() : elementOrder;
		return this;
	}
}
