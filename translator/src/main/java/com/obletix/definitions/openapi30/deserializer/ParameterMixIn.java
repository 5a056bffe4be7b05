package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.v3.core.jackson.mixin.ExtensionsMixin;

/**
 * Defines the attributes order of an OpenAPI 3.0 parameter, as the Swagger 2.0 one does.
 * A mix-in added for a class replaces the one swagger-core set for it, so this one extends the
 * library's {@link ExtensionsMixin} to keep writing the "x-" extensions as plain fields.
 */
@JsonPropertyOrder({"name", "in", "required", "description", "deprecated", "allowEmptyValue", "style", "explode", "allowReserved", "schema", "example", "examples", "content"})
public abstract class ParameterMixIn extends ExtensionsMixin {
}
