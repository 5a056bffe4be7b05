/*
 * Maps definition type names such as "integer", "datetime" or "File" to enum constants. Each
 * constant lists the Java classes it covers and a castValue that turns a raw value into that type.
 * TYPES_2_NAMES is a bidirectional map: getDefinitionTypeByName reads it forwards and getName
 * reads it in reverse. Lookups by class walk every constant's class list in declaration order. The
 * short, integer and long casts parse through DOUBLE first and reject values with a fractional
 * part.
 */
package com.obletix.definitions.rwadef.utils;

import com.google.common.collect.ImmutableBiMap;
import com.obletix.definitions.rwadef.model.Representation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public enum DefinitionType {

    BOOLEAN(new ArrayList<>(Arrays.asList(Boolean.class, Boolean.TYPE))) {
        @Override public Object castValue(Object value) {
            // parseBoolean never throws: it returns true only for "true" in any letter case, and
            // every other text, including "1" or "yes", gives false.
            return value == null ? null : Boolean.parseBoolean(String.valueOf(value));
        }
    },
    BYTE(new ArrayList<>(Arrays.asList(Byte.class, Byte.TYPE))) {
        @Override public Object castValue(Object value) {
            return value == null ? null : Byte.parseByte(String.valueOf(value));
        }
    },
    CHAR(new ArrayList<>(Arrays.asList(Character.class, Character.TYPE))) {
        @Override public Object castValue(Object value) {
            // Only the first character is kept, so "abc" becomes 'a', and an empty string throws
            // StringIndexOutOfBoundsException.
            return value == null ? null : String.valueOf(value).charAt(0);
        }
    },
    STRING(new ArrayList<>(Arrays.asList(String.class, CharSequence.class))) {
        @Override public Object castValue(Object value) {
            return value == null ? null : String.valueOf(value);
        }
    },
    /**
     * DATE, DATE_TIME and TIMESTAMP all list Date.class, so a lookup by class always stops at
     * DATE, the first of them.
     */
    DATE(new ArrayList<>(Collections.singletonList(Date.class))) {
        @Override public Object castValue(Object value) {
            // Date-like values are passed through unchanged with no parsing or conversion.
            return value;
        }
    },
    DATE_TIME(new ArrayList<>(Collections.singletonList(Date.class))) {
        @Override public Object castValue(Object value) {
            return value;
        }
    },
    TIMESTAMP(new ArrayList<>(Collections.singletonList(Date.class))) {
        @Override public Object castValue(Object value) {
            return value;
        }
    },
    FILE(new ArrayList<>(Arrays.asList(Representation.class, File.class))) {
        @Override public Object castValue(Object value) {
            return value;
        }
    },
    SHORT(new ArrayList<>(Arrays.asList(Short.class, Short.TYPE))) {
        @Override public Object castValue(Object value) {
            if (value == null) {
                return null;
            }
            // Parse as a double first so whole-valued decimals like "2.0" are accepted
            final Double asDouble = (Double) DOUBLE.castValue(value);
            // The value is whole only if it equals its own floor: "2.0" gives 2, while "2.5" has
            // floor 2.0, fails the check and throws; a non-numeric string fails earlier with
            // NumberFormatException.
            if (asDouble.equals(Math.floor(asDouble))) {
                return asDouble.shortValue();
            } else {
                throw new RuntimeException("Cannot cast " + value + " to short");
            }
        }
    },
    INTEGER(new ArrayList<>(Arrays.asList(Integer.class, Integer.TYPE))) {
        @Override public Object castValue(Object value) {
            if (value == null) {
                return null;
            }
            // Parse as a double first so whole-valued decimals like "2.0" are accepted
            final Double asDouble = (Double) DOUBLE.castValue(value);
            if (asDouble.equals(Math.floor(asDouble))) {
                // Same whole-number check as SHORT; intValue saturates, so doubles outside the int
                // range become Integer.MAX_VALUE or Integer.MIN_VALUE.
                return asDouble.intValue();
            } else {
                throw new RuntimeException("Cannot cast " + value + " to integer");
            }
        }
    },
    LONG(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE))) {
        @Override public Object castValue(Object value) {
            if (value == null) {
                return null;
            }
            // Parse as a double first so whole-valued decimals like "2.0" are accepted
            final Double asDouble = (Double) DOUBLE.castValue(value);
            if (asDouble.equals(Math.floor(asDouble))) {
                // Same whole-number check; longValue saturates at the long bounds in the same way.
                return asDouble.longValue();
            } else {
                throw new RuntimeException("Cannot cast " + value + " to long");
            }
        }
    },
    DOUBLE(new ArrayList<>(Arrays.asList(Double.class, Double.TYPE))) {
        @Override public Object castValue(Object value) {
            // Works for any value whose text form parses as a double, for example a Number or
            // "3e2"; any other text throws NumberFormatException.
            return value == null ? null : Double.parseDouble(String.valueOf(value));
        }
    },
    FLOAT(new ArrayList<>(Arrays.asList(Float.class, Float.TYPE))) {
        @Override public Object castValue(Object value) {
            return value == null ? null : Float.parseFloat(String.valueOf(value));
        }
    };

    private static final String FILE_REPRESENTATION_NAME = "File";
    public static final String COMPOSITE_TYPE = "composite";
    private static final String DATE_TIME_NAME = "datetime";
    private static final String TIMESTAMP_NAME = "timestamp";

    private final List<Class<?>> javaClasses;
    /**
     * The keys are "boolean", "byte", "string", "char", "date", "datetime", "timestamp", "File",
     * "short", "integer", "long", "double" and "float". The builder rejects duplicate keys or
     * values, so each constant has exactly one name and the reverse lookup in getName is well
     * defined.
     */
    private static final ImmutableBiMap<String, DefinitionType> TYPES_2_NAMES = new ImmutableBiMap.Builder<String, DefinitionType>()
            .put(Boolean.class.getSimpleName().toLowerCase(), BOOLEAN).put(Byte.class.getSimpleName().toLowerCase(), BYTE)
            .put(String.class.getSimpleName().toLowerCase(), STRING).put(Character.TYPE.getSimpleName(), CHAR)
            .put(Date.class.getSimpleName().toLowerCase(), DATE).put(DATE_TIME_NAME, DATE_TIME).put(TIMESTAMP_NAME, TIMESTAMP)
            .put(FILE_REPRESENTATION_NAME, FILE).put(Short.class.getSimpleName().toLowerCase(), SHORT)
            .put(Integer.class.getSimpleName().toLowerCase(), INTEGER).put(Long.class.getSimpleName().toLowerCase(), LONG)
            .put(Double.class.getSimpleName().toLowerCase(), DOUBLE).put(Float.class.getSimpleName().toLowerCase(), FLOAT).build();

    public abstract Object castValue(Object value);

    DefinitionType(List<Class<?>> javaClasses) {
        this.javaClasses = javaClasses;
    }

    public List<Class<?>> getJavaClasses() {
        return javaClasses;
    }

    public boolean hasType(String type) {
        // An unknown name throws rather than returning false, because the lookup below throws.
        return this == getDefinitionTypeByName(type);
    }

    public static DefinitionType getDefinitionTypeByName(String name) {
        // The lookup is case-sensitive: "Integer" and "file" are rejected here, even though isFile
        // accepts "file".
        if (!TYPES_2_NAMES.containsKey(name)) {
            throw new RuntimeException("The type: " + name + " is not currently supported");
        } else {
            return TYPES_2_NAMES.get(name);
        }
    }

    public String getName() {
        return TYPES_2_NAMES.inverse().get(this);
    }

    public static boolean isPrimitiveType(String name) {
        // Any mapped name counts, including "File", "datetime" and "timestamp", not only Java
        // primitives.
        return TYPES_2_NAMES.containsKey(name);
    }

    public static boolean isFile(String name) {
        return FILE_REPRESENTATION_NAME.equalsIgnoreCase(name);
    }

    public static boolean isPrimitiveType(Class<?> type) {
        // Every listed class counts, including String, CharSequence, Date, File and
        // Representation, as well as the wrapper and primitive classes.
        for (DefinitionType definitionType : DefinitionType.values()) {
            for (Class<?> javaClass : definitionType.javaClasses) {
                if (javaClass.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String convertPrimitiveType(Class<?> type) {
        for (DefinitionType definitionType : DefinitionType.values()) {
            for (Class<?> javaClass : definitionType.javaClasses) {
                // The first matching constant in declaration order wins, so Date.class maps to
                // "date".
                if (javaClass.equals(type)) { return definitionType.getName(); }
            }
        }
        // A class with no matching constant falls back to its simple name, for example "Address"
        // for a class named Address.
        return type.getSimpleName();
    }

    public static boolean isCompositeType(String typename) {
        return COMPOSITE_TYPE.equals(typename);
    }

    public static boolean isPojo(Class<?> type) {
        // Everything except Object and interfaces passes, including primitive classes such as
        // int.class, arrays and enums.
        return Object.class != type && !type.isInterface();
    }
}
