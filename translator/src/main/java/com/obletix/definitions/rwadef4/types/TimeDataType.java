/*
 * Describes a time value type whose values, defaults and enumerations are strings; the overrides
 * return TimeDataType so chained setters keep the subtype, and newInstance gives a fresh empty
 * instance.
 */
package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * Time data type; values are held as strings (e.g. "12:30:00").
 */
public class TimeDataType extends DataType<String> {

	public TimeDataType() {
		super(Rwadef4Type.TIME.name());
	}

	@Override
	public DataType<String> newInstance() {
		return new TimeDataType();
	}

	@Override
	public TimeDataType defaultValue(String defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public TimeDataType enumeration(List<String> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
