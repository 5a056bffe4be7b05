package com.obletix.definitions.raml10.writer.model.types;

import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML date type model; values are kept as plain strings with no date parsing.
 */
public class RamlDateDataType extends RamlDataType<String> {

    /**
     * Default constructor
     */
    public RamlDateDataType() {
        // The type name comes from the DATE entry of Raml1Types.
        super(Raml1Types.DATE.type());
    }

    /**
     * Returns a fresh, empty date type.
     */
    @Override
    public RamlDataType<String> newInstance() {
        return new RamlDateDataType();
    }

    /**
     * Add a default value to the data type
     *
     * @param defaultValue A default value for the data type
     * @return An instance of RamlDateDataType with the default value
     */
    @Override
    public RamlDateDataType defaultValue(String defaultValue) {
        // Overridden only to return RamlDateDataType for chaining.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the date data type
     *
     * @param enumeration The enumeration of the date data type
     * @return An instance of RamlDateDataType with a enumeration
     */
    @Override
    public RamlDateDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
