/*
 * Builds Swagger 2.0 JSON reference strings by resolving a token under one of three fixed
 * top-level sections of the document: definitions, parameters or paths.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.obletix.definitions.utils.jsonreferences.JsonReference;

public enum Swagger20ReferenceType {
    DefinitionReference(new JsonReference("definitions")),
    ParameterReference(new JsonReference("parameters")),
    PathReference(new JsonReference("paths"));

    private final JsonReference referenceRoot;

    Swagger20ReferenceType(JsonReference referenceRoot) {
        this.referenceRoot = referenceRoot;
    }

    /**
     * Resolves the token beneath this constant's root and renders the result; the exact string
     * format is whatever JsonReference.toString produces.
     */
    public String toSwagger20(String token) {
        return referenceRoot.resolve(token).toString();
    }
}
