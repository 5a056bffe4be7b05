package com.obletix.definitions.swagger12;

/**
 * A Swagger 1.2 type with its format (null when the type has none), for example "integer" and
 * "int64".
 */
public class SwaggerTypeFormat {

    private final String type;
    private final String format;

    /**
     * Immutable: both fields are final, set only here, and neither value is checked.
     */
    public SwaggerTypeFormat(String type, String format) {
        this.type = type;
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }
}
