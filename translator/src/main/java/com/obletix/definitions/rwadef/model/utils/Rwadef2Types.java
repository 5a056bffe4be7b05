package com.obletix.definitions.rwadef.model.utils;

import com.obletix.definitions.rwadef.utils.DefinitionType;

/**
 * The type names of RWADEF 2 properties, parameters and payloads: the primitive types of
 * DefinitionType, plus "composite" (a property with sub-properties) and "form" (a payload made of
 * form parameters). References to representations are not types of this list (see
 * Rwadef2ReferenceHelper).
 */
public enum Rwadef2Types {

    FORM,
    COMPOSITE,

    // Primitive types
    STRING,
    CHAR,
    BYTE,
    SHORT,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    DATE,
    DATETIME,
    TIMESTAMP,
    FILE("File");

    private final String lowerCaseName;
    private final String name;

    Rwadef2Types() {
        this.lowerCaseName = name().toLowerCase();
        // For these constants the written name and the lower-case name are the same, for example
        // "datetime" for DATETIME.
        this.name = lowerCaseName;
    }

    /**
     * @param name the name written in definitions, when it is not the lower-case constant name
     */
    Rwadef2Types(String name) {
        this.lowerCaseName = name().toLowerCase();
        // Only FILE uses this constructor: its lowerCaseName() is "file" while getName() is
        // "File".
        this.name = name;
    }

    public String lowerCaseName() {
        return lowerCaseName;
    }

    /**
     * @return the name written in definitions: the lower-case name, except "File"
     */
    public String getName() {
        return name;
    }

    /**
     * Case-insensitive, so "File" and "file" both give FILE; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static Rwadef2Types getType(String name) {
        // Upper-casing lets "datetime" and "DateTime" both give DATETIME; "date-time" does not
        // match and throws.
        return valueOf(name.toUpperCase());
    }

    /**
     * True for the names of the primitive types exactly as written in definitions, so "File" is
     * primitive while "file", "composite", "form" and references are not.
     */
    public static boolean isPrimitive(String type) {
        return DefinitionType.isPrimitiveType(type);
    }
}
