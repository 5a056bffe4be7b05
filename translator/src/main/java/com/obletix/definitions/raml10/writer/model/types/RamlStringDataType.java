package com.obletix.definitions.raml10.writer.model.types;

import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML string type model. Lengths are Long so null can mean unset.
 */
public class RamlStringDataType extends RamlDataType<String> {

    /**
     * Set a minimal length of the data type
     */
    public Long minLength;

    /**
     * Set a maximal length of the data type
     */
    public Long maxLength;

    /**
     * Set the pattern of the data type
     */
    public String pattern;

    /**
     * Default constructor
     */
    public RamlStringDataType() {
        // The type name comes from the STRING entry of Raml1Types.
        super(Raml1Types.STRING.type());
    }

    /**
     * Returns a fresh string type; the lengths and pattern are not copied.
     */
    @Override
    public RamlDataType<String> newInstance() {
        return new RamlStringDataType();
    }

    /**
     * Add a minLength to the String data type
     *
     * @param minLength A minLength value for the string data type
     * @return An instance of RamlStringDataType with a minimal length
     */
    public RamlStringDataType minLength(Long minLength) {
        // Not checked against maxLength or for negative values; it is stored as given.
        this.minLength = minLength;
        return this;
    }

    /**
     * Add a maxLength to the String data type
     *
     * @param maxLength A maxLength value for the string data type
     * @return An instance of RamlStringDataType with a maximal length
     */
    public RamlStringDataType maxLength(Long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Add a pattern to the String data type
     *
     * @param pattern A pattern value for the string data type
     * @return An instance of RamlStringDataType with a pattern
     */
    public RamlStringDataType pattern(String pattern) {
        // Stored as a raw string; it is never compiled or checked here.
        this.pattern = pattern;
        return this;
    }

    /**
     * Add a default value to the String data type
     *
     * @param defaultValue A default value for the string data type
     * @return An instance of RamlStringDataType with a default value
     */
    @Override
    public RamlStringDataType defaultValue(String defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the String data type
     *
     * @param enumeration The enumeration of the string data type
     * @return An instance of RamlStringDataType with an enumeration
     */
    @Override
    public RamlStringDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
