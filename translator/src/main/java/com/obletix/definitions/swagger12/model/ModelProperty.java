package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A property of a model: a data type with a description.
 */
@JsonPropertyOrder({
        "type",
        "$ref",
        "format",
        "description",
        "items"
})
public class ModelProperty extends DataType {
    // Written between format and items, per the order above.
    public String description;
}
