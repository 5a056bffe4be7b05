package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RAML object type model. Properties use a LinkedHashMap, so they are written in the order they
 * were added.
 */
public class RamlObjectDataType extends RamlDataType<Object> {

    /**
     * The properties of the object data type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> properties = new LinkedHashMap<>();

    /**
     * The additionalProperties of the object data type
     */
    @JsonProperty
    public Boolean additionalProperties;

    /**
     * Default constructor
     */
    public RamlObjectDataType() {
        // The type name comes from the OBJECT entry of Raml1Types.
        super(Raml1Types.OBJECT.type());
    }

    /**
     * Returns a fresh object type with an empty properties map.
     */
    @Override
    public RamlDataType<Object> newInstance() {
        return new RamlObjectDataType();
    }

    /**
     * Return the additionalProperties of the object
     *
     * @return If additional properties are allowed on the object (true when unset)
     */
    @JsonIgnore
    public boolean isAdditionalProperties() {
        // An unset additionalProperties reads as true, matching the setter that stores true as
        // null.
        return MoreObjects.firstNonNull(this.additionalProperties, Boolean.TRUE);
    }

    /**
     * Set the list of properties of the object data type
     *
     * @param properties The "list" of properties of an object
     * @return An instance of RamlObjectDataType with properties
     */
    public RamlObjectDataType properties(Map<String, RamlDataType<?>> properties) {
        // Replaces the map; a null argument makes a later addProperty throw NullPointerException.
        this.properties = properties;
        return this;
    }

    /**
     * Add a property name with its RamlDataType to the object data type
     *
     * @param propertyName A given property name
     * @param property     A given property RamlDataType
     * @return An instance of RamlObjectDataType with a property
     */
    public RamlObjectDataType addProperty(String propertyName, RamlDataType<?> property) {
        // A duplicate name replaces the earlier property and keeps its original position.
        properties.put(propertyName, property);
        return this;
    }

    /**
     * Add the additionalProperties boolean to the object data type
     *
     * @param additionalProperties The additionalProperties boolean of the object data type
     * @return An instance of RamlObjectDataType with additionalProperties
     */
    public RamlObjectDataType additionalProperties(Boolean additionalProperties) {
        // True is stored as null so it is omitted on output; only false or null ever sits in the
        // field.
        this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
        return this;
    }

    /**
     * Add a default value to the object data type
     * Use {@link RamlDataType#defaultValue(T)}
     *
     * @param defaultValue The default value of the object data type
     * @return An instance of RamlObjectDataType with a default value
     */
    @Override
    @Deprecated
    public RamlObjectDataType defaultValue(Object defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the object data type
     * Use {@link RamlDataType#enumeration(List)}
     *
     * @param enumeration The enumeration of the object data type
     * @return An instance of RamlObjectDataType with an enumeration
     */
    @Override
    @Deprecated
    public RamlObjectDataType enumeration(List<Object> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
