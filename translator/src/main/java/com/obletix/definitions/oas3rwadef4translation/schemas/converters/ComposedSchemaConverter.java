/*
 * Converts composed schemas (allOf, anyOf, oneOf) between the OAS3 ComposedSchema and the rwadef4
 * composite data types. From OAS3, one keyword is chosen by priority. Referenced children are
 * stored as $ref strings in the composite's list and registered in the shared ReferenceRegistry
 * with a listener bound to the parent type and that list. Inline object children of allOf have
 * their properties merged into the AllofDataType, and other children are dropped with warnings. In
 * the other direction, each stored reference is resolved against the Definition and rewritten as a
 * bare $ref under the OAS3 schemas path, and allOf inline properties become a trailing object
 * subschema.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceType;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.CompositeTypeReferenceValidationListener;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ComposedSchemaConverter implements SchemaConverter<ComposedSchema, DataType<Object>> {

    /**
     * Type value an allOf child must carry for its properties to be merged rather than dropped.
     */
    private static final String OAS3_OBJECT_TYPE = "object";
    private static final String ALL_OF_ATTRIBUTE_NAME = "allOf";
    private static final String ANY_OF_ATTRIBUTE_NAME = "anyOf";
    private static final String ONE_OF_ATTRIBUTE_NAME = "oneOf";

    /**
     * True when a property already attached to the allOf type has the given name. It compares each
     * property's name field rather than the map keys.
     */
    private static final BiPredicate<AllofDataType, String> ALL_OF_PROPERTY_WITH_THE_SAME_NAME_EXISTS =
            (dataType, propertyName) -> dataType.properties.values()
                    .stream()
                    .anyMatch(rwadef4AllOfProperty -> rwadef4AllOfProperty.name.equals(propertyName));

    /**
     * Registry shared by reference registration and property attachment. The no-argument
     * constructor leaves it null.
     */
    private ReferenceRegistry referenceRegistry;

    public ComposedSchemaConverter(ReferenceRegistry referenceRegistry) {
        this.referenceRegistry = referenceRegistry;
    }

    public ComposedSchemaConverter() {
    }

    /**
     * Only the first non-null list among allOf, anyOf and oneOf is converted. A schema carrying
     * both allOf and oneOf is treated as allOf alone, and the oneOf entries are ignored without a
     * message. With none of the three, a plain ObjectDataType is returned with no messages.
     */
    @Override
    public TranslationResult<DataType<Object>> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, ComposedSchema oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        if (Objects.nonNull(oas3Schema.getAllOf())) {
            return convertAllOfSchema(schemaMapper, oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
        } else if (Objects.nonNull(oas3Schema.getAnyOf())) {
            return convertAnyOfSchema(oas3Schema, schemaFunctionalPath);
        } else if (Objects.nonNull(oas3Schema.getOneOf())) {
            return convertOneOfSchema(oas3Schema, schemaFunctionalPath);
        }

        return TranslationResult.of(new ObjectDataType());
    }

    /**
     * The index counts every child, including skipped ones, so message paths such as path/allOf/2
     * match positions in the source list. The $ref test comes first, so a child with a $ref is
     * treated as a reference even if it also declares type object.
     */
    private TranslationResult<DataType<Object>> convertAllOfSchema(SchemaMapper schemaMapper, ComposedSchema allOfSchema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        AllofDataType allOfDataType = new AllofDataType();

        int allOfIndex = 0;
        for (Schema childSchema : allOfSchema.getAllOf()) {
            ElementPath allOfChildFunctionalPath = schemaFunctionalPath.resolve(ALL_OF_ATTRIBUTE_NAME, allOfIndex);

            if (Objects.nonNull(childSchema.get$ref())) {
                addSchemaReferenceIfNotPresent(allOfDataType, ALL_OF_ATTRIBUTE_NAME, allOfDataType.allOf, childSchema);
            } else if (OAS3_OBJECT_TYPE.equals(childSchema.getType())) {
                // This must run before the properties are attached, so it sees only properties
                // merged from earlier children. For example, with children A {id} and B {name}, A
                // raises no warning because the allOf type is still empty, while B warns.
                warnIfMultipleObjectTypeMerged(translationResult, allOfDataType, childSchema, allOfChildFunctionalPath);
                TranslationResult<List<DataType<?>>> propertiesTranslationResult = convertAndAttachAllOfProperties(schemaMapper, allOfDataType, childSchema, allOfChildFunctionalPath, dataTypeDeclarationLocation);
                // Folds in the property conversion messages, including the duplicate-name warnings
                // added by convertAndAttachAllOfProperties.
                translationResult.combineMessages(propertiesTranslationResult);
            } else {
                Oas3ToRwadef4ConversionMessage.ALL_OF_NON_OBJECT_SCHEMA_IGNORED.addMessage(translationResult, allOfChildFunctionalPath, ValidationMessage.Type.warning);
            }
            allOfIndex++;
        }

        // Properties declared directly on the composed schema are not converted, only reported.
        // The anyOf and oneOf paths follow the same rule.
        if (Objects.nonNull(allOfSchema.getProperties()) && allOfSchema.getProperties().size() > 0) {
            Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning, ALL_OF_ATTRIBUTE_NAME);
        }
        // The result is set even when warnings were raised, so a partial composite is still
        // returned.
        translationResult.setResult(allOfDataType);
        return translationResult;
    }

    /**
     * Warns only when the allOf type already holds properties and this child also brings some.
     * Either side being null or empty stays silent.
     */
    private void warnIfMultipleObjectTypeMerged(TranslationResult<?> translationResult, AllofDataType allofDataType, Schema childSchema, ElementPath schemaFunctionalPath) {
        boolean allOfTypeHasProperties = !EvalUtils.isNullOrEmpty(allofDataType.properties);
        boolean childSchemaHasProperties = !EvalUtils.isNullOrEmpty(childSchema.getProperties());
        if (allOfTypeHasProperties && childSchemaHasProperties) {
            Oas3ToRwadef4ConversionMessage.ALL_OF_MULTIPLE_PROPERTIES_MERGED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning);
        }
    }

    /**
     * The first property with a given name wins. A later one with the same name, from this child
     * or from a later child, is not attached and gets a warning naming it. The returned result
     * list still contains the dropped properties; the caller here only uses its messages.
     */
    private TranslationResult<List<DataType<?>>> convertAndAttachAllOfProperties(SchemaMapper schemaMapper, AllofDataType allofDataType, Schema childSchema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<List<DataType<?>>> propertiesTranslation = SchemaUtils.mapSchemaProperties(schemaMapper, childSchema, schemaFunctionalPath, dataTypeDeclarationLocation);
        propertiesTranslation.getResult()
                .forEach(propertyTranslated -> {
                    if (ALL_OF_PROPERTY_WITH_THE_SAME_NAME_EXISTS.test(allofDataType, propertyTranslated.name)) {
                        Oas3ToRwadef4ConversionMessage.ALL_OF_PROPERTIES_MERGING_DUPLICATE.addMessage(propertiesTranslation, schemaFunctionalPath, ValidationMessage.Type.warning, propertyTranslated.name);
                    } else {
                        // Puts the property into the allOf properties map and, if it is a
                        // reference, registers it in the registry.
                        ReferenceUtils.attachDataTypeAndRegisterEventualReference(
                                referenceRegistry,
                                allofDataType.properties,
                                propertyTranslated
                        );
                    }
                });

        return propertiesTranslation;
    }

    /**
     * Only $ref entries are kept. Each inline entry adds its own warning at the oneOf schema's
     * path with no index, so two inline entries give two identical warnings. A repeated $ref is
     * stored once. A null list is treated as empty, although the dispatcher already ensures it is
     * non-null.
     */
    private TranslationResult<DataType<Object>> convertOneOfSchema(ComposedSchema oneOfSchema, ElementPath schemaFunctionalPath) {
        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        OneofDataType oneofDataType = new OneofDataType();
        StreamUtils.optionalAsStream(Optional.ofNullable(oneOfSchema.getOneOf()))
                .flatMap(Collection::stream)
                .forEach(schema -> {
                    if (Objects.isNull(schema.get$ref())) {
                        Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning, ONE_OF_ATTRIBUTE_NAME);
                    } else {
                        addSchemaReferenceIfNotPresent(oneofDataType, ONE_OF_ATTRIBUTE_NAME, oneofDataType.oneOf, schema);
                    }
                });

        if (Objects.nonNull(oneOfSchema.getProperties()) && oneOfSchema.getProperties().size() > 0) {
            Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning, ONE_OF_ATTRIBUTE_NAME);
        }
        translationResult.setResult(oneofDataType);
        return translationResult;
    }

    /**
     * Same filtering as convertOneOfSchema, with anyOf in the messages and the AnyofDataType list
     * as the target.
     */
    private TranslationResult<DataType<Object>> convertAnyOfSchema(ComposedSchema anyOfSchema, ElementPath schemaFunctionalPath) {
        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        AnyofDataType anyofDataType = new AnyofDataType();
        StreamUtils.optionalAsStream(Optional.ofNullable(anyOfSchema.getAnyOf()))
                .flatMap(Collection::stream)
                .forEach(schema -> {
                    if (Objects.isNull(schema.get$ref())) {
                        Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning, ANY_OF_ATTRIBUTE_NAME);
                    } else {
                        addSchemaReferenceIfNotPresent(anyofDataType, ANY_OF_ATTRIBUTE_NAME, anyofDataType.anyOf, schema);
                    }
                });

        if (Objects.nonNull(anyOfSchema.getProperties()) && anyOfSchema.getProperties().size() > 0) {
            Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, ValidationMessage.Type.warning, ANY_OF_ATTRIBUTE_NAME);
        }
        translationResult.setResult(anyofDataType);
        return translationResult;
    }

    /**
     * Dispatches on the runtime class. Any DataType that is not one of the three composite classes
     * throws UnsupportedOperationException.
     */
    @Override
    public TranslationResult<ComposedSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, DataType<Object> rwadef4DataType) {
        if (rwadef4DataType instanceof AllofDataType) {
            return convertAllOFTypeFromRwadef4ToOAS3(schemaMapper, definition, (AllofDataType) rwadef4DataType);
        } else if (rwadef4DataType instanceof AnyofDataType) {
            return convertAnyOfTypeFromRwadef4ToOAS3(definition, (AnyofDataType) rwadef4DataType);
        } else if (rwadef4DataType instanceof OneofDataType) {
            return convertOneOfTypeFromRwadef4ToOAS3(definition, (OneofDataType) rwadef4DataType);
        }
        throw new UnsupportedOperationException("Unsupported class for composed type: " + rwadef4DataType.getClass().getSimpleName());
    }

    /**
     * A oneOf converts to references only, with no properties and no messages.
     */
    @NotNull
    private TranslationResult<ComposedSchema> convertOneOfTypeFromRwadef4ToOAS3(Definition definition, OneofDataType rwadef4DataType) {
        ComposedSchema composedSchema = (ComposedSchema) new ComposedSchema()
                .oneOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.oneOf));
        return TranslationResult.of(composedSchema);
    }

    @NotNull
    private TranslationResult<ComposedSchema> convertAnyOfTypeFromRwadef4ToOAS3(Definition definition, AnyofDataType rwadef4DataType) {
        ComposedSchema composedSchema = (ComposedSchema) new ComposedSchema()
                .anyOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.anyOf));
        return TranslationResult.of(composedSchema);
    }

    /**
     * additionalProperties is copied first and the references form the start of the allOf list.
     * With no inline properties, the method returns early and no extra subschema is added.
     */
    @NotNull
    private TranslationResult<ComposedSchema> convertAllOFTypeFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, AllofDataType rwadef4DataType) {
        ComposedSchema composedSchema = new ComposedSchema();
        composedSchema.setAdditionalProperties(rwadef4DataType.additionalProperties);

        composedSchema.setAllOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.allOf));
        if (rwadef4DataType.properties.isEmpty()) {
            return TranslationResult.of(composedSchema);
        }

        // Messages from converting the inline properties are kept and attached to the result at
        // the end.
        TranslationResult<Map<String, Schema>> propertiesTranslation = SchemaUtils.mapObjectDataTypeProperties(schemaMapper, definition, rwadef4DataType.properties);

        // Inline properties are put into an additional object subschema appended to the "allOf" list
        List<String> requiredPropertyNames = rwadef4DataType.properties.values()
                .stream()
                .filter(rwadefInlineProperty -> Boolean.TRUE.equals(rwadefInlineProperty.required))
                .map(DataType::getNameOrReferenceTargetName)
                .collect(Collectors.toList());
        // A property counts as required only when its flag is exactly Boolean.TRUE; a null flag
        // leaves it out of the list. Properties are added in the iteration order of the translated
        // map.
        ObjectSchema objectSchema = new ObjectSchema();
        propertiesTranslation.getResult().forEach(objectSchema::addProperties);
        objectSchema.required(requiredPropertyNames.isEmpty() ? null : requiredPropertyNames); // Empty means nothing required according to OpenAPI
        // Appended after the reference entries. For example, references A and B plus a property id
        // give allOf [$ref A, $ref B, object with id].
        composedSchema.addAllOfItem(objectSchema);

        return TranslationResult
                .of(composedSchema)
                .addMessages(propertiesTranslation.getMessages());
    }

    /**
     * Each reference becomes a bare Schema holding only a $ref. Order and duplicates are kept.
     */
    private List<Schema> convertRwadef4ReferenceListToOas3(Definition definition, List<String> rwadef4JsonReferences) {
        return rwadef4JsonReferences.stream()
                .map(rwadef4JsonReference -> convertRwadef4ReferenceToOas3(definition, rwadef4JsonReference))
                .map(oas3JsonReference -> {
                    Schema<Object> objectSchema = new Schema<>();
                    objectSchema.set$ref(oas3JsonReference);
                    return objectSchema;
                })
                .collect(Collectors.toList());
    }

    /**
     * The reference is resolved against the Definition. The chain's target name, cast to DataType,
     * is resolved under OAS3_SCHEMAS_JSON_REFERENCE. For example, a target named Pet yields that
     * base path resolved with "Pet". An unresolvable reference throws a RuntimeException instead
     * of returning a value.
     */
    private String convertRwadef4ReferenceToOas3(Definition definition, String rwadef4Reference) {
        Optional<ReferenceChain> referenceChain = ReferenceResolver.resolveRwadef4Reference(definition, () -> rwadef4Reference);
        if (!referenceChain.isPresent()) {
            throw new RuntimeException("References should have been validated at parsing step");
        }
        return SchemaUtils.OAS3_SCHEMAS_JSON_REFERENCE
                .resolve(((DataType) referenceChain.get().target).name)
                .toString();
    }

    /**
     * Deduplicates by exact string, so the same $ref listed twice is added and registered only
     * once. The listener is built from the parent type, the attribute name and the live list that
     * was just appended to, and the reference is registered as a DATA_TYPE.
     */
    private void addSchemaReferenceIfNotPresent(DataType<?> parent, String attributeName, List<String> references, Schema childSchema) {
        String reference = childSchema.get$ref();
        if (!references.contains(reference)) {
            references.add(reference);
            referenceRegistry.registerReferenceToResolve(
                    reference,
                    reference,
                    CompositeTypeReferenceValidationListener.forCompositeType(parent, attributeName, references),
                    ReferenceType.DATA_TYPE
            );
        }
    }

}
