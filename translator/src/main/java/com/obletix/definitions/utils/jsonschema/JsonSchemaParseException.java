package com.obletix.definitions.utils.jsonschema;

/**
 * A JSON schema that cannot be read; the message names the schema or starts its content.
 */
public class JsonSchemaParseException extends RuntimeException {

    /**
     * The cause carries the underlying JSON or Jackson error for callers that need detail.
     */
    public JsonSchemaParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
