package com.obletix.common.validation;

/**
 * A message about a definition: its text, the field it is about (null for the whole definition),
 * where in that field it applies, its reporting code and its severity.
 */
public class ValidationMessage {

    public enum Type {
        error,
        warning,
        info
    }

    public String field;

    public String message;

    public String location;

    public String code;

    /**
     * A message built with the no-argument constructor is an error until set otherwise.
     */
    public Type type = Type.error;

    public ValidationMessage() {
    }

    /**
     * A message about the whole definition: the field is null.
     */
    public ValidationMessage(String message) {
        this(null, message);
    }

    public ValidationMessage(String field, String message) {
        this(field, message, Type.error);
    }

    public ValidationMessage(String field, String message, Type type) {
        this(field, message, null, type);
    }

    public ValidationMessage(String field, String message, String location, Type type) {
        this(field, message, location, null, type);
    }

    /**
     * Every other constructor ends here. Those without a type give Type.error, and those without a
     * location or code leave them null.
     */
    public ValidationMessage(String field, String message, String location, String code, Type type) {
        this.field = field;
        this.message = message;
        this.location = location;
        this.code = code;
        this.type = type;
    }

    public ValidationMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public ValidationMessage setType(Type type) {
        this.type = type;
        return this;
    }
}
