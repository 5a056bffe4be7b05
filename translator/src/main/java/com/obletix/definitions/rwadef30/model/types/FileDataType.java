/*
 * Describes the file type, with optional accepted file types and length limits held as Long;
 * default and allowed values are strings, and their setters are marked deprecated.
 */
package com.obletix.definitions.rwadef30.model.types;

import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.List;

public class FileDataType extends DataType<String> {

    /**
     * Unlike the base class lists, this one starts null and its setter stores null as given, so
     * readers must check for null.
     */
    public List<String> fileTypes;
    public Long minLength;
    public Long maxLength;

    public FileDataType() {
        super(Rwadef3Types.FILE.lowerCaseName());
    }

    @Override
    public DataType<String> newInstance() {
        return new FileDataType();
    }

    public FileDataType minLength(Long minLength) {
        this.minLength = minLength;
        return this;
    }

    public FileDataType maxLength(Long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public FileDataType fileTypes(List<String> fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    /**
     * Overridden only to narrow the return type to FileDataType; it is marked deprecated, so calls
     * warn at compile time.
     */
    @Deprecated
    @Override
    public FileDataType defaultValue(String defaultValue) {
        super.defaultValue(defaultValue);
        return this;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public FileDataType enumeration(List<String> enumeration) {
        super.enumeration(enumeration);
        return this;
    }
}
