package com.obletix.definitions.raml10.writer.model.types;

import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML boolean type model with Boolean default and enum values.
 */
public class RamlBooleanDataType extends RamlDataType<Boolean> {

    /**
     * Default constructor
     */
    public RamlBooleanDataType() {
        // The type name comes from the BOOLEAN entry of Raml1Types.
        super(Raml1Types.BOOLEAN.type());
    }

    /**
     * Returns a fresh, empty boolean type with no default or enumeration.
     */
    @Override
    public RamlDataType<Boolean> newInstance() {
        return new RamlBooleanDataType();
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue A default value for the boolean data type
     * @return An instance of RamlBooleanDataType with the default value
     */
    @Override
    public RamlBooleanDataType defaultValue(Boolean defaultValue) {
        // Overridden only to return RamlBooleanDataType for chaining.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the boolean data type
     * Use {@link RamlDataType#enumeration(List)}
     *
     * @param enumeration The enumeration of the boolean data type
     * @return An instance of RamlBooleanDataType with the enumeration
     */
    @Override
    @Deprecated
    public RamlBooleanDataType enumeration(List<Boolean> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
