package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

/**
 * Converts one kind of OpenAPI 3.0 schema to one kind of RWADEF 4 data type and back. The
 * {@link SchemaMapper} dispatches to the converter registered for the class of the schema or data
 * type, and is handed over for nested schemas. Name, description and example are set by the
 * mapper.
 *
 * @param <S> the schema class
 * @param <T> the data type class
 */
public interface SchemaConverter<S extends Schema, T extends DataType> {

    /**
     * Problems may come back as messages in the result, but an implementation may also throw on
     * input it cannot map.
     */
    TranslationResult<T> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                  S oas3Schema,
                                                  ElementPath schemaFunctionalPath,
                                                  DataTypeDeclarationLocation dataTypeDeclarationLocation);

    /**
     * Takes no path parameter, so implementations build message paths from the data type itself,
     * such as its functional path plus "Default".
     */
    TranslationResult<S> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, T rwadef4DataType);
}
