/*
 * Describes an array type: an element type in items plus optional uniqueness and size bounds, all
 * set through chainable setters that return this. The constructor fixes the type string to the
 * array name, and the overridden default and enum setters only narrow the return type so chains
 * stay on ArrayDataType.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class ArrayDataType extends DataType<Object> {

    public DataType<?> items;


    @JsonProperty
    public Boolean uniqueItems;
    public Integer minItems;
    public Integer maxItems;

    public ArrayDataType() {
        super(Rwadef3Types.ARRAY.lowerCaseName());
    }

    @Override
    public DataType<Object> newInstance() {
        return new ArrayDataType();
    }

    @JsonIgnore
    public boolean isUniqueItems() {
        // A null uniqueItems counts as false.
        return MoreObjects.firstNonNull(uniqueItems, false);
    }

    public ArrayDataType items(DataType<?> items) {
        this.items = items;
        return this;
    }

    public ArrayDataType uniqueItems(Boolean uniqueItems) {
        // False is stored as null, so this setter leaves the field as true or null; isUniqueItems
        // still reports false for null.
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

    @Override
    @Deprecated
    public ArrayDataType defaultValue(Object defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }


    @Override
    @Deprecated
    public ArrayDataType enumeration(List<Object> enumeration) {
        super.enumeration(enumeration);
        return this;
    }

}
