/*
 * Declares the time type, named from Rwadef3Types.TIME, whose default and enumeration values are
 * strings; the overrides only narrow return types so chained calls keep TimeDataType.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

/**
 * Data type for time values.
 */
public class TimeDataType extends DataType<String> {

	public TimeDataType() {
		super(Rwadef3Types.TIME.lowerCaseName());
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
