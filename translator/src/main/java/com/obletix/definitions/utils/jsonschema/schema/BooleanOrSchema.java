/*
 * Wraps a keyword value that is either a boolean or a schema, so Jackson reads each form through
 * its own constructor and writes back the bare value.
 */
package com.obletix.definitions.utils.jsonschema.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * A keyword such as "additionalProperties" whose value is either a boolean or a schema.
 */
public class BooleanOrSchema {

    /**
     * At most one of the two is set; the boolean constructor always sets a non-null bool.
     */
    private final Boolean bool;
    private final Schema schema;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public BooleanOrSchema(boolean bool) {
        this.bool = bool;
        this.schema = null;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public BooleanOrSchema(Schema schema) {
        this.bool = null;
        this.schema = schema;
    }

    /**
     * Serialized as the held value itself, so the keyword stays false or an object, not a wrapper.
     */
    @JsonValue
    Object getValue() {
        return bool != null ? bool : schema;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is on the held value, so two wrappers of false are equal.
        return o instanceof BooleanOrSchema && Objects.equals(getValue(), ((BooleanOrSchema) o).getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getValue());
    }
}
