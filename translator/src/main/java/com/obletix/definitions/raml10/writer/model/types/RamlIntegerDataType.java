package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.raml10.writer.model.interfaces.NumericDataType;
import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;
import com.obletix.definitions.raml10.writer.model.utils.RamlNumberFormat;

import java.math.BigInteger;
import java.util.List;

/**
 * RAML integer type model. BigInteger holds bounds and values of any size without overflow.
 */
public class RamlIntegerDataType extends RamlDataType<BigInteger> implements NumericDataType<BigInteger> {

    /**
     * The minimum of the integer data type
     */
    public BigInteger minimum;

    /**
     * The maximum of the integer data type
     */
    public BigInteger maximum;

    /**
     * The format of the integer data type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public RamlNumberFormat format;

    /**
     * Default constructor
     */
    public RamlIntegerDataType() {
        // The type name comes from the INTEGER entry of Raml1Types.
        super(Raml1Types.INTEGER.type());
    }

    /**
     * Returns a fresh integer type; the bounds and format are not copied.
     */
    @Override
    public RamlDataType<BigInteger> newInstance() {
        return new RamlIntegerDataType();
    }

    /**
     * Add a minimum to the integer data type
     *
     * @param minimum A minimum value for the integer data type
     * @return An instance of RamlIntegerDataType with a minimum
     */
    public RamlIntegerDataType minimum(BigInteger minimum) {
        // Null means no lower bound. It is not checked against maximum, so min 10 with max 5 is
        // stored as given.
        this.minimum = minimum;
        return this;
    }

    /**
     * Add a maximum to the integer data type
     *
     * @param maximum A maximum value for the integer data type
     * @return An instance of RamlIntegerDataType with a maximum
     */
    public RamlIntegerDataType maximum(BigInteger maximum) {
        this.maximum = maximum;
        return this;
    }

    /**
     * Add a format to the integer data type
     *
     * @param format A format value for the integer data type
     * @return An instance of RamlIntegerDataType with a format
     */
    public RamlIntegerDataType format(RamlNumberFormat format) {
        // Null leaves format unset, and NON_EMPTY then leaves it out of the output.
        this.format = format;
        return this;
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue A default value for the integer data type
     * @return An instance of RamlIntegerDataType with a default value
     */
    @Override
    public RamlIntegerDataType defaultValue(BigInteger defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to an integer data type
     *
     * @param enumeration The enumeration of the integer data type
     * @return An instance of RamlIntegerDataType with an enumeration
     */
    @Override
    public RamlIntegerDataType enumeration(List<BigInteger> enumeration) {
        super.enumeration(enumeration);
        return this;
    }

    /**
     * Getters for NumericDataType; they return the raw fields, so null means no bound.
     */
    @Override
    public BigInteger getMinimum() {
        return minimum;
    }

    @Override
    public BigInteger getMaximum() {
        return maximum;
    }
}
