package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * An example value of a data type, with an optional name and description.
 */
@JsonPropertyOrder({"name", "description", "value"})
public class Example {

	public String name;
	public String description;
	// Object, so the value keeps whatever shape it has in the input: text, number, list or map.
	public Object value;

	public Example name(String name) {
		this.name = name;
		return this;
	}

	public Example description(String description) {
		this.description = description;
		return this;
	}

	public Object value() {
		return value;
	}

	public Example value(Object value) {
		this.value = value;
		return this;
	}
}
