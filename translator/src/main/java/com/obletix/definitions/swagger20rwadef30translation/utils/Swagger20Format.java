package com.obletix.definitions.swagger20rwadef30translation.utils;

import java.util.Arrays;

/**
 * The Swagger 2.0 formats that change how a type is converted, by their name in the "format"
 * field.
 */
public enum Swagger20Format {
    INT_8("int8"),
    INT_16("int16"),
    INT_32("int32"),
    INT_64("int64"),
    FLOAT("float"),
    DOUBLE("double"),
    BINARY("binary"),
    DATE("date"),
    DATE_TIME("date-time");

    private final String swaggerName;

    Swagger20Format(String swaggerName) {
        this.swaggerName = swaggerName;
    }

    public String getSwaggerName() {
        return swaggerName;
    }

    /**
     * Returns null for a missing format or one not listed here.
     */
    public static Swagger20Format getSwaggerFormatByName(String swaggerName) {
        // The match uses equals on the stored name, so it is case-sensitive and a null name never
        // matches.
        return Arrays.stream(values())
                .filter(format -> format.swaggerName.equals(swaggerName))
                .findFirst()
                .orElse(null);
    }
}
