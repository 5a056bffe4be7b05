package com.obletix.definitions.rwadef4.types;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * The type names of RWADEF 4 data types, as written in their "type" field, each with the class
 * that reads it.
 */
public enum Rwadef4Type {
	OBJECT(ObjectDataType.class),
	ARRAY(ArrayDataType.class),
	FILE(FileDataType.class),
	ALLOF(AllofDataType.class),
	ANYOF(AnyofDataType.class),
	ONEOF(OneofDataType.class),

	// Simple types
	STRING(StringDataType.class),
	INTEGER(IntegerDataType.class),
	NUMBER(NumberDataType.class),
	BOOLEAN(BooleanDataType.class),
	DATE(DateDataType.class),
	DATETIME(DatetimeDataType.class),
	TIME(TimeDataType.class);

	/**
	 * FILE is listed among the structured kinds above but still counts as primitive here.
	 */
	private static final Set<Rwadef4Type> PRIMITIVES = EnumSet.of(STRING, INTEGER, NUMBER, BOOLEAN, DATE, DATETIME, TIME, FILE);

	public final Class<? extends DataType<?>> concreteType;

	Rwadef4Type(Class<? extends DataType<?>> concreteType) {
		this.concreteType = concreteType;
	}

	/**
	 * The match is exact: "OBJECT" is a type, "object" is not.
	 */
	public static Optional<Rwadef4Type> getType(String name) {
		// A null name gives empty, as no constant's name equals null.
		return Arrays.stream(values()).filter(type -> type.name().equals(name)).findFirst();
	}

	/**
	 * Files count as primitive, objects, arrays and composed types do not.
	 */
	public static boolean isPrimitive(String type) {
		// An unknown or null type name, such as a JSON reference, is not primitive.
		return getType(type).filter(PRIMITIVES::contains).isPresent();
	}

	public static boolean isArray(String type) {
		// Null-safe, as the constant's name is the receiver; the match is case-sensitive.
		return ARRAY.name().equals(type);
	}
}
