/*
 * Models one operation of a resource as a mutable bean: Jackson reads and writes it in the
 * property order above, and code can build it through fluent setters that each return this. The
 * four maps are built with this operation passed in. Their JSON setters clear and refill them
 * rather than swap them, so that tie is kept. The parent link and path fragment are not in JSON;
 * Rwadef4Helpers.recursiveSetParent fills them after reading and takes a map key as the fragment.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.deserializer.ResponseDeserializer;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.BodiesUuidMap;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * An operation of a resource: a method with its parameters, bodies and responses.
 */
@JsonPropertyOrder({"method", "name", "description", "operationId", "tags", "securedBy", "headers", "queryParameters", "bodies", "responses"})
public class Operation implements DefinitionElementChild, NamedElement {

	// Owner of this operation in the element tree; Jackson skips it, so it stays null until
	// something sets it.
	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public Method method;

	public String name;

	public String description;

	public String operationId;

	// Empty lists are left out on writing, and the setter below turns a null into an empty list,
	// so the field stays non-null.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> tags = new ArrayList<>();

	/**
	 * A null item stands for "no authentication".
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<SecuredBy> securedBy = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> headers = new UuidMap<>(this, "headers", "Header");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> queryParameters = new UuidMap<>(this, "queryParameters", "QueryParameter");

	// A BodiesUuidMap rather than a plain UuidMap:
	// Rwadef4Helpers.recursiveMarkStuffWithNoNameIfNeeded marks every data type held in it as a
	// body with no name.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public BodiesUuidMap<DataType<?>> bodies = new BodiesUuidMap<>(this, "bodies", "Body");

	// Entries are read through ResponseDeserializer, so each may be a response or a reference to a
	// response component.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = ResponseDeserializer.class)
	public UuidMap<ResponseOrReference> responses = new UuidMap<>(this, "responses", "Response");

	public Operation method(Method method) {
		this.method = method;
		return this;
	}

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

	@JsonSetter("tags")
	public Operation tags(List<String> tags) {
		// The given list is kept as is, not copied, so later changes by the caller show here.
		this.tags = tags == null ? new ArrayList<>() : tags;
		return this;
	}

	@JsonSetter("securedBy")
	public Operation securedBy(List<SecuredBy> securedBy) {
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("headers")
	public Operation headers(Map<UUID, DataType<?>> headers) {
		// Clearing first makes this a full replace: entries absent from the new map are dropped,
		// not merged.
		this.headers.clear();
		this.headers.putAll(headers);
		return this;
	}

	// Adds one header through the map's attachChild and removes nothing already held, unlike
	// headers(Map).
	public Operation attachHeader(DataType<?> header) {
		this.headers.attachChild(header);
		return this;
	}

	@JsonSetter("queryParameters")
	public Operation queryParameters(Map<UUID, DataType<?>> queryParameters) {
		this.queryParameters.clear();
		this.queryParameters.putAll(queryParameters);
		return this;
	}

	public Operation attachQueryParameter(DataType<?> queryParameter) {
		this.queryParameters.attachChild(queryParameter);
		return this;
	}

	@JsonSetter("bodies")
	public Operation bodies(Map<UUID, DataType<?>> bodies) {
		this.bodies.clear();
		this.bodies.putAll(bodies);
		return this;
	}

	public Operation attachBody(DataType<?> body) {
		this.bodies.attachChild(body);
		return this;
	}

	@JsonSetter("responses")
	public Operation responses(Map<UUID, ResponseOrReference> responses) {
		this.responses.clear();
		this.responses.putAll(responses);
		return this;
	}

	public Operation attachResponse(ResponseOrReference response) {
		this.responses.attachChild(response);
		return this;
	}

	@Override
	public String getName() {
		return name;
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

	// Yields the method's constant name in lower case. With no method set, the Optional is empty,
	// so the operation has no functional fragment.
	@Override
	public Optional<String> getFunctionalPathFragment() {
		// An operation is known by its method within its resource, e.g. "/pets.get".
		return Optional.ofNullable(method).map(m -> m.name().toLowerCase());
	}
}
