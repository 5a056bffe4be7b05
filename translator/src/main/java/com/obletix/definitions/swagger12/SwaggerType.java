/*
 * Maps Swagger 1.2 type and format pairs to RWADef definition types in both directions. The
 * lookups walk the constants in declaration order and stop at the first match, so an earlier
 * constant wins when several share a pair or a definition type. A missing format is settled
 * through the default-type table, and static helpers recognise the array and object types and any
 * type string carried by a constant.
 */
package com.obletix.definitions.swagger12;

import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.rwadef.utils.DefinitionType;

import java.util.Map;

public enum SwaggerType {
    BYTE("string", "byte", DefinitionType.BYTE),
    SHORT("integer", "int16", DefinitionType.SHORT),
    INTEGER("integer", "int32", DefinitionType.INTEGER),
    LONG("integer", "int64", DefinitionType.LONG),
    DOUBLE("number", "double", DefinitionType.DOUBLE),
    FLOAT("number", "float", DefinitionType.FLOAT),
    BOOLEAN("boolean", null, DefinitionType.BOOLEAN),
    FILE("File", null, DefinitionType.FILE),
    STRING("string", null, DefinitionType.STRING),
    CHAR("string", null, DefinitionType.CHAR),

    // any additional formats
    UUID("string", "uuid", DefinitionType.STRING),
    BINARY("string", "binary", DefinitionType.STRING),
    PASSWORD("string", "password", DefinitionType.STRING),
    DATE_TIME("string", "date-time", DefinitionType.DATE_TIME),
    /**
     * toDefinitionType never reaches this constant for integer and int64, because LONG matches
     * that pair first; toSwaggerType still maps the timestamp definition type to integer and
     * int64.
     */
    TIMESTAMP("integer", "int64", DefinitionType.TIMESTAMP),
    DATE("string", "date", DefinitionType.DATE);

    private final String swaggerType;
    private final String swaggerFormat;
    private final DefinitionType rwadefType;

    /**
     * Picks the constant a format-less type stands for: integer with no format resolves to INTEGER
     * rather than SHORT or LONG, and number with no format resolves to DOUBLE.
     */
    private static final Map<String, SwaggerType> DEFAULT_TYPES =
            new ImmutableMap.Builder<String, SwaggerType>()
                    .put("integer", INTEGER)
                    .put("number", DOUBLE)
                    .build();

    private static final String ARRAY_TYPE = "array";
    private static final String OBJECT_TYPE = "object";

    SwaggerType(String swaggerType, String swaggerFormat, DefinitionType rwadefType) {
        this.swaggerType = swaggerType;
        this.swaggerFormat = swaggerFormat;
        this.rwadefType = rwadefType;
    }

    public String getSwaggerType() {
        return swaggerType;
    }

    public String getSwaggerFormat() {
        return swaggerFormat;
    }

    public DefinitionType getRwadefType() {
        return rwadefType;
    }

    /**
     * A constant without a format matches only a missing format. A constant with a format matches
     * that same format, or a missing format when it is its type's default. For example,
     * is("integer", null) is true for INTEGER and false for SHORT, and STRING rejects ("string",
     * "uuid").
     */
    public boolean is(String type, String format) {
        if (!this.swaggerType.equals(type)) {
            return false;
        } else {
            if (this.swaggerFormat == null) {
                return format == null;
            } else {
                if (format == null) {
                    if (this.swaggerFormat == null) {
                        return true;
                    }
                    return DEFAULT_TYPES.get(type) == this;
                }
                return this.swaggerFormat.equals(format);
            }
        }
    }

    public boolean hasDefinitionType(DefinitionType definitionType) {
        return this.rwadefType == definitionType;
    }


    public static boolean isArrayType(String type) {
        return ARRAY_TYPE.equals(type);
    }

    public static boolean isObjectType(String type) {
        return OBJECT_TYPE.equals(type);
    }

    /**
     * Falls back to the raw type when no constant matches. For example, ("integer", "int8")
     * returns integer and ("array", null) returns array.
     */
    public static String toDefinitionType(SwaggerTypeFormat dataType) {
        String type = dataType.getType();
        String format = dataType.getFormat();
        for (SwaggerType swaggerType : SwaggerType.values()) {
            if (swaggerType.is(type, format)) {
                return swaggerType.getRwadefType().getName();
            }
        }
        // we fallback to the given type in order to decide how to treat it on higher levels
        return dataType.getType();
    }

    /**
     * Returns the first constant carrying the definition type, so STRING gives string with no
     * format rather than uuid, binary or password. It throws when no constant carries the resolved
     * type.
     */
    public static SwaggerTypeFormat toSwaggerType(String dataType) {
        DefinitionType definitionType = DefinitionType.getDefinitionTypeByName(dataType);

        for (SwaggerType swaggerType : SwaggerType.values()) {
            if (swaggerType.hasDefinitionType(definitionType)) {
                return new SwaggerTypeFormat(swaggerType.getSwaggerType(), swaggerType.getSwaggerFormat());
            }
        }

        throw new IllegalArgumentException(String.format("No Swagger 1.2 type found for defintion type: %s", dataType));
    }

    /**
     * Compares only the type string, case-sensitively, so File matches but file, array and object
     * do not.
     */
    public static boolean isSwaggerType(String dataType) {
        for (SwaggerType swaggerType : SwaggerType.values()) {
            if(swaggerType.getSwaggerType().equals(dataType))
                return true;
        }
        return false;
    }
}
