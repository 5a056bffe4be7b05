/*
 * Holds the reusable parts of a RWADef 4 definition in five UuidMaps, each created with this
 * object as its owner plus a field name and a label. The JSON setters clear and refill the
 * existing map instead of replacing it, so each map keeps the owner it was built with, and the
 * attach methods add a single child through the map. The private constructor serves the mapper,
 * while code in this package builds a Components with its parent given up front. In functional
 * paths this element always contributes the fixed step components.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Reusable parts referenced from the contract ("#/components/..."): path variables, query
 * parameters, headers, responses and examples.
 */
@JsonPropertyOrder({"pathVariables", "queryParameters", "headers", "responses", "examples"})
public class Components implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	// contentUsing applies DataTypeDeserializer to each value of the map, not to the map itself.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> pathVariables = new UuidMap<>(this, "pathVariables", "PathVariable");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> queryParameters = new UuidMap<>(this, "queryParameters", "QueryParameter");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> headers = new UuidMap<>(this, "headers", "Header");

	// Responses and examples have no custom deserializer, so the mapper reads them with its
	// default handling for those classes.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Response> responses = new UuidMap<>(this, "responses", "Response");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Example> examples = new UuidMap<>(this, "examples", "Example");

	// Used when reading; the parent is set after parsing.
	private Components() {
	}

	Components(DefinitionElement parent) {
		this.parent = parent;
	}

	@JsonSetter("pathVariables")
	public Components pathVariables(Map<UUID, DataType<?>> pathVariables) {
		// Clearing first means that entries absent from the read map do not survive from the
		// initial contents.
		this.pathVariables.clear();
		this.pathVariables.putAll(pathVariables);
		return this;
	}

	@JsonSetter("queryParameters")
	public Components queryParameters(Map<UUID, DataType<?>> queryParameters) {
		this.queryParameters.clear();
		this.queryParameters.putAll(queryParameters);
		return this;
	}

	@JsonSetter("headers")
	public Components headers(Map<UUID, DataType<?>> headers) {
		this.headers.clear();
		this.headers.putAll(headers);
		return this;
	}

	@JsonSetter("responses")
	public Components responses(Map<UUID, Response> responses) {
		this.responses.clear();
		this.responses.putAll(responses);
		return this;
	}

	@JsonSetter("examples")
	public Components examples(Map<UUID, Example> examples) {
		this.examples.clear();
		this.examples.putAll(examples);
		return this;
	}

	public Components attachResponse(Response response) {
		// attachChild receives only the response, so the caller supplies no UUID key for it.
		this.responses.attachChild(response);
		return this;
	}

	public Components attachExample(Example example) {
		this.examples.attachChild(example);
		return this;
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
	public Optional<String> getFunctionalPathFragment() {
		return Optional.of("components");
	}
}
