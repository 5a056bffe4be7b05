package com.obletix.definitions.swagger20.deserializer;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * This class is a 'hack' on module to define the attributes order of a parameter.
 * As we can't modify the object structure that is on the imported library, we can use MixIns to do this kind of trick.
 */
@JsonPropertyOrder({"name", "in", "required", "type", "format", "description", "default", "enum", "minimum", "exclusiveMinimum", "maximum", "exclusiveMaximum", "minLength", "maxLength", "pattern", "items", "uniqueItems", "minItems", "maxItems", "collectionFormat", "multipleOf", "properties", "additionalProperties", "schema", "example", "examples"})
public class ParameterMixIn {
}
