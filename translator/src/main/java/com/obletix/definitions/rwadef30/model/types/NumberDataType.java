/*
 * Describes the number type, using BigDecimal for the default, allowed values and bounds so
 * decimal values keep their exact digits, for example 0.1 built from text stays exactly 0.1.
 * NumericDataType exposes the bounds the same way as for IntegerDataType, and the setters return
 * NumberDataType for chaining.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.rwadef30.model.interfaces.NumericDataType;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.math.BigDecimal;
import java.util.List;

public class NumberDataType extends DataType<BigDecimal> implements NumericDataType<BigDecimal> {

    /**
     * Both bounds start null, and getMinimum and getMaximum return them as stored, null included.
     */
    public BigDecimal minimum;
    public BigDecimal maximum;
    /**
     * A null format is left out of output by NON_EMPTY.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public NumberFormat format;

    public NumberDataType() {
        super(Rwadef3Types.NUMBER.lowerCaseName());
    }

    @Override
    public DataType<BigDecimal> newInstance() {
        return new NumberDataType();
    }

    public NumberDataType minimum(BigDecimal minimum) {
        this.minimum = minimum;
        return this;
    }

    public NumberDataType maximum(BigDecimal maximum) {
        this.maximum = maximum;
        return this;
    }

    public NumberDataType format(NumberFormat format) {
        this.format = format;
        return this;
    }

    @Override
    public BigDecimal getMinimum() {
        return this.minimum;
    }

    @Override
    public BigDecimal getMaximum() {
        return this.maximum;
    }

    @Override
    public NumberDataType defaultValue(BigDecimal defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @Override
    public NumberDataType enumeration(List<BigDecimal> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
