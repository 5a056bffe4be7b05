/*
 * Keeps the headers and query parameters of a security scheme in two UuidMaps created with this
 * element as parent, so their entries get paths such as .../describedBy/headers/{uuid}. Jackson
 * fills them through the @JsonSetter methods, reading each value with DataTypeDeserializer; the
 * attach methods add one entry under a newly generated key. The technical step "describedBy" comes
 * from the field name in SecurityScheme, found by reflection, and matches the functional label.
 */
package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The headers and query parameters a security scheme puts on requests.
 */
@JsonPropertyOrder({"headers", "queryParameters"})
public class SecuritySchemeDescribedBy implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> headers = new UuidMap<>(this, "headers", "Header");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> queryParameters = new UuidMap<>(this, "queryParameters", "QueryParameter");

	// Clearing and refilling the existing map keeps its parent link and its "headers" key, and
	// putAll puts entries one by one so every value is rewired to this map. A null argument throws
	// NullPointerException.
	@JsonSetter("headers")
	public SecuritySchemeDescribedBy headers(Map<UUID, DataType<?>> headers) {
		this.headers.clear();
		this.headers.putAll(headers);
		return this;
	}

	public SecuritySchemeDescribedBy attachHeader(DataType<?> header) {
		this.headers.attachChild(header);
		return this;
	}

	@JsonSetter("queryParameters")
	public SecuritySchemeDescribedBy queryParameters(Map<UUID, DataType<?>> queryParameters) {
		this.queryParameters.clear();
		this.queryParameters.putAll(queryParameters);
		return this;
	}

	public SecuritySchemeDescribedBy attachQueryParameter(DataType<?> queryParameter) {
		this.queryParameters.attachChild(queryParameter);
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
		return Optional.of("describedBy");
	}
}
