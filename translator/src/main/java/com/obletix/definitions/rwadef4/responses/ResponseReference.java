package com.obletix.definitions.rwadef4.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * A response of an operation given by a JSON reference to a response component, with the status
 * it has here.
 */
@JsonPropertyOrder({"status", "reference"})
public class ResponseReference implements ResponseOrReference {

	@JsonIgnore
	private DefinitionElement parent;

	// The UUID key under which the holding map keeps this reference; the map sets it on put.
	@JsonIgnore
	private String fragment;

	public String status;

	public String reference;

	public ResponseReference status(String status) {
		this.status = status;
		return this;
	}

	public ResponseReference reference(String reference) {
		this.reference = reference;
		return this;
	}

	@JsonIgnore
	public String getReferencedElementJsonReference() {
		// The JSON reference of the response component this stands for.
		return reference;
	}

	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * A reference is no component: it has no component name of its own.
	 */
	@JsonIgnore
	@Override
	public String getComponentName() {
		return null;
	}

	@JsonIgnore
	@Override
	public String getName() {
		// The status serves as the name, since a reference has no component name.
		return status;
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
		// Messages label the reference by its status, or by its map key when the status is empty.
		return EvalUtils.firstNonEmpty(status, fragment);
	}
}
