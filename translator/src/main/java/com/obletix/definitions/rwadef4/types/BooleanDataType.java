/*
 * Boolean data type written with type "BOOLEAN"; its default and enumeration setters only narrow
 * the return type so that calls chain on BooleanDataType.
 */
package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * Boolean data type.
 */
public class BooleanDataType extends DataType<Boolean> {

	public BooleanDataType() {
		super(Rwadef4Type.BOOLEAN.name());
	}

	@Override
	public DataType<Boolean> newInstance() {
		return new BooleanDataType();
	}

	@Override
	public BooleanDataType defaultValue(Boolean defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public BooleanDataType enumeration(List<Boolean> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
