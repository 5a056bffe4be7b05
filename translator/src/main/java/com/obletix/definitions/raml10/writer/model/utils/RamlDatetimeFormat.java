package com.obletix.definitions.raml10.writer.model.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Datetime formats for RAML. Jackson writes them as lowercase names and reads them back
 * case-insensitively.
 */
public enum RamlDatetimeFormat {
    RFC3339, RFC2616;

    @JsonValue
    public String lowerCaseName() {
        return name().toLowerCase();
    }

    @JsonCreator
    public static RamlDatetimeFormat getFormat(String format) {
        // Null stays null; a name that matches no constant after upper-casing makes valueOf throw
        // IllegalArgumentException.
        return format == null ? null : valueOf(format.toUpperCase());
    }

}
