/*
 * Translates a file data type between the RWADef 3.0 and RWADef 4 models. Each direction builds a
 * new object of the target model, fills it through its fluent setters with the source's file types
 * and its minimum and maximum length, and wraps it in a TranslationResult. Values pass through as
 * they are and no bounds are checked, so a minimum of 10 with a maximum of 5 reaches the other
 * model unchanged.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Converts file types both ways by copying the accepted file types and the length bounds; no
 * messages are produced.
 */
public class FileDataTypeConverter implements DataTypeConverter<FileDataType, com.obletix.definitions.rwadef4.types.FileDataType> {

    @Override
    public TranslationResult<com.obletix.definitions.rwadef4.types.FileDataType> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, FileDataType dataType) {
        com.obletix.definitions.rwadef4.types.FileDataType fileDataType = new com.obletix.definitions.rwadef4.types.FileDataType()
                .fileTypes(dataType.fileTypes)
                .minLength(dataType.minLength)
                .maxLength(dataType.maxLength);
        return TranslationResult.of(fileDataType);
    }

    @Override
    public TranslationResult<FileDataType> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, com.obletix.definitions.rwadef4.types.FileDataType dataType) {
        // The reverse direction copies the same three fields in the same order.
        FileDataType fileDataType = new FileDataType()
                .fileTypes(dataType.fileTypes)
                .minLength(dataType.minLength)
                .maxLength(dataType.maxLength);
        return TranslationResult.of(fileDataType);
    }
}
