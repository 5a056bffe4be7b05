/*
 * Describes the integer type, using BigInteger for the default, allowed values and bounds so
 * integers of any size fit. It also exposes the bounds through NumericDataType, letting code read
 * minimum and maximum without knowing whether a type is integer or number. The setters return
 * IntegerDataType for chaining.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.rwadef30.model.interfaces.NumericDataType;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.math.BigInteger;
import java.util.List;

public class IntegerDataType extends DataType<BigInteger> implements NumericDataType<BigInteger> {

    /**
     * Both bounds start null, and getMinimum and getMaximum return them as stored, null included.
     */
    public BigInteger minimum;
    public BigInteger maximum;
    /**
     * A null format is left out of output by NON_EMPTY.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public NumberFormat format;

    public IntegerDataType() {
        super(Rwadef3Types.INTEGER.lowerCaseName());
    }

    @Override
    public DataType<BigInteger> newInstance() {
        return new IntegerDataType();
    }

    public IntegerDataType minimum(BigInteger minimum) {
        this.minimum = minimum;
        return this;
    }

    public IntegerDataType maximum(BigInteger maximum) {
        this.maximum = maximum;
        return this;
    }

    public IntegerDataType format(NumberFormat format) {
        this.format = format;
        return this;
    }

    @Override
    public IntegerDataType defaultValue(BigInteger defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @Override
    public IntegerDataType enumeration(List<BigInteger> enumeration) {
        super.enumeration(enumeration);
        return this;
    }

    @Override
    public BigInteger getMinimum() {
        return this.minimum;
    }

    @Override
    public BigInteger getMaximum() {
        return this.maximum;
    }
}
