/*
 * Models an object schema type as an ordered map of named property types plus an optional flag for
 * extra properties. Its setters return this as ObjectDataType so calls chain. The
 * additional-properties flag is stored so that null stands for allowed.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectDataType extends DataType<Object> {

	/**
	 * Insertion-ordered, so properties keep the order they were added in; left out of JSON when
	 * empty.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, DataType<?>> properties = new LinkedHashMap<>();

	@JsonProperty
	public Boolean additionalProperties;

	public ObjectDataType() {
		super(Rwadef3Types.OBJECT.lowerCaseName());
	}

	@Override
	public DataType<Object> newInstance() {
		return new ObjectDataType();
	}

	// Unset means additional properties are allowed
	@JsonIgnore
	public boolean isAdditionalProperties() {
		return (Boolean) MoreObjects.firstNonNull(this.additionalProperties, Boolean.TRUE);
	}

	public ObjectDataType properties(Map<String, DataType<?>> properties) {
		// Keeps the given map itself, not a copy, so later addProperty calls write into the
		// caller's map.
		this.properties = properties;
		return this;
	}

	public ObjectDataType addProperty(String propertyName, DataType<?> property) {
		this.properties.put(propertyName, property);
		return this;
	}

	public ObjectDataType additionalProperties(Boolean additionalProperties) {
		// Turns TRUE into null: additionalProperties(true) stores null, while false stores false,
		// so only an explicit false is ever kept and isAdditionalProperties reads both null and
		// true as allowed.
		this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
		return this;
	}

	@Override
	@Deprecated
	public ObjectDataType defaultValue(Object defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	@Deprecated
	public ObjectDataType enumeration(List<Object> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
