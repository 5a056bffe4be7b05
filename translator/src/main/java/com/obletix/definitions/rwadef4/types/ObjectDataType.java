/*
 * Models an object type: keyed properties, each read through DataTypeDeserializer, plus a flag for
 * additional properties. The properties map is created with this instance and kept for the
 * object's lifetime: the JSON setter and attachProperty both change its contents rather than the
 * field. The flag is tri-state, and null reads as true. Cloning copies the properties map on top
 * of the copies made by DataType.clone.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ObjectDataType extends DataType<Object> {


	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> properties = new UuidMap<>(this, "properties", "Property");

	@JsonProperty
	public Boolean additionalProperties;


	public ObjectDataType() {
		super(Rwadef4Type.OBJECT.name());
	}

	@Override
	public DataType<Object> newInstance() {
		return new ObjectDataType();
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
	
	/**
	 * Clears and refills the existing map instead of assigning the argument, so the map built with
	 * this instance as owner stays in place.
	 */
	@JsonSetter("properties")
	public ObjectDataType properties(Map<UUID, DataType<?>> properties) {
		this.properties.clear();
		this.properties.putAll(properties);
		return this;
	}

	/**
	 * Adds one entry through the map's attachChild and keeps the existing entries.
	 */
	public ObjectDataType attachProperty(DataType<?> property) {
		this.properties.attachChild(property);
		return this;
	}

	@JsonIgnore
	public boolean isAdditionalProperties() {
		// A null flag counts as true, so additional properties are allowed unless false was set.
		return MoreObjects.firstNonNull(additionalProperties, Boolean.TRUE);
	}

	public ObjectDataType additionalProperties(Boolean additionalProperties) {
		// True is stored as null: additionalProperties(TRUE) leaves null and
		// isAdditionalProperties() still returns true, while FALSE is stored as FALSE.
		this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
		return this;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		// Without this copy the clone would share the properties map with this instance, because
		// super.clone copies field references only.
		ObjectDataType clone = (ObjectDataType) super.clone();
		clone.properties = (UuidMap<DataType<?>>) properties.clone();
		return clone;
	}
	
	
}
