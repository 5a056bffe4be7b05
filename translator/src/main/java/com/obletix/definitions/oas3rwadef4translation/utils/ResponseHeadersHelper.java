/*
 * Compares a response header with a header parameter field by field. The header's name is passed
 * in separately because an OpenAPI header object has no name of its own.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.parameters.HeaderParameter;

import java.util.Objects;

/**
 * Helpers for OpenAPI 3.0 response headers.
 */
public class ResponseHeadersHelper {

    private ResponseHeadersHelper() {
    }

    /**
     * Whether a response header component declares the same header as a header parameter: same
     * name, description, requirement, deprecation, style, explode, schema, content and examples.
     */
    public static boolean isHeaderEquivalentToParameter(String headerName, Header header, HeaderParameter parameter) {
        // Style is compared through its string form because the header and parameter styles are
        // different enum types; a null style stays null. Schema, content and examples rely on
        // their equals methods.
        return Objects.equals(headerName, parameter.getName())
               && Objects.equals(header.getDescription(), parameter.getDescription())
               && Objects.equals(isTrue(header.getRequired()), isTrue(parameter.getRequired()))
               && Objects.equals(isTrue(header.getDeprecated()), isTrue(parameter.getDeprecated()))
               && Objects.equals(Objects.toString(header.getStyle(), null), Objects.toString(parameter.getStyle(), null))
               && Objects.equals(header.getExplode(), parameter.getExplode())
               && Objects.equals(header.getSchema(), parameter.getSchema())
               && Objects.equals(header.getContent(), parameter.getContent())
               && Objects.equals(header.getExample(), parameter.getExample())
               && Objects.equals(header.getExamples(), parameter.getExamples());
    }

    /**
     * Null counts as false, so an unset required or deprecated flag equals an explicit false.
     */
    private static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
