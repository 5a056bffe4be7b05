package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model of an API declaration: its properties and the names of the required ones.
 */
@JsonPropertyOrder({
        "id",
        "description",
        "required",
        "properties"
})
public class Model {
    public String id;
    public String description;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> required = new ArrayList<>();
    // Properties keep their input order, and the map is written even when empty, unlike required.
    public Map<String, ModelProperty> properties = new LinkedHashMap<>();
}
