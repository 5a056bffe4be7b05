/*
 * Converts Swagger 2.0 parameters into rwadef30 data types, and fills Swagger 2.0 parameters from
 * rwadef30 data types. Each constant builds one sample parameter from its supplier to record the
 * concrete class, and also keeps a display name. For serializable kinds, the instance method casts
 * the source and delegates to the static overload. That overload picks an empty data type from the
 * Swagger type and format, then lets the matching Rwadef30Type complete it. Body parameters
 * convert their schema model instead, cookie parameters refuse to convert, and
 * completeSwagger20Parameter copies description, one example, required flag, default and enum onto
 * a given parameter.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.swagger20.deserializer.Swagger20ObjectMapperProvider;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.Pair;

import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.CookieParameter;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;
import io.swagger.models.parameters.SerializableParameter;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public enum SwaggerParameterType {

    HeaderParameter(io.swagger.models.parameters.HeaderParameter::new, "Header parameter"),
    FormParameter(io.swagger.models.parameters.FormParameter::new, "Form parameter"),
    PathParameter(io.swagger.models.parameters.PathParameter::new, "Path parameter"),
    /**
     * Overrides the conversion so that any cookie parameter fails with
     * UnsupportedOperationException instead of being cast and converted.
     */
    CookieParameter(io.swagger.models.parameters.CookieParameter::new, "Cookie parameter") {
        @Override
        public DataType<?> toRwadef30Parameter(ElementPath elementPath, DefinitionConverter<?, ?> converter, Map<String, Model> definitions, Parameter source) {
            throw new UnsupportedOperationException("Cookies are not in the official specification.");
        }
    },
    QueryParameter(io.swagger.models.parameters.QueryParameter::new, "Query parameter"),
    /**
     * Body parameters carry a schema model rather than type and format fields, so this override
     * avoids the SerializableParameter cast of the default method.
     */
    BodyParameter(io.swagger.models.parameters.BodyParameter::new, "Body parameter") {
        @Override
        public DataType<?> toRwadef30Parameter(ElementPath elementPath, DefinitionConverter<?, ?> converter, Map<String, Model> definitions, Parameter source) {
            BodyParameter specialized = (BodyParameter) source;
            // A body parameter without a schema is treated as an empty ModelImpl, so the
            // model-type lookup below always gets a class.
            Model sourceModel = Optional.ofNullable(specialized.getSchema()).orElse(new ModelImpl());
            SwaggerModelType sourceModelType = SwaggerModelType.modelTypeForClass(sourceModel.getClass());
            DataType<?> output = sourceModelType.toRwadef30DataType(converter, elementPath, definitions, sourceModel);
            Map<String, Object> vendorExtensions = specialized.getVendorExtensions();
            if (vendorExtensions != null) {
                // Each entry of an "x-examples" map becomes one Example, named by the key's
                // toString, for instance {"a": 1} gives an example named "a" with value 1; a
                // non-map value is ignored.
                Object examples = vendorExtensions.get("x-examples");
                if (examples instanceof Map) {
                    Map<?, ?> asMap = (Map<?, ?>) examples;

                    output.examples(asMap.entrySet().stream().map(e -> new Example().name(e.getKey().toString()).value(e.getValue())).collect(Collectors.toList()));
                }
            }
            return output;
        }
    };
    /**
     * Runtime class of a parameter made by instanceSupplier, used to tell which constant matches a
     * given parameter.
     */
    public final Class<? extends Parameter> filterClass;
    public final String displayName;
    public final Supplier<? extends Parameter> instanceSupplier;

    SwaggerParameterType(Supplier<? extends Parameter> instanceSupplier, String displayName) {
        this.instanceSupplier = instanceSupplier;
        // Calls the supplier once while the enum is initialised, only to learn the concrete class;
        // that instance is then discarded.
        this.filterClass = instanceSupplier.get().getClass();
        this.displayName = displayName;
    }

    /**
     * The source parameter is expected to be a SerializableParameter matching this type's filterClass.
     */
    public DataType<?> toRwadef30Parameter(ElementPath elementPath, DefinitionConverter<?, ?> converter, Map<String, Model> definitions, Parameter source) {
        // Passing a source that is not a SerializableParameter fails here with ClassCastException,
        // which is why body parameters use their own override.
        return toRwadef30Parameter(elementPath, converter, definitions, this.displayName, (SerializableParameter) source);
    }

    /**
     * sourceName is used only as the argument of the object-parameter warning.
     */
    public static DataType<?> toRwadef30Parameter(ElementPath elementPath, DefinitionConverter<?, ?> converter, Map<String, Model> definitions, String sourceName, SerializableParameter source) {
        Swagger20Format format = Swagger20Format.getSwaggerFormatByName(source.getFormat());
        final DataType<?> output;
        // Objects.equals also handles a null type. Swagger 2.0 parameters of type "object" get a
        // warning at the path of the parameter name and fall back to a string data type.
        if (Objects.equals("object", source.getType())) {
            Swagger20ToRwadef30ConversionMessage.OBJECT_PARAMETER.addMessage(converter, elementPath.resolve(source.getName()), ValidationMessage.Type.warning, sourceName);
            output = new StringDataType();
        } else {
            output = SwaggerTypeMapper.toEmptyRwadef30DataType(source.getType(), format, "string");
        }
        // The Rwadef30Type is chosen from both the runtime class and the type field of the new
        // data type, and it then fills that data type from the format and the source.
        Rwadef30Type typeEnum = Rwadef30Type.dataTypeForClass(output.getClass(), output.type);

        return typeEnum.completeDataType(converter, elementPath, definitions, output, format, source);
    }

    public static AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter,
                                                                              ElementPath elementPath,
                                                                              AbstractSerializableParameter<?> parameter,
                                                                              DataType<?> dataType,
                                                                              Optional<DataType<?>> referencedProperty) {
        // Default and enumeration come from the referenced property when one is given, otherwise
        // from dataType; description and examples instead prefer dataType's own non-empty values.
        DataType<?> allowedEnums = referencedProperty.orElse(dataType);
        // Clears any collection format already set on the passed parameter.
        parameter.setCollectionFormat(null);
        String description = !EvalUtils.isNullOrEmpty(dataType.description) ? dataType.description : referencedProperty.map(DataType::description).orElse(null);
        parameter.setDescription(description);
        List<Example> examples = !EvalUtils.isNullOrEmpty(dataType.examples) ? dataType.examples : referencedProperty.map(DataType::examples).orElse(EvalUtils.unmodifiableEmptyList());
        // With examples A, B, C the head is A and the tail is B, C; only the head is written to
        // the parameter.
        Pair<Optional<Example>, List<Example>> splitExamples = EvalUtils.headAndTail(examples);
        Optional<Example> firstExample = splitExamples.getKey();
        firstExample.ifPresent(ex -> {
            // Swagger 2.0 holds a single example string, so lists and maps are written as JSON
            // text and scalars with toString. A null example value is skipped.
            if (ex.value instanceof List || ex.value instanceof Map) {
                parameter.setExample(EvalUtils.wrappedExceptionDump(ex.value, Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON)));
            } else if (ex.value != null) {
                parameter.setExample(ex.value.toString());
            }
        });
        List<Example> otherExamples = splitExamples.getValue();
        if (!otherExamples.isEmpty()) {
            // Dropped examples are reported with the kept first value; calling get() assumes that
            // a non-empty tail comes with a head.
            Rwadef30ToSwagger20ConversionMessage.MULTIPLE_EXAMPLES.addMessage(converter, elementPath, ValidationMessage.Type.warning, String.valueOf(firstExample.get().value), otherExamples.stream().map(ex -> ex.value).collect(Collectors.toList()));
        }

        // Required is copied only when set, so a null leaves the parameter's existing flag
        // unchanged.
        Optional.ofNullable(dataType.required).ifPresent(parameter::setRequired);
        // Scalar defaults are written with toString, so the number 5 becomes "5".
        Optional.ofNullable(allowedEnums.defaultValue).ifPresent(v -> {
            if (v instanceof List || v instanceof Map) {
                // list and map defaults are left out
            } else {
                parameter.setDefaultValue(v.toString());
            }
        });
        // An empty or null enumeration leaves the parameter's enum values untouched.
        if (!EvalUtils.isNullOrEmpty(allowedEnums.enumeration)) {
            parameter.setEnumValue(allowedEnums.enumeration);
        }
        // Returns the same instance that was passed in, now modified.
        return parameter;
    }
}
