package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML array type model; the value parameter is Object because a default or enum entry is a whole
 * array, not an element.
 */
public class RamlArrayDataType extends RamlDataType<Object> {

    /**
     * The items of the array
     */
    public RamlDataType<?> items;

    /**
     * The uniqueItems of the array
     */
    @JsonProperty
    public Boolean uniqueItems;

    /**
     * The minItems of the array
     */
    public Integer minItems;

    /**
     * The maxItems of the array
     */
    public Integer maxItems;

    /**
     * Default constructor
     */
    public RamlArrayDataType() {
        // The type name comes from Raml1Types so it always matches the ARRAY entry there.
        super(Raml1Types.ARRAY.type());
    }

    /**
     * Returns a fresh, empty array type; items and bounds are not carried over from this instance.
     */
    @Override
    public RamlDataType<Object> newInstance() {
        return new RamlArrayDataType();
    }

    /**
     * Return the uniqueItems of the array
     *
     * @return If Items of the array are unique
     */
    @JsonIgnore
    public boolean isUniqueItems() {
        // An unset uniqueItems reads as false, matching the setter that stores false as null.
        return MoreObjects.firstNonNull(this.uniqueItems, Boolean.FALSE);
    }

    /**
     * Add the items to the array
     *
     * @param items The items of the array
     * @return An instance of RamlArrayDataType with items
     */
    public RamlArrayDataType items(RamlDataType<?> items) {
        this.items = items;
        return this;
    }

    /**
     * Add the uniqueItems boolean to the array
     *
     * @param uniqueItems The boolean for uniqueItems verification of the items in the array
     * @return An instance of RamlArrayDataType with uniqueItems
     */
    public RamlArrayDataType uniqueItems(Boolean uniqueItems) {
        // False is stored as null so the default value is left out of the written output; only
        // true or null ever sits in the field.
        this.uniqueItems = Boolean.FALSE.equals(uniqueItems) ? null : uniqueItems;
        return this;
    }

    /**
     * Add the minItems to the array
     *
     * @param minItems The minItems of the array
     * @return An instance of RamlArrayDataType with minItems
     */
    public RamlArrayDataType minItems(Integer minItems) {
        this.minItems = minItems;
        return this;
    }

    /**
     * Add the maxItems to the array
     *
     * @param maxItems The maxItems of the array
     * @return An instance of RamlArrayDataType with maxItems
     */
    public RamlArrayDataType maxItems(Integer maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    /**
     * Add the default Value to the data type
     * Use {@link RamlDataType#defaultValue(T)}
     *
     * @param defaultValue The default value of the data type
     * @return An instance of RamlArrayDataType with the default value
     */
    @Override
    @Deprecated
    public RamlArrayDataType defaultValue(Object defaultValue) {
        // Delegates and narrows the return type so chained calls keep array-specific setters.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the data type
     * Use {@link RamlDataType#enumeration(List)}
     *
     * @param enumeration An enumeration of value of the data type
     * @return An instance of RamlArrayDataType with the enumeration
     */
    @Override
    @Deprecated
    public RamlArrayDataType enumeration(List<Object> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
