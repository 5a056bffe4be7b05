/*
 * Describes an object type: a map of named property types plus an additionalProperties flag, with
 * chainable setters returning this. As with the array type, the default and enum setters are
 * overridden only to keep the return type ObjectDataType.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectDataType extends DataType<Object> {


    /**
     * LinkedHashMap keeps properties in the order they were added; an empty map is left out of the
     * JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, DataType<?>> properties = new LinkedHashMap<>();


    @JsonProperty
    public Boolean additionalProperties;

    public ObjectDataType() {
        super(Rwadef3Types.OBJECT.lowerCaseName());
    }

    @Override
    public DataType<Object> newInstance() {
        return new ObjectDataType();
    }

    @JsonIgnore
    public boolean isAdditionalProperties() {
        // Unlike the other flags the default here is true, so null means additional properties are
        // allowed, and the setter stores true as null.
        return MoreObjects.firstNonNull(additionalProperties, true);
    }

    public ObjectDataType properties(Map<String, DataType<?>> properties) {
        this.properties = properties;
        return this;
    }

    public ObjectDataType addProperty(String propertyName, DataType<?> property) {
        // Needs a non-null map; if properties(null) was called earlier this put throws
        // NullPointerException.
        this.properties.put(propertyName, property);
        return this;
    }

    public ObjectDataType additionalProperties(Boolean additionalProperties) {
        this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
        return this;
    }

    @Override
    @Deprecated
    public ObjectDataType defaultValue(Object defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @Override
    @Deprecated
    public ObjectDataType enumeration(List<Object> enumeration) {
        super.enumeration(enumeration);
        return this;
    }

}
