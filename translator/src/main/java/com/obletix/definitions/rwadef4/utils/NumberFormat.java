package com.obletix.definitions.rwadef4.utils;

/**
 * The storage formats of integer and number data types.
 */
public enum NumberFormat {
	/**
	 * Shared by IntegerDataType and NumberDataType; neither limits which constant it accepts.
	 */
	DOUBLE,
	FLOAT,
	INT8,
	INT16,
	INT32,
	INT64
}
