/*
 * Converts array data types in both directions between RWADef 3.0 and RWADef 4. The item type is
 * translated through the shared DataTypeMapper, which converts whatever kind of type the items
 * hold, and that translation's messages are returned with the new array. minItems, maxItems and
 * uniqueItems are copied unchanged.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.rwadef3rwadef4translation.utils.RWADef3FunctionalPath;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;

public class ArrayDataTypeConverter implements DataTypeConverter<ArrayDataType, com.obletix.definitions.rwadef4.types.ArrayDataType> {
    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.ArrayDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, ArrayDataType dataType) {
        // The items are translated under a child path built with ARRAY_ITEMS, so messages about
        // them point below the array. A null items field gives an empty TranslationResult and the
        // mapper is not called.
        TranslationResult<DataType> translatedItems =
                Optional
                        .ofNullable(dataType.items)
                        .map(items -> dataTypeMapper.mapToRwadef4(dataTypeFunctionalPath.resolve(RWADef3FunctionalPath.ARRAY_ITEMS), definition, null, items))
                        .orElse(new TranslationResult<>());
        com.obletix.definitions.rwadef4.types.ArrayDataType arrayDataType = new com.obletix.definitions.rwadef4.types.ArrayDataType()
                .items(translatedItems.getResult())
                .minItems(dataType.minItems)
                .maxItems(dataType.maxItems)
                .uniqueItems(dataType.uniqueItems);

        // Only the item translation's messages are passed on; the array itself adds none.
        return TranslationResult.of(arrayDataType, translatedItems.getMessages());
    }

    @Override
    public TranslationResult<ArrayDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.ArrayDataType dataType) {
        // This direction passes no functional path to the mapper. A null items field again yields
        // an empty TranslationResult, whose result and messages are then used as they are.
        TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType> translatedItems =
                Optional
                        .ofNullable(dataType.items)
                        .map(item -> dataTypeMapper.mapToRwadef3(definition, item))
                        .orElse(new TranslationResult<>());


        ArrayDataType arrayDataType = new ArrayDataType()
                .items(translatedItems.getResult())
                .minItems(dataType.minItems)
                .maxItems(dataType.maxItems)
                .uniqueItems(dataType.uniqueItems);

        return TranslationResult.of(arrayDataType, translatedItems.getMessages());
    }
}
