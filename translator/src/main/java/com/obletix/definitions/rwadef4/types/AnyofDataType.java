/*
 * Models an anyOf composition: a list of JSON references to reusable types, written under type
 * "ANYOF". The anyOf setter turns null into an empty list. The clone copies that list, so the
 * clone and the original can change their members apart.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.rwadef4.technical.ComposedDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Data type whose values match any one or more of the reusable types listed in anyOf, given by their JSON
 * references.
 */
public class AnyofDataType extends DataType<Object> implements ComposedDataType {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<String> anyOf = new ArrayList<>();

	public AnyofDataType() {
		super(Rwadef4Type.ANYOF.name());
	}

	@Override
	public DataType<Object> newInstance() {
		return new AnyofDataType();
	}

	public AnyofDataType anyOf(List<String> anyOf) {
		this.anyOf = anyOf == null ? new ArrayList<>() : anyOf;
		return this;
	}

	/**
	 * Narrows the return type to AnyofDataType so calls can be chained; marked deprecated on this
	 * composed type.
	 */
	@Override
	@Deprecated
	public AnyofDataType defaultValue(Object defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	@Deprecated
	public AnyofDataType enumeration(List<Object> enumeration) {
		super.enumeration(enumeration);
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AnyofDataType clone = (AnyofDataType) super.clone();
		clone.anyOf = new ArrayList<>(anyOf);
		return clone;
	}
}
