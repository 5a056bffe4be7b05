package com.obletix.definitions.rwadef30.model;

/**
 * A base URL of the API; the URL itself is the key of the contract's endpoints map.
 */
public class Endpoint {

	/**
	 * May stay null: a bare URL key gives an endpoint with no description.
	 */
	public String description;

	public Endpoint description(String description) {
		this.description = description;
		return this;
	}
}
