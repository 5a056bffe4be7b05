package com.obletix.definitions.oas3rwadef4translation.utils;

/**
 * What makes an OpenAPI 3.0 parameter unique among those of a path or an operation: its location
 * and its name. An operation parameter with the key of a path parameter replaces it.
 */
public record Oas3ParameterKey(Oas3ParameterType type, String name) {
}
