/*
 * Describes the datetime type, with string default and allowed values and an optional format; the
 * overridden setters only narrow the return type so chains keep the datetime setters.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.rwadef30.model.utils.DatetimeFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class DatetimeDataType extends DataType<String> {

    /**
     * A null format is left out of output by NON_EMPTY.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public DatetimeFormat format;

    public DatetimeDataType() {
        super(Rwadef3Types.DATETIME.lowerCaseName());
    }

    @Override
    public DataType<String> newInstance() {
        // Returns a new datetime type with no format and no other field copied from this one.
        return new DatetimeDataType();
    }

    public DatetimeDataType format(DatetimeFormat format) {
        this.format = format;
        return this;
    }

    @Override
    public DatetimeDataType defaultValue(String defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @Override
    public DatetimeDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
