package com.obletix.definitions.raml10.writer.model.types;

import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML time type model; values are kept as plain strings with no time parsing.
 */
public class RamlTimeDataType extends RamlDataType<String> {

    /**
     * Default constructor
     */
    public RamlTimeDataType() {
        // The type name comes from the TIME entry of Raml1Types.
        super(Raml1Types.TIME.type());
    }

    /**
     * Returns a fresh, empty time type.
     */
    @Override
    public RamlDataType<String> newInstance() {
        return new RamlTimeDataType();
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue A default value for the time data type
     * @return An instance of RamlTimeDataType with the default value
     */
    @Override
    public RamlTimeDataType defaultValue(String defaultValue) {
        // Overridden only to return RamlTimeDataType for chaining.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the time data type
     *
     * @param enumeration The enumeration of the time data type
     * @return An instance of RamlTimeDataType with an enumeration
     */
    @Override
    public RamlTimeDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
