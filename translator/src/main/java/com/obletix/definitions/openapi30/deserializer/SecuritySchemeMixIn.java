package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.v3.core.jackson.mixin.ExtensionsMixin;

/**
 * Defines the attributes order of an OpenAPI 3.0 security scheme: its type first, then the fields
 * of that type. It extends the library's {@link ExtensionsMixin}, which it replaces, so the "x-"
 * extensions are still written as plain fields.
 */
@JsonPropertyOrder({"type", "description", "name", "in", "scheme", "bearerFormat", "flows", "openIdConnectUrl"})
public abstract class SecuritySchemeMixIn extends ExtensionsMixin {
}
