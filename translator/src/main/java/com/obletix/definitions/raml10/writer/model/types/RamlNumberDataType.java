package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.raml10.writer.model.interfaces.NumericDataType;
import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;
import com.obletix.definitions.raml10.writer.model.utils.RamlNumberFormat;

import java.math.BigDecimal;
import java.util.List;

/**
 * RAML number type model. BigDecimal keeps decimal bounds exact; 0.1 is stored as written, not as
 * a binary approximation.
 */
public class RamlNumberDataType extends RamlDataType<BigDecimal> implements NumericDataType<BigDecimal> {

    /**
     * The minimum of the number data type
     */
    public BigDecimal minimum;

    /**
     * The maximum of the number data type
     */
    public BigDecimal maximum;

    /**
     * The format of the number data type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public RamlNumberFormat format;

    /**
     * Default constructor
     */
    public RamlNumberDataType() {
        // The type name comes from the NUMBER entry of Raml1Types.
        super(Raml1Types.NUMBER.type());
    }

    /**
     * Returns a fresh number type; the bounds and format are not copied.
     */
    @Override
    public RamlDataType<BigDecimal> newInstance() {
        return new RamlNumberDataType();
    }
    /**
     * Add the minimum to the number data type
     *
     * @param minimum A minimum value for the number data type
     * @return An instance of RamlNumberDataType with a minimum
     */
    public RamlNumberDataType minimum(BigDecimal minimum) {
        // Null means no lower bound, and it is not checked against maximum.
        this.minimum = minimum;
        return this;
    }

    /**
     * Add the maximum to the number data type
     *
     * @param maximum A maximum value for the number data type
     * @return An instance of RamlNumberDataType with a maximum
     */
    public RamlNumberDataType maximum(BigDecimal maximum) {
        this.maximum = maximum;
        return this;
    }

    /**
     * Add the format to the number data type
     *
     * @param format A format value for the number data type
     * @return An instance of RamlNumberDataType with a format
     */
    public RamlNumberDataType format(RamlNumberFormat format) {
        this.format = format;
        return this;
    }

    /**
     * Getters for NumericDataType; they return the raw fields, so null means no bound.
     */
    @Override
    public BigDecimal getMinimum() {
        return minimum;
    }

    @Override
    public BigDecimal getMaximum() {
        return maximum;
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue A default value for the number data type
     * @return An instance of RamlNumberDataType with a default value
     */
    @Override
    public RamlNumberDataType defaultValue(BigDecimal defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the number data type
     *
     * @param enumeration The enumeration of the number data type
     * @return An instance of RamlNumberDataType with an enumeration
     */
    @Override
    public RamlNumberDataType enumeration(List<BigDecimal> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
