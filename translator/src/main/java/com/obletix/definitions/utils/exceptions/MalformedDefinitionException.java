package com.obletix.definitions.utils.exceptions;

/**
 * An exception that is thrown when a model definition cannot be
 * parsed, because it is malformed (not a JSON object for instance).
 */
public class MalformedDefinitionException extends RuntimeException {

    /**
     * Unchecked, so parsing code can raise it without each caller declaring it.
     */
    public MalformedDefinitionException() {
        super();
    }

    public MalformedDefinitionException(String message) {
        super(message);
    }

    public MalformedDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }

}
