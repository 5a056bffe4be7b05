/*
 * Copies the string constraints (minimum and maximum length, pattern, default value and
 * enumeration) field by field between rwadef30 and rwadef4 string types, in both directions.
 * Neither direction reads the path, the definition or the mapper, and both return a result built
 * from the value alone, with no messages added.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

public class StringDataTypeConverter implements DataTypeConverter<StringDataType, com.obletix.definitions.rwadef4.types.StringDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.StringDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath,
                                                                                                         Definition definition,
                                                                                                         DataTypeMapper dataTypeMapper,
                                                                                                         StringDataType dataType) {
        // Each constraint goes straight to the matching fluent setter with no range or consistency
        // check, so a minLength greater than maxLength, or a default missing from the enumeration,
        // is carried over unchanged.
        com.obletix.definitions.rwadef4.types.StringDataType stringDataType = new com.obletix.definitions.rwadef4.types.StringDataType()
                .minLength(dataType.minLength)
                .maxLength(dataType.maxLength)
                .pattern(dataType.pattern)
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);

        // Built from the converted type alone, because a plain field copy produces nothing to
        // report.
        return TranslationResult.of(stringDataType);
    }

    @Override
    public TranslationResult<StringDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper,
                                                                   com.obletix.definitions.rwadef4.types.StringDataType dataType) {

        // Mirrors the forward conversion with the same five fields, so a round trip keeps these
        // constraints as they were.
        StringDataType stringDataType = new StringDataType()
                .minLength(dataType.minLength)
                .maxLength(dataType.maxLength)
                .pattern(dataType.pattern)
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);

        // As in the forward direction, no messages are added.
        return TranslationResult.of(stringDataType);
    }
}
