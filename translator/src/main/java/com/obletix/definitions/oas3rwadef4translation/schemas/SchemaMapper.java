package com.obletix.definitions.oas3rwadef4translation.schemas;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.examples.converters.ExampleConverter;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.SchemaConverter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.Restrictions;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.jodah.typetools.TypeResolver;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnstableApiUsage", "unchecked", "rawtypes"})
public class SchemaMapper {

    private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping;
    private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping;

    private boolean talendExtensions = false;

    private SchemaMapper(Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping,
                         Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping) {
        this.oas3ConvertersMapping = oas3ConvertersMapping;
        this.rwadef4ConvertersMapping = rwadef4ConvertersMapping;
    }

    public void talendExtensions(boolean talendExtensions) {
        this.talendExtensions = talendExtensions;
    }

    public <S extends Schema> TranslationResult<DataType> convertFromOAS3ToRwadef4(S oas3Schema,
                                                                                   ElementPath schemaFunctionalPath,
                                                                                   DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // Dispatch to the corresponding data type converter, or get a simple reference data type if there's a reference
        TranslationResult<DataType> schemaTranslation;
        // A schema carrying a $ref is never passed to a converter; it becomes a bare reference
        // type holding the raw $ref string, and its other attributes are ignored apart from name,
        // description and example.
        if (Objects.isNull(oas3Schema.get$ref())) {
            SchemaConverter<S, DataType> schemaConverter =
                    (SchemaConverter<S, DataType>) (SchemaConverter) oas3ConvertersMapping.get(oas3Schema.getClass());
            // Fails fast with a NullPointerException naming the schema class when none is
            // registered, rather than failing later on a null converter.
            Objects.requireNonNull(schemaConverter, "No schema converter registered for OAS 3 schema type : "
                    + oas3Schema.getClass().getSimpleName());
            schemaTranslation = schemaConverter.convertFromOAS3ToRwadef4(
                    this,
                    oas3Schema,
                    schemaFunctionalPath,
                    dataTypeDeclarationLocation);
        } else {
            ReferenceDataType rwadef4Reference = new ReferenceDataType()
                    .type(oas3Schema.get$ref());
            schemaTranslation = TranslationResult.of(rwadef4Reference);
        }

        // Common to all cases:
        // Retrieve the data type, attach the name and description
        DataType<?> specificDataType = schemaTranslation.getResult();
        // Name and description are applied after conversion, so they override any values the
        // converter set, null included.
        DataType<?> rwadef4DataType = specificDataType.name(oas3Schema.getName())
                .description(oas3Schema.getDescription());
        // Add example if it's not null
        if (Objects.nonNull(oas3Schema.getExample())) {
            // Only the single inline example of the schema is carried over, and it is wrapped as
            // an unnamed example.
            Example rwadef4Example = new Example().value(oas3Schema.getExample());
            rwadef4DataType.attachExample(rwadef4Example);
        }
        // Return final result with all messages gathered
        return TranslationResult.of(rwadef4DataType, schemaTranslation.getMessages());
    }

    public <T extends DataType> TranslationResult<Map.Entry<String, Schema>> convertFromRwadef4ToOAS3(Definition definition,
                                                                                                      T rwadef4DataType) {
        // Dispatch to the corresponding data type converter
        SchemaConverter<Schema, T> schemaConverter =
                (SchemaConverter<Schema, T>) (SchemaConverter) rwadef4ConvertersMapping.get(rwadef4DataType.getClass());
        // Same rule as the OAS 3 direction: an unregistered data type class fails here, naming the
        // class.
        Objects.requireNonNull(schemaConverter, "No schema converter registered for RWADef 4 data type : "
                + rwadef4DataType.getClass().getSimpleName());
        TranslationResult<Schema> schemaTranslationResult =
                schemaConverter.convertFromRwadef4ToOAS3(
                        this,
                        definition,
                        rwadef4DataType);

        // Common to all cases:
        // Retrieve the OAS 3 schema
        Schema schemaResult = schemaTranslationResult.getResult();
        // Add talend extensions
        if (talendExtensions) {
            // The section extension is added only to data types declared directly under the
            // contract types, and only when their section name resolves; nested properties never
            // receive it.
            Optional.of(rwadef4DataType)
                    .filter(this::isRootType)
                    .flatMap(rootDataType ->
                            ReferenceResolver.getResolvedSectionName(schemaTranslationResult, definition, rootDataType))
                    .ifPresent(sectionName ->
                            TalendExtensions.addSectionExtensionToSchema(schemaResult, sectionName));
        }
        // Add inline example, description and restrictions
        TranslationResult<Object> inlineExample = getInlineExample(definition, schemaTranslationResult, rwadef4DataType);
        // This overwrites any example, description and read/write flags that the converter set on
        // the schema. With no inline example the result is null, which clears the example.
        schemaResult.example(ExampleConverter.convertExampleForOas3(
                        schemaResult.getClass(),
                        inlineExample.getResult()))
                .description(rwadef4DataType.description)
                .writeOnly(getWriteOnly(rwadef4DataType.restrictions))
                .readOnly(getReadOnly(rwadef4DataType.restrictions));
        // A null example is not marked as given, or it would be written as "example: null".
        schemaResult.setExampleSetFlag(schemaResult.getExample() != null);
        // The data type name becomes the map key; with mapObjectDataTypeProperties it serves as
        // the property name in the OAS 3 output.
        Map.Entry<String, Schema> entry = new AbstractMap.SimpleEntry<>(rwadef4DataType.name, schemaResult);

        // return final result with all messages
        return TranslationResult.of(entry)
                .addMessages(schemaTranslationResult.getMessages())
                .addMessages(inlineExample.getMessages());
    }

    /**
     * Test if the given data type is the root of a section.
     *
     * @param rwadef4DataType data type to test
     * @return true if the given data type is the root of a section
     */
    private boolean isRootType(DataType rwadef4DataType) {
        // This depends on the parent exposing the JSON reference of the contract types collection.
        return "#/contract/types".equals(rwadef4DataType.getParent().getJsonReference());
    }

    // It returns null rather than FALSE, so the OAS 3 output leaves out readOnly instead of
    // writing readOnly: false.
    @Nullable
    private Boolean getReadOnly(Restrictions restrictions) {
        return Restrictions.READ_ONLY == restrictions ? Boolean.TRUE : null;
    }

    @Nullable
    private Boolean getWriteOnly(Restrictions restrictions) {
        return Restrictions.WRITE_ONLY == restrictions ? Boolean.TRUE : null;
    }

    /**
     * Create and return a translation result of the inline example.
     * Examples associated to the given data type are retrieved from the definition to get the inline example value and
     * output the corresponding translation result.
     *
     * @param definition                 provides access to all components
     * @param schemaTranslationResult    to add messages to
     * @param rwadef4DataType            data type to get inline example from
     * @return translation result containing inline example
     */
    private static TranslationResult<Object> getInlineExample(Definition definition,
                                                              TranslationResult<Schema> schemaTranslationResult,
                                                              DataType<?> rwadef4DataType) {
        // Do not try to retrieve example if there's none
        if (EvalUtils.isNullOrEmpty(rwadef4DataType.examples)) {
            // An empty result is returned with no value, so the schema example ends up null.
            return new TranslationResult<>();
        }

        // Resolve all examples and retrieve their values
        List<Object> inlineExamples =
                rwadef4DataType.examples.values().stream()
                        .map(exampleOrReference -> convertExampleOrReference(schemaTranslationResult, definition,
                                exampleOrReference))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .map(example -> example.value)
                        // An example without value, such as the fallback of a broken reference, has nothing to show.
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

        // Early success if there are no examples
        if (inlineExamples.isEmpty()) {
            // This is reached when every example was a reference that could not be resolved.
            return new TranslationResult<>();
        }

        // Retrieve first example and store into translation result
        Object firstExample = inlineExamples.get(0);
        // Only the first example survives, since OAS 3 schemas hold one inline example. The order
        // follows the iteration order of the examples map.
        TranslationResult<Object> exampleTranslationResult = TranslationResult.of(firstExample);

        // Add a warning message if more than one example for inline mode
        if (inlineExamples.size() > 1) {
            // The ignored examples are passed to the warning so the message can list them.
            List<Object> ignoredExamples = inlineExamples.stream()
                    .skip(1)
                    .collect(Collectors.toList());

            exampleTranslationResult.addFieldMessage(
                    Rwadef4ToOas3ConversionMessage.MULTIPLE_EXAMPLES,
                    rwadef4DataType.getFunctionalPath(),
                    Rwadef4ToOas3ConversionMessage.MULTIPLE_EXAMPLES.getCode(),
                    ValidationMessage.Type.warning,
                    firstExample.toString(),
                    ignoredExamples);
        }

        return exampleTranslationResult;
    }

    /**
     * Return the given {@link Example}, or resolve it if it's an example reference.
     *
     * @param dataTypeTranslation current data type
     * @param rwadef4Definition technical definition
     * @param exampleOrReference example or example reference to retrieve example from
     * @return final {@link Example} or {@link Optional#empty()} if the reference could not be resolved
     */
    private static Optional<Example> convertExampleOrReference(TranslationResult<?> dataTypeTranslation,
                                                               Definition rwadef4Definition,
                                                               ExampleOrReference exampleOrReference) {
        // If example is an example
        if (exampleOrReference instanceof Example) {
            return Optional.of((Example) exampleOrReference);
        }
        // If example is an example reference
        else if (exampleOrReference instanceof ExampleReference) {
            // The resolver receives the translation result so it can record messages when a
            // reference fails to resolve. It gives a copy named after the reference, so the
            // referenced example keeps its own name.
            return ReferenceResolver.resolveExampleOrReference(dataTypeTranslation, rwadef4Definition, exampleOrReference);
        }
        // If unknown
        throw new UnsupportedOperationException("Unsupported subclass of ExampleOrReference: " + exampleOrReference.getClass().getSimpleName());
    }

    public static class Builder {
        private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping =
                new HashMap<>();
        private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping =
                new HashMap<>();

        /**
         * Explicit registration, used when one converter handles several classes. A later
         * registration of the same class replaces the earlier one.
         */
        public Builder register(SchemaConverter<? extends Schema, ? extends DataType> dataTypeConverter,
                                List<Class<? extends Schema>> oas3Classes,
                                List<Class<? extends DataType>> rwadef4Classes) {
            oas3Classes.forEach(oas3Class -> this.oas3ConvertersMapping.put(oas3Class, dataTypeConverter));
            rwadef4Classes.forEach(rwadef4Class -> this.rwadef4ConvertersMapping.put(rwadef4Class, dataTypeConverter));
            return this;
        }

        public <S extends Schema<?>, T extends DataType<?>> Builder register(
                SchemaConverter<S, T> dataTypeConverter) {
            // The class arguments are read from the generic supertype of the converter class. A
            // converter declared through a lambda or with unbound type variables gives no usable
            // classes here.
            Class<?>[] typeArguments =
                    TypeResolver.resolveRawArguments(SchemaConverter.class, dataTypeConverter.getClass());
            // Index 0 is the schema type and index 1 the data type, matching the order of the
            // SchemaConverter type parameters.
            this.oas3ConvertersMapping.put(typeArguments[0], dataTypeConverter);
            this.rwadef4ConvertersMapping.put(typeArguments[1], dataTypeConverter);
            return this;
        }

        public SchemaMapper build() {
            // The maps are handed over without copying, so registering on this builder after build
            // also changes the mapper.
            return new SchemaMapper(oas3ConvertersMapping, rwadef4ConvertersMapping);
        }
    }
}
