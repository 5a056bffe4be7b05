/*
 * Jackson-bound operation parameter; as a DataType its type, format and items are converted, with
 * non-primitive types reduced to string except for body parameters.
 */
package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A parameter of an operation; the paramType is "path", "query", "body", "header" or "form".
 */
@JsonPropertyOrder({
        "paramType",
        "name",
        "description",
        "type",
        "format",
        "items",
        "required",
        "allowMultiple"
})
public class Parameter extends DataType {
    public static final String PATH = "path";
    public static final String QUERY = "query";
    public static final String BODY = "body";
    public static final String HEADER = "header";
    public static final String FORM = "form";

    // The converter ignores a value other than the five constants, and a null value makes the
    // whole declaration fail.
    public String paramType;
    public String name;
    public String description;
    public Boolean required;
    public Boolean allowMultiple;
}
