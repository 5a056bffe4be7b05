/*
 * Models a string type with optional length bounds and a pattern, set through setters that return
 * StringDataType so chained calls keep the subtype.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class StringDataType extends DataType<String> {

	/**
	 * Boxed, so each stays null until its setter is called.
	 */
	public Long minLength;
	public Long maxLength;
	public String pattern;


	public StringDataType() {
		super(Rwadef3Types.STRING.lowerCaseName());
	}

	@Override
	public DataType<String> newInstance() {
		return new StringDataType();
	}

	public StringDataType minLength(Long minLength) {
		this.minLength = minLength;
		return this;
	}

	public StringDataType maxLength(Long maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	public StringDataType pattern(String pattern) {
		this.pattern = pattern;
		return this;
	}

	/**
	 * Narrows the return type to StringDataType; the value itself is stored by DataType.
	 */
	@Override
	public StringDataType defaultValue(String defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public StringDataType enumeration(List<String> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
