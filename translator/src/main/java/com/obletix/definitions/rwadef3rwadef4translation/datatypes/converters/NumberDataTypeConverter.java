/*
 * Converts number data types between RWADef 3.0 and RWADef 4 in the same way as the integer
 * converter. A new object of the other model's NumberDataType gets its format through the injected
 * NumberFormatMapper, and minimum, maximum, defaultValue and enumeration are copied unchanged. No
 * message is added, so each result holds only the converted type.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.NumberFormatMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;

public class NumberDataTypeConverter implements DataTypeConverter<NumberDataType, com.obletix.definitions.rwadef4.types.NumberDataType> {

    /**
     * Format translator supplied through the constructor and used in both directions.
     */
    private final NumberFormatMapper numberFormatMapper;

    public NumberDataTypeConverter(NumberFormatMapper numberFormatMapper) {
        this.numberFormatMapper = numberFormatMapper;
    }

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.NumberDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, NumberDataType dataType) {
        // A null format skips the mapper and stays null; otherwise the mapper supplies the RWADef
        // 4 format. The builder calls run in a different order from the integer converter, but
        // each one sets a separate field.
        com.obletix.definitions.rwadef4.types.NumberDataType numberDataType = new com.obletix.definitions.rwadef4.types.NumberDataType()
                .minimum(dataType.minimum)
                .maximum(dataType.maximum)
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(numberFormatMapper::convertFromRwadef30ToRwadef4)
                                .orElse(null)
                )
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(numberDataType);
    }

    @Override
    public TranslationResult<NumberDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.NumberDataType dataType) {
        // Mirrors the method above, using the mapper's RWADef 4 to 3.0 conversion for the format.
        NumberDataType numberDataType = new NumberDataType()
                .minimum(dataType.minimum)
                .maximum(dataType.maximum)
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(numberFormatMapper::convertFromRwadef4ToRwadef30)
                                .orElse(null)
                )
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(numberDataType);
    }
}
