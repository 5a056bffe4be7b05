/*
 * Converts date data types between RWADef 3.0 and RWADef 4 in both directions. Each call creates
 * the other model's DateDataType and copies defaultValue and enumeration without change; no other
 * field is carried and no message is added here.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.DateDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

public class DateDataTypeConverter implements DataTypeConverter<DateDataType, com.obletix.definitions.rwadef4.types.DateDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.DateDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, DateDataType dataType) {
        // Both values are handed to the new type as they are; neither is converted or checked
        // here.
        com.obletix.definitions.rwadef4.types.DateDataType dateDataType = new com.obletix.definitions.rwadef4.types.DateDataType()
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(dateDataType);
    }

    @Override
    public TranslationResult<DateDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.DateDataType dataType) {
        // The reverse direction copies the same two fields, so those two carry across either way.
        DateDataType dateDataType = new DateDataType()
                .defaultValue(dataType.defaultValue)
                .enumeration(dataType.enumeration);
        return TranslationResult.of(dateDataType);
    }
}
