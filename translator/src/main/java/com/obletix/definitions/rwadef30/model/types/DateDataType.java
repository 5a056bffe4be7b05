/*
 * Describes the date type, whose default and allowed values are strings; the overridden setters
 * only narrow the return type to DateDataType so chains keep working.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class DateDataType extends DataType<String> {

    public DateDataType() {
        super(Rwadef3Types.DATE.lowerCaseName());
    }

    @Override
    public DataType<String> newInstance() {
        return new DateDataType();
    }

    @Override
    public DateDataType defaultValue(String defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @Override
    public DateDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
