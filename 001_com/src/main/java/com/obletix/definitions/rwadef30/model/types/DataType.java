/*
 * Base for the type descriptions of a definition, read and written with Jackson; reading always
 * builds a GenericDataType because of the deserialize annotation. Each subclass passes its type
 * name to the constructor, which sets both the fixed defaultType and the changeable type, and the
 * is... checks all test that type string. Setters return this so calls chain, and the optional
 * flag and list fields are normalised so callers can test them without null checks.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.genericModel.types.GenericDataType;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonPropertyOrder({"type", "format", "description", "uniqueItems", "minItems",
        "maxItems", "section", "defaultValue", "enumeration",
        "minimum", "maximum", "minLength", "maxLength", "pattern",
        "required", "properties", "items", "examples"})
@JsonDeserialize(as = GenericDataType.class)
public abstract class DataType<T> implements HasSection {

    // Kept apart from type so the kind a subclass was built as is still known after type(String)
    // replaces the type string.
    @JsonIgnore
    public final String defaultType;

    public String type;
    @JsonProperty("default")
    public T defaultValue;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("enum")
    public List<T> enumeration;

	public String section;

	public String description;

    @JsonProperty
    public Boolean required;

    // Empty lists are left out of the JSON; the mediaTypes and examples setters replace null with
    // a new empty list.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> mediaTypes = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Example> examples = new ArrayList<>();

    protected DataType(String defaultType) {
        this.defaultType = defaultType;
        this.type = defaultType;
    }

    // Each subclass returns a fresh, empty instance of its own kind.
    public abstract DataType<T> newInstance();

    @JsonIgnore
    public boolean isReference() {
        return Rwadef3ReferenceHelper.isReferenceType(type);
    }

    @JsonIgnore
    public boolean isObject() {
        return Rwadef3Types.OBJECT.lowerCaseName().equals(this.type);
    }

    @JsonIgnore
    public boolean isPrimitive() {
        return Rwadef3Types.isPrimitive(this.type);
    }

    @JsonIgnore
    public boolean isFile() {
        return Objects.equals(type, Rwadef3Types.FILE.lowerCaseName());
    }

    @JsonIgnore
    public boolean isArray() {
        return Rwadef3Types.isArray(this.type);
    }

    @JsonIgnore
    public boolean isRequired() {
        // A null required counts as false.
        return MoreObjects.firstNonNull(required, false);
    }

    public DataType<?> type(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String section() {
        return this.section;
    }

    @Override
    public DataType<?> section(String section) {
        this.section = section;
        return this;
    }

    public String description() {
        return description;
    }

    public DataType<?> description(String description) {
        this.description = description;
        return this;
    }

    public DataType<?> required(Boolean required) {
        // False is stored as null, so this setter keeps only true or null; isRequired treats both
        // null and false as not required.
        this.required = Boolean.FALSE.equals(required) ? null : required;
        return this;
    }

    @JsonSetter("mediaTypes")
    public DataType<?> mediaTypes(List<String> mediaTypes) {
        this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
        return this;
    }

    public DataType<T> defaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DataType<T> enumeration(List<T> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public List<Example> examples() {
        return examples;
    }

    @JsonSetter("examples")
    public DataType<?> examples(List<Example> examples) {
        this.examples = examples == null ? new ArrayList<>() : examples;
        return this;
    }

    public DataType<?> addExample(Example example) {
        // The public field can still be set to null directly, bypassing the examples setter, so it
        // is recreated here before adding.
        if (examples == null) {
            examples = new ArrayList<>();
        }
        examples.add(example);
        return this;
    }

    public DataType<?> addExampleIfNotNull(Example example) {
        // Lets callers pass an optional example without checking it first; null leaves the list
        // unchanged.
        return example == null ? this : addExample(example);
    }


}
