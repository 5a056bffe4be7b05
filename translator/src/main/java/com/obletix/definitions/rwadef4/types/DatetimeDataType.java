/*
 * Date-time data type written with type "DATETIME"; values stay strings, and format records which
 * DatetimeFormat they follow. The overridden setters narrow the return type so chains stay on
 * DatetimeDataType.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.DatetimeFormat;

import java.util.List;

/**
 * Date-time data type; values are held as strings, in the format given.
 */
public class DatetimeDataType extends DataType<String> {

	/**
	 * Null means no format has been given; nothing here checks values against it.
	 */
	public DatetimeFormat format;

	public DatetimeDataType() {
		super(Rwadef4Type.DATETIME.name());
	}

	@Override
	public DataType<String> newInstance() {
		return new DatetimeDataType();
	}

	public DatetimeDataType format(DatetimeFormat format) {
		this.format = format;
		return this;
	}

	@Override
	public DatetimeDataType defaultValue(String defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public DatetimeDataType enumeration(List<String> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
