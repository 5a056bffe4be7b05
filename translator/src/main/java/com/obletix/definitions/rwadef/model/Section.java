package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A named group of resources and representations, used to arrange the contract.
 */
@JsonPropertyOrder({
        "name",
        "description"
})
public class Section {
    public String name;
    public String description;

    // Jackson builds sections through this constructor, taking the two JSON properties of the same
    // names.
    @JsonCreator
    public Section(@JsonProperty("name") String name, @JsonProperty("description") String description) {
        this.name = name;
        this.description = description;
    }
}
