package com.obletix.definitions.swagger20rwadef30translation.extensions;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vendor extension of the Swagger root: the sections and texts of the definition, which Swagger
 * 2.0 cannot hold otherwise.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"sections", "texts"})
public class SwaggerExtension {

    // Linked maps keep entries in insertion order when written, and an empty map is not written at
    // all.
    public Map<String, SwaggerSectionExtension> sections = new LinkedHashMap<>();

    public Map<String, SwaggerTextExtension> texts = new LinkedHashMap<>();
}
