/*
 * Models an all-of composition: a list of strings in allOf plus the type's own properties, each
 * read through DataTypeDeserializer, and a flag for additional properties. The properties map is
 * created with this instance and is kept for the object's lifetime: the JSON setter refills it
 * rather than replacing it. The flag is tri-state, and null reads as true. Cloning copies both
 * collections on top of the copies made by DataType.clone.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.technical.ComposedDataType;
import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AllofDataType extends DataType<Object> implements ComposedDataType {


	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> allOf = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> properties = new UuidMap<>(this, "properties", "Property");

	@JsonProperty
	public Boolean additionalProperties;


	public AllofDataType() {
		super(Rwadef4Type.ALLOF.name());
	}

	@Override
	public DataType<Object> newInstance() {
		return new AllofDataType();
	}
	
	@Override
	@Deprecated
	public AllofDataType defaultValue(Object defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	@Deprecated
	public AllofDataType enumeration(List<Object> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
	
	/**
	 * Clears and refills the existing map instead of assigning the argument, so the map built with
	 * this instance as owner stays in place.
	 */
	@JsonSetter("properties")
	public AllofDataType properties(Map<UUID, DataType<?>> properties) {
		this.properties.clear();
		this.properties.putAll(properties);
		return this;
	}

	/**
	 * Adds one entry through the map's own attachChild and keeps the entries already present,
	 * unlike properties(Map), which clears them first.
	 */
	public AllofDataType attachProperty(DataType<?> property) {
		properties.attachChild(property);
		return this;
	}

	@JsonIgnore
	public boolean isAdditionalProperties() {
		// A null flag counts as true, so additional properties are allowed unless false was set
		// explicitly.
		return MoreObjects.firstNonNull(additionalProperties, Boolean.TRUE);
	}

	public AllofDataType additionalProperties(Boolean additionalProperties) {
		// True is stored as null, so the default is never held explicitly:
		// additionalProperties(TRUE) leaves null and isAdditionalProperties() returns true, while
		// additionalProperties(FALSE) stores FALSE.
		this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
		return this;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies field references only, so without the next two lines the clone would
		// share the allOf list and the properties map with this instance.
		AllofDataType clone = (AllofDataType) super.clone();
		clone.allOf = new ArrayList<>(allOf);
		clone.properties = (UuidMap<DataType<?>>) properties.clone();
		return clone;
	}
	
	
}
