/*
 * Enumerates the definition's data types, each carrying its lowercase name as used in definitions.
 * Static helpers parse a name back to a constant, classify type names as primitive or array, and
 * create a new DataType instance for a constant.
 */
package com.obletix.definitions.rwadef30.model.utils;

import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DateDataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;

public enum Rwadef3Types {

	OBJECT,
	ARRAY,
	FILE,

	// Simple types
	STRING,
	INTEGER,
	NUMBER,
	BOOLEAN,
	DATE,
	DATETIME,
	TIME;

	/**
	 * Computed once in the constructor; for example, DATETIME gives 'datetime'.
	 */
	private final String lowerCaseName;

	Rwadef3Types() {
		lowerCaseName = name().toLowerCase();
	}

	public String lowerCaseName() {
		return lowerCaseName;
	}

	/**
	 * Upper-cases before valueOf, so 'Integer' and 'integer' both give INTEGER; an unknown name
	 * raises IllegalArgumentException and null raises NullPointerException.
	 */
	public static Rwadef3Types getType(String name) {
		return valueOf(name.toUpperCase());
	}

	/**
	 * Compares against exact lowercase names, so 'String' returns false; FILE counts as primitive,
	 * while OBJECT and ARRAY do not.
	 */
	public static boolean isPrimitive(String type) {
		return STRING.lowerCaseName.equals(type) || INTEGER.lowerCaseName.equals(type) || NUMBER.lowerCaseName.equals(type)
				|| BOOLEAN.lowerCaseName.equals(type) || DATE.lowerCaseName.equals(type) || DATETIME.lowerCaseName.equals(type)
				|| TIME.lowerCaseName.equals(type) || FILE.lowerCaseName.equals(type);
	}

	public static boolean isArray(String type) {
		return ARRAY.lowerCaseName.equals(type);
	}

	/**
	 * Returns a fresh instance on each call, so callers can change it without affecting others.
	 */
	public static DataType<?> getTypeImplementation(Rwadef3Types rwadef3Type) {
		switch (rwadef3Type) {
			case OBJECT:
				return new ObjectDataType();
			case ARRAY:
				return new ArrayDataType();
			case FILE:
				return new FileDataType();
			case STRING:
				return new StringDataType();
			case INTEGER:
				return new IntegerDataType();
			case BOOLEAN:
				return new BooleanDataType();
			case DATE:
				return new DateDataType();
			case DATETIME:
				return new DatetimeDataType();
			case TIME:
				return new TimeDataType();
			case NUMBER:
				return new NumberDataType();
			default:
				throw new IllegalArgumentException("Unknwon type " + rwadef3Type);
		}
	}
}
