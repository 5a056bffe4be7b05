/*
 * Converts time data types between rwadef30 and rwadef4 by copying only the default value and the
 * enumeration, in both directions. The path, definition and mapper are unused, and no messages are
 * produced.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

public class TimeDataTypeConverter implements DataTypeConverter<TimeDataType, com.obletix.definitions.rwadef4.types.TimeDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.TimeDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath,
                                                                                                         Definition definition,
                                                                                                         DataTypeMapper dataTypeMapper,
                                                                                                         TimeDataType dataType) {
        // Only defaultValue and enumeration are carried over; no other attribute of the source
        // time type is read here.
        com.obletix.definitions.rwadef4.types.TimeDataType timeDataType = new com.obletix.definitions.rwadef4.types.TimeDataType()
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);

        return TranslationResult.of(timeDataType);
    }

    @Override
    public TranslationResult<TimeDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper,
                                                                   com.obletix.definitions.rwadef4.types.TimeDataType dataType) {

        // Reverse of the forward copy with the same two fields, so these survive a round trip
        // between the models.
        TimeDataType timeDataType = new TimeDataType()
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);

        return TranslationResult.of(timeDataType);
    }
}
