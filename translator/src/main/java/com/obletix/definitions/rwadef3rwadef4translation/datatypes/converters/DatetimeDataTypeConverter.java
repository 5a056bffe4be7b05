/*
 * Converts datetime data types between RWADef 3.0 and RWADef 4. The format is the only field that
 * is translated: it goes through the injected DatetimeFormatMapper in the matching direction,
 * while defaultValue and enumeration are copied unchanged. Each call returns a new object of the
 * other model's DatetimeDataType, and no message is added here.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.DatetimeFormatMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;

public class DatetimeDataTypeConverter implements DataTypeConverter<DatetimeDataType, com.obletix.definitions.rwadef4.types.DatetimeDataType> {

    /**
     * Supplies the format conversion for both directions; it is set once by the constructor.
     */
    private final DatetimeFormatMapper datetimeFormatMapper;

    public DatetimeDataTypeConverter(DatetimeFormatMapper datetimeFormatMapper) {
        this.datetimeFormatMapper = datetimeFormatMapper;
    }

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.DatetimeDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, DatetimeDataType dataType) {
        // A null format is never passed to the mapper and stays null in the output; any other
        // format is replaced by the mapper's RWADef 4 value.
        com.obletix.definitions.rwadef4.types.DatetimeDataType datetimeDataType = new com.obletix.definitions.rwadef4.types.DatetimeDataType()
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(datetimeFormatMapper::convertFromRwadef30ToRwadef4)
                                .orElse(null)
                )
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(datetimeDataType);
    }

    @Override
    public TranslationResult<DatetimeDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.DatetimeDataType dataType) {
        // Same null handling as the other direction, but using the mapper's RWADef 4 to 3.0
        // conversion.
        DatetimeDataType datetimeDataType = new DatetimeDataType()
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(datetimeFormatMapper::convertFromRwadef4ToRwadef30)
                                .orElse(null)
                )
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(datetimeDataType);
    }
}
