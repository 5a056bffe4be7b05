/*
 * Models an example value of a data type, either inline in a data type or as a reusable component
 * named by componentName. Jackson reads and writes it, and code builds it through fluent setters.
 * ExampleInliner copies its description and value into inline examples that replace references to
 * it.
 */
package com.obletix.definitions.rwadef4.examples;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * An example value of a data type.
 */
@JsonPropertyOrder({"name", "componentName", "description", "value"})
public class Example implements ExampleOrReference, ComponentElement {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String name;

	public String componentName;

	public String description;

	// Any JSON value: a scalar, a list or a map, as Jackson reads it into an Object.
	public Object value;

	public Example name(String name) {
		this.name = name;
		return this;
	}

	public Example componentName(String componentName) {
		this.componentName = componentName;
		return this;
	}

	public Example description(String description) {
		this.description = description;
		return this;
	}

	// Plain getter beside the fluent value(Object) setter of the same name; it returns the held
	// object itself, not a copy.
	public Object value() {
		return value;
	}

	public Example value(Object value) {
		this.value = value;
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getComponentName() {
		return componentName;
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
		return EvalUtils.firstNonEmpty(componentName, name, fragment);
	}
}
