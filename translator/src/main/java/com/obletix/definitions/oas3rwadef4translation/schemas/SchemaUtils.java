/*
 * Static helpers that convert object properties between OAS 3 schemas and RWADef 4 data types,
 * handing each property to a SchemaMapper and gathering its messages. In the OAS 3 direction, each
 * property is converted, named, and marked required from the schema's required list. It gets
 * readOnly or writeOnly restrictions only for user-defined declarations, and those flags give
 * warnings elsewhere. In the other direction, properties are converted one by one and collected
 * into a name-to-schema map.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.Restrictions;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.Unboxers;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.obletix.definitions.utils.validation.TranslationResultCollectors;

import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

@SuppressWarnings({"UnstableApiUsage", "WeakerAccess"})
public class SchemaUtils {

    public static final JsonReference OAS3_SCHEMAS_JSON_REFERENCE = new JsonReference("components", "schemas");

    private static final String PROPERTIES_ATTRIBUTE_NAME = "properties";

    private SchemaUtils() {
    }

    // readOnly is tested first, so a schema with both flags true would give READ_ONLY;
    // mapSchemaProperties warns on that case instead of calling this.
    private static Restrictions convertRestrictions(Schema<?> oasSchema) {
        if (Unboxers.unboxBoolean(oasSchema.getReadOnly())) {
            return Restrictions.READ_ONLY;
        } else if (Unboxers.unboxBoolean(oasSchema.getWriteOnly())) {
            return Restrictions.WRITE_ONLY;
        } else {
            return Restrictions.NONE;
        }
    }

    public static TranslationResult<List<DataType<?>>> mapSchemaProperties(SchemaMapper schemaMapper,
                                                                            Schema<?> oas3Schema,
                                                                            ElementPath schemaFunctionalPath,
                                                                            DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<List<DataType<?>>> translationResult = new TranslationResult<>();
        List<DataType<?>> dataTypes = new ArrayList<>();

        if (Objects.nonNull(oas3Schema.getProperties())) {
            // A schema without a required list makes every property optional rather than failing
            // on null.
            List<String> requiredProperties = Optional.ofNullable(oas3Schema.getRequired()).orElse(new ArrayList<>());

            oas3Schema.getProperties().forEach((propertyName, propertySchema) -> {

                // The property path extends the schema path with "properties" and the property
                // name, so messages from nested conversion point at this property.
                ElementPath propertyFunctionalPath = schemaFunctionalPath
                        .resolve(PROPERTIES_ATTRIBUTE_NAME)
                        .resolve(propertyName);
                // The mapper dispatches on the property schema's class, or builds a reference data
                // type when the property has a $ref.
                TranslationResult<DataType> propertyTranslation = schemaMapper.convertFromOAS3ToRwadef4(
                        propertySchema,
                        propertyFunctionalPath,
                        dataTypeDeclarationLocation);

                translationResult.addMessages(propertyTranslation.getMessages());
                // The mapper named the result from the property schema's own name, which can be
                // null, so the map key is applied afterwards to give the property its real name.
                DataType<?> property = propertyTranslation.getResult().name(propertyName)
                        .required(requiredProperties.contains(propertyName));
                // When both flags are true the restriction is left untouched and only a warning is
                // recorded.
                if (DataTypeDeclarationLocation.USER_DEFINED == dataTypeDeclarationLocation) {
                    // A property cannot be both readOnly and writeOnly
                    if (Unboxers.unboxBoolean(propertySchema.getReadOnly()) && Unboxers.unboxBoolean(propertySchema.getWriteOnly())) {
                        Oas3ToRwadef4ConversionMessage.INCORRECT_RESTRICTION.addMessage(translationResult, propertyFunctionalPath, ValidationMessage.Type.warning);
                    } else {
                        property.restrictions(convertRestrictions(propertySchema));
                    }
                } else if (Objects.nonNull(propertySchema.getReadOnly())) {
                    // Outside user defined data types, readOnly and writeOnly are not supported
                    Oas3ToRwadef4ConversionMessage.UNSUPPORTED_RESTRICTION.addMessage(translationResult, propertyFunctionalPath, ValidationMessage.Type.warning, "readOnly");
                } else if (Objects.nonNull(propertySchema.getWriteOnly())) {
                    // This branch is reached only when readOnly is null, so a property with both
                    // flags set outside user-defined types gets a single readOnly warning. An
                    // explicit false also counts as set and triggers a warning.
                    Oas3ToRwadef4ConversionMessage.UNSUPPORTED_RESTRICTION.addMessage(translationResult, propertyFunctionalPath, ValidationMessage.Type.warning, "writeOnly");
                }
                // Add data type to properties
                dataTypes.add(property);
            });
        }

        // Return final result
        translationResult.setResult(dataTypes);
        return translationResult;
    }

    // Inverse of mapSchemaProperties: each property becomes a name-to-schema entry via
    // convertFromRwadef4ToOAS3, and the collector merges the entries and their messages into one
    // result.
    public static TranslationResult<Map<String, Schema>> mapObjectDataTypeProperties(SchemaMapper schemaMapper,
                                                                                        Definition definition,
                                                                                        UuidMap<DataType<?>> properties) {
        return properties.values().stream()
                .map(property -> schemaMapper.convertFromRwadef4ToOAS3(definition, property))
                .collect(TranslationResultCollectors.toTranslationResultMap());
    }

    /**
     * Create an empty object data type with the same header information as the given data type.
     *
     * @param dataType data type to clone
     * @return data type with same header information as given one but empty object instead
     */
    public static DataType<?> createFallbackDataType(DataType<?> dataType) {
        // Only header fields are copied; restrictions and any properties of the original are
        // dropped, so the fallback is an empty object.
        return new ObjectDataType()
                .name(dataType.name)
                .description(dataType.description)
                .section(dataType.section)
                .required(dataType.required)
                .examples(dataType.examples)
                .mediaTypes(dataType.mediaTypes);
    }

    public static List<String> getRequiredPropertyNames(ObjectDataType rwadef4DataType) {
        // Names come out in the iteration order of the properties map, matching the order used
        // when writing the schema's properties.
        return rwadef4DataType.properties.values().stream()
                .filter(DataType::isRequired)
                .map(dataType -> dataType.name)
                .collect(Collectors.toList());
    }
}
