/*
 * Holds a licence name and URL, written in that order, each set through a setter that returns the
 * licence for chaining.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"name", "url"})
public class License {

	public String name;
	public String url;

	public License name(String name) {
		this.name = name;
		return this;
	}

	public License url(String url) {
		this.url = url;
		return this;
	}
}
