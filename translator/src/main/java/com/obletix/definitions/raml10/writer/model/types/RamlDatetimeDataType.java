package com.obletix.definitions.raml10.writer.model.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;
import com.obletix.definitions.raml10.writer.model.utils.RamlDatetimeFormat;

import java.util.List;

/**
 * RAML datetime type model; values are plain strings, read according to the optional format.
 */
public class RamlDatetimeDataType extends RamlDataType<String> {

    /**
     * The format of the datetime dates type
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public RamlDatetimeFormat format;

    /**
     * Default constructor
     */
    public RamlDatetimeDataType() {
        // The type name comes from the DATETIME entry of Raml1Types.
        super(Raml1Types.DATETIME.type());
    }

    /**
     * Returns a fresh datetime type; the format is not copied.
     */
    @Override
    public RamlDataType<String> newInstance() {
        return new RamlDatetimeDataType();
    }

    /**
     * Add the format to the date type
     *
     * @param format A format for the datetime date type
     * @return An instance of RamlDatetimeDataType with the format
     */
    public RamlDatetimeDataType format(RamlDatetimeFormat format) {
        // Null leaves format unset, and NON_EMPTY then leaves it out of the output.
        this.format = format;
        return this;
    }

    /**
     * Add a default value to the data type.
     *
     * @param defaultValue A default value for the data type
     * @return An instance of RamlDatetimeDataType with the default value
     */
    @Override
    public RamlDatetimeDataType defaultValue(String defaultValue) {
        // Overridden only to return RamlDatetimeDataType for chaining.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the datetime data type
     *
     * @param enumeration The enumeration of the datetime data type
     * @return An instance of RamlDatetimeDataType with an enumeration
     */
    @Override
    public RamlDatetimeDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
