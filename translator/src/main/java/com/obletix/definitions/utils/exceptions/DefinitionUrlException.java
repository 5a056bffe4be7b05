package com.obletix.definitions.utils.exceptions;

/**
 * An exception that is thrown when the JSON
 * reference of a property cannot be resolved
 * towards its containing model.
 */
public class DefinitionUrlException extends RuntimeException {

    /**
     * Thrown when a property's JSON reference cannot be resolved to its containing model; all
     * constructors pass straight to RuntimeException.
     */
    public DefinitionUrlException() {
        super();
    }

    public DefinitionUrlException(String message) {
        super(message);
    }

    public DefinitionUrlException(Throwable cause) {
        super(cause);
    }

    public DefinitionUrlException(String message, Throwable cause) {
        super(message, cause);
    }
}
