/*
 * Holds one operation of the RWADEF 3 model. Each collection field starts as an empty ordered list
 * or map, and every JSON setter turns a null argument into a fresh empty collection, so code that
 * reads or adds to these fields never meets null after deserialization. NON_EMPTY leaves empty
 * collections out of the written JSON, so an operation with no tags or headers writes neither key.
 * The setters store the given collection itself, so later changes made by the caller show up here.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An operation of a resource: its parameters, request bodies (one per media type set) and
 * responses keyed by status code.
 */
@JsonPropertyOrder({"name", "description", "operationId", "tags", "securedBy", "headers", "queryParameters", "bodies",
		"responses"})
public class Operation {

	public String name;
	public String description;
	public String operationId;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> tags = new ArrayList<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<SecuredBy> securedBy = new ArrayList<>();
	// Header names map to their types, kept in insertion order.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, DataType<?>> headers = new LinkedHashMap<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, DataType<?>> queryParameters = new LinkedHashMap<>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<DataType<?>> bodies = new ArrayList<>();
	// Keys are status codes such as 200 or 404, and the LinkedHashMap keeps responses in the order
	// they were put.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<Integer, Response> responses = new LinkedHashMap<>();

	public Operation name(String name) {
		this.name = name;
		return this;
	}

	public Operation description(String description) {
		this.description = description;
		return this;
	}

	public Operation operationId(String operationId) {
		this.operationId = operationId;
		return this;
	}

	// JsonSetter makes the mapper call this method instead of assigning the field, so a JSON null
	// tags value becomes an empty list rather than null.
	@JsonSetter("tags")
	public Operation tags(List<String> tags) {
		this.tags = tags == null ? new ArrayList<>() : tags;
		return this;
	}

	@JsonSetter("securedBy")
	public Operation securedBy(List<SecuredBy> securedBy) {
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("headers")
	public Operation headers(Map<String, DataType<?>> headers) {
		this.headers = headers == null ? new LinkedHashMap<>() : headers;
		return this;
	}

	@JsonSetter("queryParameters")
	public Operation queryParameters(Map<String, DataType<?>> queryParameters) {
		this.queryParameters = queryParameters == null ? new LinkedHashMap<>() : queryParameters;
		return this;
	}

	@JsonSetter("bodies")
	public Operation bodies(List<DataType<?>> bodies) {
		// Removing the bodies of a method that takes none sets null, which leaves an empty list.
		this.bodies = bodies == null ? new ArrayList<>() : bodies;
		return this;
	}

	@JsonSetter("responses")
	public Operation responses(Map<Integer, Response> responses) {
		this.responses = responses == null ? new LinkedHashMap<>() : responses;
		return this;
	}
}
