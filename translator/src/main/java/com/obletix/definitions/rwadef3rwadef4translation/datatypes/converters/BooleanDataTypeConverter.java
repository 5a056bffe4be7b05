/*
 * Converts boolean data types between RWADef 3.0 and RWADef 4. Each direction builds a new object
 * of the other model's BooleanDataType and copies defaultValue; no other field is carried across
 * and no message is added.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

public class BooleanDataTypeConverter implements DataTypeConverter<BooleanDataType, com.obletix.definitions.rwadef4.types.BooleanDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.BooleanDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, BooleanDataType dataType) {
        // The default value is copied as it stands, with no conversion between the two models.
        com.obletix.definitions.rwadef4.types.BooleanDataType booleanDataType = new com.obletix.definitions.rwadef4.types.BooleanDataType()
                .defaultValue(dataType.defaultValue);
        return TranslationResult.of(booleanDataType);
    }

    @Override
    public TranslationResult<BooleanDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.BooleanDataType dataType) {
        // Mirror of the other direction: the same single field is copied back into a 3.0 type.
        BooleanDataType booleanDataType = new BooleanDataType()
                .defaultValue(dataType.defaultValue);
        return TranslationResult.of(booleanDataType);
    }
}
