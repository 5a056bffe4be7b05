/*
 * Base of every data type in the model: it holds the fields all types share (type name, section,
 * description, media types, default, required flag, allowed values and examples) and the checks
 * that classify a type by its name. Each subclass passes its own type name to the constructor and
 * returns a fresh empty instance from newInstance. Setters return the object for chaining, and the
 * list setters swap null for an empty list. Jackson writes fields in the listed order and reads
 * any data type as GenericDataType, whatever subclass is requested.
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

@SuppressWarnings("unchecked")
@JsonPropertyOrder({"type", "format", "description", "uniqueItems", "minItems", "maxItems", "section", "defaultValue", "enumeration", "minimum", "maximum", "minLength",
        "maxLength", "pattern", "required", "properties", "items", "examples"
})
@JsonDeserialize(as = GenericDataType.class)
public abstract class DataType<T> implements HasSection {

    // Set once by the subclass constructor and never written out; type starts equal to it but may
    // later be changed with type(String), while this one stays fixed.
    @JsonIgnore
    public final String defaultType;
    
    public String type;
    public String section;
    public String description;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> mediaTypes = new ArrayList<>();
    @JsonProperty("default")
    public T defaultValue;
    @JsonProperty
    public Boolean required;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("enum")
    public List<T> enumeration;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Example> examples = new ArrayList<>();

    protected DataType(String defaultType) {
        this.defaultType = defaultType;
        this.type = defaultType;
    }

    public abstract DataType<T> newInstance();

    @JsonIgnore
    public boolean isReference() {
        // These checks read the current type, not defaultType, so they follow any later
        // type(String) call.
        return Rwadef3ReferenceHelper.isReferenceType(type);
    }

    @JsonIgnore
    public boolean isObject() {
        return Rwadef3Types.OBJECT.lowerCaseName().equals(type);
    }

    @JsonIgnore
    public boolean isPrimitive() {
        return Rwadef3Types.isPrimitive(type);
    }

    @JsonIgnore
    public boolean isFile() {
        return Objects.equals(type, Rwadef3Types.FILE.lowerCaseName());
    }

    @JsonIgnore
    public boolean isArray() {
        return Rwadef3Types.isArray(type);
    }

    @JsonIgnore
    public boolean isRequired() {
        // A missing required flag counts as false.
        return MoreObjects.firstNonNull(required, Boolean.FALSE);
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
        return this.description;
    }

    public DataType<?> description(String description) {
        this.description = description;
        return this;
    }

    public DataType<?> required(Boolean required) {
        // False is stored as null, so this setter leaves the field either null or true, and
        // isRequired reads both as false.
        this.required = Boolean.FALSE.equals(required) ? null : required;
        return this;
    }

    @JsonSetter("mediaTypes")
    public DataType<?> mediaTypes(List<String> mediaTypes) {
        // Null becomes an empty list, which NON_EMPTY then leaves out of output.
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
        return this.examples;
    }

    @JsonSetter("examples")
    public DataType<?> examples(List<Example> examples) {
        this.examples = examples == null ? new ArrayList<>() : examples;
        return this;
    }

    public DataType<?> addExample(Example example) {
        // The field is public and may be set to null directly, so a list is created here before
        // adding.
        if (this.examples == null) {
            this.examples = new ArrayList<>();
        }
        this.examples.add(example);
        return this;
    }

    public DataType<?> addExampleIfNotNull(Example example) {
        // Lets callers pass a possibly null example without checking first; null leaves the list
        // unchanged.
        return example == null ? this : this.addExample(example);
    }
}
