/*
 * Models an example that points, through a JSON reference string, at an example component, under a
 * name of its own. ExampleInliner replaces it with a copy of the target when the reference
 * resolves to an Example, and leaves it in place otherwise.
 */
package com.obletix.definitions.rwadef4.examples;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * An example given by a JSON reference to an example component, under a name of its own.
 */
@JsonPropertyOrder({"name", "reference"})
public class ExampleReference implements ExampleOrReference {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String name;

	public String reference;

	public ExampleReference name(String name) {
		this.name = name;
		return this;
	}

	public ExampleReference reference(String reference) {
		this.reference = reference;
		return this;
	}

	// Marked JsonIgnore so Jackson does not write this getter as an extra property beside
	// reference.
	@JsonIgnore
	public String getReferencedElementJsonReference() {
		return reference;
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
		// With no name of its own, the reference is named by its technical fragment.
		return EvalUtils.firstNonEmpty(name, fragment);
	}
}
