package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.utils.model.RwadefDefinition;

/**
 * Root of a RWADEF 3 definition: its spec version, its general information and its contract.
 */
@JsonPropertyOrder({"specVersion", "info", "contract"})
public class Definition implements RwadefDefinition {

	/**
	 * The newest 3.0.x version: new definitions get it, and older ones are upgraded to it on read.
	 */
	public static final String HIGHEST_SPEC_VERSION_RELEASED = "3.0.2";

	// Null only when read from input that has none; Rwadef30Mapper rejects such a definition.
	public String specVersion;
	// Info and contract start filled so a new definition has no null parts; their setters still
	// store a null as given.
	public Info info = new Info();
	public Contract contract = new Contract();

	/**
	 * A Definition is built through newDefinition, or by the mapper when read.
	 */
	private Definition() {
	}

	public static Definition newDefinition() {
		Definition definition = new Definition();
		definition.specVersion = HIGHEST_SPEC_VERSION_RELEASED;
		return definition;
	}

	public String specVersion() {
		return specVersion;
	}

	public Definition specVersion(String specVersion) {
		this.specVersion = specVersion;
		return this;
	}

	public Definition info(Info info) {
		this.info = info;
		return this;
	}

	public Definition contract(Contract contract) {
		this.contract = contract;
		return this;
	}
}
