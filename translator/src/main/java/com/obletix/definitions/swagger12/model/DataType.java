package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields that give a type to operations, parameters, model properties and array items: a
 * primitive type and format, "array" with its items, or a model (named by the type, or by $ref in
 * properties and items).
 */
public class DataType {
    public String type;
    /**
     * Named "$ref" in JSON, which cannot be a Java field name; the same holds for "enum" below.
     */
    @JsonProperty("$ref")
    public String ref;
    public String format;
    public DataType items;
    public String defaultValue;
    @JsonProperty("enum")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> enumeration = new ArrayList<>();
    /**
     * Bounds are kept as strings, so no numeric parsing happens here.
     */
    public String minimum;
    public String maximum;
    public Boolean uniqueItems;
}
