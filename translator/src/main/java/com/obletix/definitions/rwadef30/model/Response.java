/*
 * Holds one response of the RWADEF 3 model: its description, headers and bodies. The header and
 * body setters replace null with an empty collection. addBody appends to whatever list is held at
 * the time, so bodies added after a setter call land in the list that setter stored.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef30.model.types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A response of an operation, keyed by its status code in the operation's responses map.
 */
@JsonPropertyOrder({"description", "headers", "bodies"})
public class Response {

	public String description;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, DataType<?>> headers = new LinkedHashMap<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<DataType<?>> bodies = new ArrayList<>();

	public Response description(String description) {
		this.description = description;
		return this;
	}

	@JsonSetter("headers")
	public Response headers(Map<String, DataType<?>> headers) {
		this.headers = headers == null ? new LinkedHashMap<>() : headers;
		return this;
	}

	@JsonSetter("bodies")
	public Response bodies(List<DataType<?>> bodies) {
		this.bodies = bodies == null ? new ArrayList<>() : bodies;
		return this;
	}

	/**
	 * A null body (a response without schema) adds nothing.
	 */
	public Response addBody(DataType<?> body) {
		if (body != null) {
			// Bodies keep the order in which they were added, and the same body added twice is
			// held twice.
			bodies.add(body);
		}
		return this;
	}
}
