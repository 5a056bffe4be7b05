package com.obletix.definitions.oas3rwadef4translation.references;

/**
 * The kind of element an OpenAPI 3.0 reference must lead to, which tells the components it is
 * looked up in: schemas, parameters or headers for a data type, responses for a response and
 * examples for an example.
 */
public enum ReferenceType {
    /**
     * One kind covers schemas, parameters and headers alike.
     */
    DATA_TYPE,
    RESPONSE,
    EXAMPLE
}
