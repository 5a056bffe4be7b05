/*
 * Describes an array type whose element type is held in items, with optional limits on item count
 * and on uniqueness. The constructor sets the type to the array name from the type list, and
 * newInstance returns a fresh, empty array type.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

@SuppressWarnings({"unchecked"})
public class ArrayDataType extends DataType<Object> {

    @JsonProperty
    public Boolean uniqueItems;
    public Integer minItems;
    public Integer maxItems;
    public DataType<?> items;

    public ArrayDataType() {
        super(Rwadef3Types.ARRAY.lowerCaseName());
    }

    @Override
    public DataType<Object> newInstance() {
        return new ArrayDataType();
    }

    @JsonIgnore
    public boolean isUniqueItems() {
        // A missing flag counts as false.
        return MoreObjects.firstNonNull(uniqueItems, Boolean.FALSE);
    }

    public ArrayDataType items(DataType<?> items) {
        this.items = items;
        return this;
    }

    public ArrayDataType uniqueItems(Boolean uniqueItems) {
        // False is stored as null, so this setter leaves the field either null or true, and
        // isUniqueItems reads both null and false as false.
        this.uniqueItems = Boolean.FALSE.equals(uniqueItems) ? null : uniqueItems;
        return this;
    }

    public ArrayDataType minItems(Integer minItems) {
        this.minItems = minItems;
        return this;
    }

    public ArrayDataType maxItems(Integer maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    // Overridden only to narrow the return type to ArrayDataType so chains keep the array setters;
    // it is marked deprecated, so calls warn at compile time.
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public ArrayDataType defaultValue(Object defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public ArrayDataType enumeration(List<Object> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
