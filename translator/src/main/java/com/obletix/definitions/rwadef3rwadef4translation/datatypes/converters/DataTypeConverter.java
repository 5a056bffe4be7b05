package com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.DataTypeMapper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Converts one kind of data type both ways: S is the RWADef 3.0 type and T the RWADef 4 type. The
 * {@link DataTypeMapper} reads both type arguments to pick the converter, and is handed in so that
 * nested types (items, properties) go through it too.
 */
public interface DataTypeConverter<S extends DataType, T extends com.obletix.definitions.rwadef4.types.DataType> {

    /**
     * Turns a RWADef 3.0 type into its RWADef 4 form. The functional path tells where the type
     * sits in the source definition; an implementation may ignore it.
     */
    TranslationResult<T> convertFromRwadef30ToRwadef4(ElementPath dataTypeFunctionalPath, Definition definition, DataTypeMapper dataTypeMapper, S dataType);

    /**
     * The reverse direction takes no path, only the target RWADef 4 definition and the mapper for
     * nested types.
     */
    TranslationResult<S> convertFromRwadef4ToRwadef30(com.obletix.definitions.rwadef4.Definition definition, DataTypeMapper dataTypeMapper, T dataType);
}
