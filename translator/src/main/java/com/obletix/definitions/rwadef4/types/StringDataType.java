/*
 * Describes a string value type with optional length bounds and a pattern, each set by a setter
 * that returns this so calls chain; newInstance gives a fresh empty instance, and the base type
 * name is the STRING name.
 */
package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * String data type, with optional length bounds and pattern.
 */
public class StringDataType extends DataType<String> {

	public Long minLength;

	public Long maxLength;

	public String pattern;

	public StringDataType() {
		super(Rwadef4Type.STRING.name());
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
	 * Overridden only to narrow the return type, so defaultValue and enumeration chain with the
	 * bound and pattern setters.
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
