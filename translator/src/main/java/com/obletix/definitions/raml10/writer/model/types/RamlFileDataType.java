package com.obletix.definitions.raml10.writer.model.types;

import com.obletix.definitions.raml10.writer.model.utils.Raml1Types;

import java.util.List;

/**
 * RAML file type model. Lengths are Long so null can mean unset and large sizes still fit.
 */
public class RamlFileDataType extends RamlDataType<String> {

    /**
     * Set a file type restriction of the data type
     */
    public List<String> fileTypes;
    /**
     * Set a minimal length of the data type
     */
    public Long minLength;
    /**
     * Set a maximal length of the data type
     */
    public Long maxLength;

    /**
     * Default constructor
     */
    public RamlFileDataType() {
        // The type name comes from the FILE entry of Raml1Types.
        super(Raml1Types.FILE.type());
    }

    /**
     * Returns a fresh file type; fileTypes and the length bounds are not copied.
     */
    @Override
    public RamlDataType<String> newInstance() {
        return new RamlFileDataType();
    }

    /**
     * Add a minLength to the file data type
     *
     * @param minLength A minLength value for the file data type
     * @return An instance of RamlFileDataType with a minLength
     */
    public RamlFileDataType minLength(Long minLength) {
        // No check against maxLength; a minimum above the maximum is stored as given.
        this.minLength = minLength;
        return this;
    }

    /**
     * Add a maxLength to the file data type
     *
     * @param maxLength A maxLength value for the file data type
     * @return An instance of RamlFileDataType with a maxLength
     */
    public RamlFileDataType maxLength(Long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Add a fileTypes to the file data type
     *
     * @param fileTypes A fileTypes value for the file data type
     * @return An instance of RamlFileDataType with a fileTypes
     */
    public RamlFileDataType fileTypes(List<String> fileTypes) {
        // The list is stored by reference, so later changes by the caller show through here.
        this.fileTypes = fileTypes;
        return this;
    }

    /**
     * Add a default value to the file data type
     * Use {@link RamlDataType#defaultValue(T)}
     *
     * @param defaultValue A default value for the file data type
     * @return An instance of RamlFileDataType with a default value
     */
    @Override
    @Deprecated
    public RamlFileDataType defaultValue(String defaultValue) {
        // Delegates and narrows the return type so chained calls keep file-specific setters.
        super.defaultValue(defaultValue);
        return this;
    }

    /**
     * Add an enumeration to the file data type
     * Use {@link RamlDataType#enumeration(List)}
     *
     * @param enumeration The enumeration of the file data type
     * @return An instance of RamlFileDataType with an enumeration
     */
    @Override
    @Deprecated
    public RamlFileDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
