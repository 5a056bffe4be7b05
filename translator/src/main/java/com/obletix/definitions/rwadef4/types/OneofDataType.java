/*
 * Models a oneOf composition: a list of JSON references to reusable types, written under type
 * "ONEOF". The oneOf setter turns null into an empty list. The clone copies that list, so the
 * clone and the original can change their members apart.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.rwadef4.technical.ComposedDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Data type whose values match exactly one of the reusable types listed in oneOf, given by their JSON
 * references.
 */
public class OneofDataType extends DataType<Object> implements ComposedDataType {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> oneOf = new ArrayList<>();

	public OneofDataType() {
		super(Rwadef4Type.ONEOF.name());
	}

	@Override
	public DataType<Object> newInstance() {
		return new OneofDataType();
	}

	public OneofDataType oneOf(List<String> oneOf) {
		this.oneOf = oneOf == null ? new ArrayList<>() : oneOf;
		return this;
	}

	/**
	 * Narrows the return type to OneofDataType so calls can be chained; marked deprecated on this
	 * composed type.
	 */
	@Override
	@Deprecated
	public OneofDataType defaultValue(Object defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	@Deprecated
	public OneofDataType enumeration(List<Object> enumeration) {
		super.enumeration(enumeration);
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		OneofDataType clone = (OneofDataType) super.clone();
		clone.oneOf = new ArrayList<>(oneOf);
		return clone;
	}
}
