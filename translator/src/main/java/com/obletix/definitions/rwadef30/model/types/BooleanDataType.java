/*
 * Describes the boolean type; its setters override the base ones only to return BooleanDataType so
 * chains can continue, and setting an enumeration is marked deprecated.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class BooleanDataType extends DataType<Boolean> {

    public BooleanDataType() {
        super(Rwadef3Types.BOOLEAN.lowerCaseName());
    }

    @Override
    public DataType<Boolean> newInstance() {
        return new BooleanDataType();
    }

    /**
     * Stores the boolean default in the shared defaultValue field.
     */
    @Override
    public BooleanDataType defaultValue(Boolean defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public BooleanDataType enumeration(List<Boolean> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
