/*
 * Converts date schemas between the OAS3 DateSchema, which holds java.util.Date values, and the
 * rwadef4 DateDataType, which holds strings, translating the enumeration and the default through
 * DateUtils. Going to rwadef4, serialization yields an Optional, and values that fail to serialize
 * are dropped without any message. Going to OAS3, parsing yields a TranslationResult: values that
 * fail are left out of the schema, but their messages are kept, with paths under Enum plus the
 * index, or under Default.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.DateUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DateDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class DateSchemaConverter implements SchemaConverter<DateSchema, DateDataType> {
    @Override
    public TranslationResult<DateDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, DateSchema oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {

        DateDataType dateDataType = new DateDataType();

        // A null enum leaves the enumeration unset, while an empty one gives an empty list. Values
        // that serialize to an empty Optional are skipped, so the list can be shorter than the
        // source.
        if (oas3Schema.getEnum() != null) {
            List<String> rwadef4Enumeration = oas3Schema
                    .getEnum()
                    .stream()
                    .map(DateUtils::serializeDateToString)
                    .flatMap(StreamUtils::optionalAsStream)
                    .collect(Collectors.toList());
            dateDataType.enumeration(rwadef4Enumeration);
        }

        // An absent default, or one that fails to serialize, leaves the default value unset.
        Optional
                .ofNullable((Date) oas3Schema.getDefault())
                .flatMap(DateUtils::serializeDateToString)
                .ifPresent(dateDataType::defaultValue);

        return TranslationResult.of(dateDataType);
    }

    @Override
    public TranslationResult<DateSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, DateDataType rwadef4DataType) {

        DateSchema dateSchema = new DateSchema();
        TranslationResult<DateSchema> dateSchemaTranslationResult = TranslationResult.of(dateSchema);

        if (rwadef4DataType.enumeration != null) {
            int enumValueIndex = 0;
            List<TranslationResult<Date>> oas3EnumerationTranslationResult = new ArrayList<>();
            for (String enumValue : rwadef4DataType.enumeration) {
                // The index is copied into an effectively final variable so the path supplier can
                // capture it. The supplier means the path is only built if DateUtils asks for it.
                int finalEnumValueIndex = enumValueIndex;
                oas3EnumerationTranslationResult
                        .add(DateUtils.deserializeDateFromString(
                                enumValue,
                                () -> rwadef4DataType
                                        .getFunctionalPath()
                                        .resolve("Enum", finalEnumValueIndex)
                        ));
                enumValueIndex++;
            }
            // Null results are filtered out and the remaining order is kept. For example, with
            // three values where the second fails to parse, the schema enum holds the first and
            // third, and the second's messages still reach the result through the fold below.
            oas3EnumerationTranslationResult
                    .stream()
                    .map(TranslationResult::getResult)
                    .filter(Objects::nonNull)
                    .forEach(dateSchema::addEnumItemObject);

            // Folds the messages of every enum entry into one list, starting from an empty result.
            List<ApiDefinitionMessage> enumConversionMessages = oas3EnumerationTranslationResult
                    .stream()
                    .reduce(TranslationResult.empty(), TranslationResult::combineMessages)
                    .getMessages();
            dateSchemaTranslationResult.addMessages(enumConversionMessages);
        }

        // The parsed default is applied through Schema::setDefault by combineWith, which also
        // merges the parse messages into the returned result.
        Optional
                .ofNullable(rwadef4DataType.defaultValue)
                .map(defaultValue -> DateUtils.deserializeDateFromString(
                        defaultValue,
                        () -> rwadef4DataType
                                .getFunctionalPath()
                                .resolve("Default")
                ))
                .ifPresent(dateTranslationResult -> dateSchemaTranslationResult.combineWith(dateTranslationResult, Schema::setDefault));

        return dateSchemaTranslationResult;
    }
}
