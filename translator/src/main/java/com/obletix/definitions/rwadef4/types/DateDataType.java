/*
 * Date data type written with type "DATE". Values are kept as strings, so a default such as
 * "2020-01-31" is stored as given, with no parsing here.
 */
package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * Date data type; values are held as strings (e.g. "2020-01-31").
 */
public class DateDataType extends DataType<String> {

	public DateDataType() {
		super(Rwadef4Type.DATE.name());
	}

	@Override
	public DataType<String> newInstance() {
		return new DateDataType();
	}

	@Override
	public DateDataType defaultValue(String defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public DateDataType enumeration(List<String> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
