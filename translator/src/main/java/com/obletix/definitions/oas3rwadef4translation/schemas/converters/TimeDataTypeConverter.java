/*
 * Converts an rwadef4 time data type into an OAS3 string schema tagged with the "time" format,
 * carrying over its enumeration and default value.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.StringSchema;

public class TimeDataTypeConverter implements SchemaConverter<StringSchema, TimeDataType> {
    /**
     * Written into the OAS3 schema's format field; it is how a time value is told apart from a
     * plain string in the output.
     */
    static final String OAS3_CUSTOM_FORMAT_TIME = "time";

    @Override
    public TranslationResult<TimeDataType> convertFromOAS3ToRwadef4(
            SchemaMapper schemaMapper,
            StringSchema oas3Schema,
            ElementPath schemaFunctionalPath,
            DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TranslationResult<StringSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, TimeDataType rwadef4DataType) {
        // A null or empty enumeration becomes null, so the OAS3 schema gets no enum list at all
        // rather than an empty one.
        final var stringSchema = new StringSchema()
                ._enum(EvalUtils.isNullOrEmpty(rwadef4DataType.enumeration) ? null : rwadef4DataType.enumeration)
                ._default(rwadef4DataType.defaultValue);
        // The format is set after the fluent chain and before the schema is wrapped, so the
        // returned schema always carries it.
        stringSchema.format(OAS3_CUSTOM_FORMAT_TIME);
        return TranslationResult.of(stringSchema);
    }
}
