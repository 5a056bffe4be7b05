/*
 * Converts integer data types between RWADef 3.0 and RWADef 4. Each direction builds a new object
 * of the other model's IntegerDataType. The format is translated through the injected
 * NumberFormatMapper, and minimum, maximum, defaultValue and enumeration are copied unchanged. The
 * number converter uses the same NumberFormatMapper type for its format.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.NumberFormatMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;

public class IntegerDataTypeConverter implements DataTypeConverter<IntegerDataType, com.obletix.definitions.rwadef4.types.IntegerDataType> {

    /**
     * Handles the format in both directions: convertFromRwadef30ToRwadef4 and
     * convertFromRwadef4ToRwadef30 are each called from the method of the same direction.
     */
    private final NumberFormatMapper numberFormatMapper;

    public IntegerDataTypeConverter(NumberFormatMapper numberFormatMapper) {
        this.numberFormatMapper = numberFormatMapper;
    }

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.IntegerDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, IntegerDataType dataType) {
        // Only the format goes through the mapper, and only when it is not null, so a missing
        // format stays null. The bounds, the default and the enumeration are passed as they are.
        com.obletix.definitions.rwadef4.types.IntegerDataType integerDataType = new com.obletix.definitions.rwadef4.types.IntegerDataType()
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(numberFormatMapper::convertFromRwadef30ToRwadef4)
                                .orElse(null)
                )
                .minimum(dataType.minimum)
                .maximum(dataType.maximum)
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(integerDataType);
    }

    @Override
    public TranslationResult<IntegerDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.IntegerDataType dataType) {
        // Reverse of the method above, with the same null handling for the format.
        IntegerDataType integerDataType = new IntegerDataType()
                .format(
                        Optional
                                .ofNullable(dataType.format)
                                .map(numberFormatMapper::convertFromRwadef4ToRwadef30)
                                .orElse(null)
                )
                .minimum(dataType.minimum)
                .maximum(dataType.maximum)
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(integerDataType);
    }
}
