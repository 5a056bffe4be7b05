/*
 * Converts Swagger 2.0 models to rwadef30 data types and back, one enum constant per model class,
 * chosen by modelTypeForClass from the model's exact runtime class. Each constant's
 * toRwadef30DataType builds the type from its model. ModelImpl also overrides
 * completeSwagger20Model to add the enum and default before the shared description and example
 * step. References, whether a whole RefModel or an allOf part, go through resolveReference. It
 * reports a bad or dangling reference as a warning on the converter, and the caller then falls
 * back instead of failing. The definitions map is passed along unchanged so that references can be
 * looked up.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.Pair;

import io.swagger.models.AbstractModel;
import io.swagger.models.Model;
import io.swagger.models.properties.Property;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Maps each Swagger 2.0 model class to the logic that moves it to or from an rwadef30 DataType.
 * The lookup is by exact class, like SwaggerPropertyType.
 */
public enum SwaggerModelType {

    ModelImpl(io.swagger.models.ModelImpl.class) {
        @Override
        public DataType<?> toRwadef30DataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, Model model) {
            io.swagger.models.ModelImpl modelImpl = (io.swagger.models.ModelImpl) model;
            // Null for a missing or unlisted format, so the format may be null from here on.
            Swagger20Format swaggerFormat = Swagger20Format.getSwaggerFormatByName(modelImpl.getFormat());
            // A model without a type is an object, as a model with only properties is.
            DataType<?> dataType = SwaggerTypeMapper.toEmptyRwadef30DataType(modelImpl.getType(), swaggerFormat, "object");
            // The entry is chosen from the class and type name of the empty type, then given the
            // model to complete that type with.
            Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(dataType.getClass(), dataType.type);
            return rwadef30Type.completeDataType(converter, elementPath, definitions, dataType, swaggerFormat, modelImpl);
        }

        @Override
        public Model completeSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, Model model, DataType<?> userType) {
            io.swagger.models.ModelImpl modelImpl = (io.swagger.models.ModelImpl) model;
            // Swagger keeps enum and default of a model as text; list and map defaults are left
            // out, as for parameters.
            if (!EvalUtils.isNullOrEmpty(userType.enumeration)) {
                // Values go through String.valueOf, so the number 3 becomes "3" and a null entry
                // becomes "null".
                modelImpl.setEnum(userType.enumeration.stream().map(String::valueOf).collect(Collectors.toList()));
            }
            // A null default is skipped; a default of 10 is written as "10", while [1, 2] or a map
            // is dropped.
            Optional.ofNullable(userType.defaultValue)
                    .filter(value -> !(value instanceof List || value instanceof Map))
                    .ifPresent(value -> modelImpl.setDefaultValue(value.toString()));
            // The shared step sets the description and examples on this same instance and returns
            // it.
            return super.completeSwagger20Model(converter, elementPath, modelImpl, userType);
        }
    },

    RefModel(io.swagger.models.RefModel.class) {
        @Override
        public DataType<?> toRwadef30DataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, Model model) {
            io.swagger.models.RefModel refModel = (io.swagger.models.RefModel) model;
            // An empty result means the reference was already reported, so falling back to a
            // string type lets the conversion go on.
            Optional<Pair<String, io.swagger.models.ModelImpl>> resolved = resolveReference(converter, elementPath, definitions, refModel);
            if (!resolved.isPresent()) {
                return new StringDataType();
            }
            // The name is the direct target of the reference, while the model is the one at the
            // end of the chain: for "#/definitions/B" where B refers to C, the type names B, but C
            // picks the DataType class.
            String targetModelName = resolved.get().getKey();
            io.swagger.models.ModelImpl target = resolved.get().getValue();
            // The target only chooses the DataType class; the type itself is the reference into
            // the "types" section.
            Swagger20Format swaggerFormat = Swagger20Format.getSwaggerFormatByName(target.getFormat());
            // The description is taken from the RefModel itself, not from the target.
            return SwaggerTypeMapper.toEmptyRwadef30DataType(target.getType(), swaggerFormat, "object")
                    .type(new NonUrlEncodedJsonReference("types").resolve(targetModelName).toString())
                    .description(refModel.getDescription());
        }
    },

    ArrayModel(io.swagger.models.ArrayModel.class) {
        @Override
        public DataType<?> toRwadef30DataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, Model model) {
            // An array model is not looked up by format, so null is passed for it.
            return Rwadef30Type.ArrayDataType.completeDataType(converter, elementPath, definitions, new ArrayDataType(), null, (AbstractModel) model);
        }
    },

    /**
     * The composition itself cannot be kept: the result is a plain object holding the properties
     * of the allOf parts, inline or referenced, the later part winning on a shared name.
     */
    ComposedModel(io.swagger.models.ComposedModel.class) {
        @Override
        public DataType<?> toRwadef30DataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, Model model) {
            io.swagger.models.ComposedModel composedModel = (io.swagger.models.ComposedModel) model;
            // A LinkedHashMap keeps allOf order, and putAll lets a later part replace an earlier
            // property of the same name in its first position: parts {id, name} and {name, age}
            // give id, name from the second part, and age.
            Map<String, Property> properties = new LinkedHashMap<>();
            EvalUtils.safeNullList(composedModel.getAllOf()).forEach(part -> {
                // A referenced part that cannot be resolved has already been reported and is
                // skipped, so the object holds only the readable parts.
                Optional<? extends Model> partModel = part instanceof io.swagger.models.RefModel
                        ? resolveReference(converter, elementPath, definitions, (io.swagger.models.RefModel) part).map(Pair::getValue)
                        : Optional.of(part);
                // A part whose getProperties is null maps to an empty Optional and adds nothing.
                partModel.map(Model::getProperties).ifPresent(properties::putAll);
            });
            ObjectDataType objectDataType = new ObjectDataType();
            // Properties are set only when some part had any.
            if (!properties.isEmpty()) {
                objectDataType.properties(SwaggerPropertyType.convertSwaggerProperties(converter, elementPath, definitions, properties));
            }
            // The generic information comes from the composed model, not from its parts.
            return Rwadef30Type.addRwadef30GenericInformation(objectDataType, composedModel);
        }
    };

    /**
     * Compared by identity in modelTypeForClass, so a subclass of a listed class finds no entry.
     */
    private final Class<? extends Model> clazz;

    SwaggerModelType(Class<? extends Model> clazz) {
        this.clazz = clazz;
    }

    public abstract DataType<?> toRwadef30DataType(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                   Map<String, Model> definitions, Model model);

    /**
     * Adds what every model carries: the description and the first example; further examples
     * cannot be written in Swagger 2.0 and are reported.
     */
    public Model completeSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, Model model, DataType<?> userType) {
        // Set unconditionally, so a null description overwrites one already on the model.
        model.setDescription(userType.description);

        // The examples are split into the first and the rest: for examples a, b and c, a goes on
        // the model and b and c are reported.
        Pair<Optional<Example>, List<Example>> pair = EvalUtils.headAndTail(userType.examples);
        Optional<Example> head = pair.getKey();
        head.ifPresent(example -> model.setExample(example.value));

        List<Example> tail = pair.getValue();
        if (!tail.isEmpty()) {
            // The head is present whenever the tail is non-empty, so get() does not fail here.
            Rwadef30ToSwagger20ConversionMessage.MULTIPLE_EXAMPLES.addMessage(
                    converter, elementPath, ValidationMessage.Type.warning,
                    String.valueOf(head.get().value),
                    tail.stream().map(example -> example.value).collect(Collectors.toList()));
        }
        return model;
    }

    /**
     * Gives the name a reference points to and the model at the end of its chain. A malformed
     * reference or a missing target is reported, and gives an empty result.
     */
    private static Optional<Pair<String, io.swagger.models.ModelImpl>> resolveReference(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                                                        Map<String, Model> definitions, io.swagger.models.RefModel refModel) {
        final String targetModelName;
        try {
            // The name is parsed first, so a malformed reference is reported with its raw $ref,
            // apart from a well-formed one whose target is missing, which is reported with the
            // name.
            targetModelName = Swagger20ReferenceUtils.getTargetModelName(refModel);
        } catch (InvalidReferenceException e) {
            Swagger20ToRwadef30ConversionMessage.MALFORMED_TYPE_REFERENCE.addMessage(converter, elementPath, ValidationMessage.Type.warning, refModel.get$ref());
            return Optional.empty();
        }
        try {
            return Optional.of(new Pair<>(targetModelName, SwaggerTypeMapper.followReferences(definitions, refModel)));
        } catch (InvalidReferenceException e) {
            // Only a failure to follow the chain lands here; the name itself was already read.
            Swagger20ToRwadef30ConversionMessage.INVALID_TYPE_REFERENCE.addMessage(converter, elementPath, ValidationMessage.Type.warning, targetModelName);
            return Optional.empty();
        }
    }

    public static SwaggerModelType modelTypeForClass(Class<? extends Model> clazz) {
        // Any other Model class throws IllegalArgumentException, including a custom subclass of
        // ModelImpl, because classes are compared with ==.
        return Arrays.stream(values())
                .filter(modelType -> modelType.clazz == clazz)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format("Unknown Swagger Model implementation %s", clazz.getName())));
    }
}
