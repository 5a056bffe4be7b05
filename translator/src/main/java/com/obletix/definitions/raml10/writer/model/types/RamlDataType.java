package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.raml10.writer.model.example.RamlExample;
import com.obletix.definitions.rwadef30.genericModel.types.GenericDataType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixes the key order of the written output; keys a subclass lacks are skipped. Deserialization
 * always builds a GenericDataType, never one of these subclasses.
 */
@JsonPropertyOrder({"type", "format", "description", "uniqueItems", "minItems", "maxItems", "section", "default", "enum", "minimum", "maximum", "minLength", "maxLength", "pattern", "required", "properties", "items", "example", "examples"})
@JsonDeserialize(as = GenericDataType.class)
public abstract class RamlDataType<T> {

    /**
     * Set the type of the data type
     */
    public String type;

    /**
     * Set the default value of the data type
     */
    @JsonProperty("default")
    public T defaultValue;

    /**
     * Set the enumeration associated to the data type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("enum")
    public List<T> enumeration;

    /**
     * Set the description of the data type
     */
    public String description;

    /**
     * If the data type is required
     */
    @JsonProperty
    public Boolean required;
    /**
     * Specify named examples of the data type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlExample> examples = new LinkedHashMap<>();
    /**
     * Specify an example of the data type
     */
    public RamlExample example;
    /**
     * Map of annotations (any other fields not defined in model)
     */
    @JsonIgnore
    public Map<String, Object> annotations = new LinkedHashMap<>();
    /**
     * Default constructor
     */
    protected RamlDataType() {
    }

    /**
     * Generic constructor
     *
     * @param type The type of the data type
     */
    protected RamlDataType(String type) {
        // Subclasses pass their RAML type name here so type is set from construction.
        this.type = type;
    }

    /**
     * Return a new instance of the data type
     *
     * @return A new empty instance of the same data type
     */
    public abstract RamlDataType<T> newInstance();

    /**
     * Add a type to the data type
     *
     * @param type The type of the data type
     * @return An instance of a data type with type
     */
    public RamlDataType<?> type(String type) {
        // Overwrites the name set by the constructor; the subclass does not change with it.
        this.type = type;
        return this;
    }

    /**
     * Add a description to the data type
     *
     * @param description The description of the data type
     * @return An instance of the data type with description
     */
    public RamlDataType<?> description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Whether or not the data type is required
     *
     * @param required Required boolean
     * @return An instance of the data type with required boolean
     */
    public RamlDataType<?> required(Boolean required) {
        // True is stored as null so it is omitted on output; only false or null ever sits in the
        // field, and null reads as required.
        this.required = Boolean.TRUE.equals(required) ? null : required;
        return this;
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue The default value of the data type
     * @return An instance of the data type with a default value
     */
    public RamlDataType<T> defaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Add an enumeration to the data type
     *
     * @param enumeration An enumeration of value of the data type
     * @return An instance of the data type with an enumeration
     */
    public RamlDataType<T> enumeration(List<T> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    /**
     * Add examples to the data type
     *
     * @param examples The potential examples of the data type
     * @return An instance of the data type with examples
     */

    @JsonSetter("examples")
    public RamlDataType<?> examples(Map<String, RamlExample> examples) {
        // Null becomes an empty map so the field is never null; an empty map is then left out of
        // the output by NON_EMPTY.
        this.examples = (examples == null) ? new LinkedHashMap<>() : examples;
        return this;

    }

    /**
     * Add an example to the data type
     *
     * @param example The example of the data type
     * @return An instance of the data type with example
     */
    @JsonSetter("example")
    public RamlDataType<?> example(RamlExample example) {
        this.example = example;
        return this;

    }

    /**
     * Return Map of annotations (any other fields not defined in model)
     *
     * @return Method declared "other" data elements
     */
    @JsonAnyGetter
    public Map<String, Object> annotations() {
        // Each entry is written as a top-level key next to the declared fields.
        return this.annotations;
    }

    /**
     * Set the value of the mapped "other"/"any" elements.
     *
     * @param annotations The annotations
     * @return An instance of the data type with annotations
     */
    @JsonAnySetter
    public RamlDataType<?> annotations(Map<String, Object> annotations) {
        // Replaces the whole map, so earlier entries are dropped; a null argument leaves the field
        // null.
        this.annotations = annotations;
        return this;
    }
}
