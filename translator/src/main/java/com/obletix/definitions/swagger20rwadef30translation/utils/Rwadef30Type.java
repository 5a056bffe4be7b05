package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.google.common.base.MoreObjects;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DateDataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.rwadef30.serializer.RequiredSerialisation;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.Pair;

import io.swagger.models.AbstractModel;
import io.swagger.models.ArrayModel;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.RefModel;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.SerializableParameter;
import io.swagger.models.properties.AbstractProperty;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.BaseIntegerProperty;
import io.swagger.models.properties.BinaryProperty;
import io.swagger.models.properties.BooleanProperty;
import io.swagger.models.properties.ByteArrayProperty;
import io.swagger.models.properties.DateProperty;
import io.swagger.models.properties.DateTimeProperty;
import io.swagger.models.properties.DecimalProperty;
import io.swagger.models.properties.DoubleProperty;
import io.swagger.models.properties.FloatProperty;
import io.swagger.models.properties.IntegerProperty;
import io.swagger.models.properties.LongProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.properties.StringProperty;
import io.swagger.models.properties.UUIDProperty;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

public enum Rwadef30Type {
    ArrayDataType(ArrayDataType.class){
        // Shared by the model, parameter and property paths. The array-specific bounds are set
        // here, and the generic description, example and required are added by each caller.
        DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Property items, Integer minItems, Integer maxItems, Boolean uniqueItems) {
            ArrayDataType arrayDataType = (ArrayDataType) dataType;
            DataType<?> dataTypeItems;
            if (items == null) {
                // if nothing is given in the ArrayProperty, we want an StringDataType by default
                dataTypeItems = new StringDataType();
            } else {
                final SwaggerPropertyType itemsPropertyType = SwaggerPropertyType.propertyTypeForClass(items.getClass());
                // Items are always read with the required attribute hidden, because `required` has
                // no meaning on an array element.
                dataTypeItems = itemsPropertyType.toRwadef30Property(converter, elementPath, definitions, items, RequiredSerialisation.HIDE_REQUIRED_ATTRIBUTE);
            }
            return arrayDataType
                .items(dataTypeItems)
                .maxItems(maxItems)
                .minItems(minItems)
                .uniqueItems(uniqueItems)
                ;
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            ArrayModel arrayModel = (ArrayModel) model;
            Property items = arrayModel.getItems();
            Integer minItems = arrayModel.getMinItems();
            Integer maxItems = arrayModel.getMaxItems();
            // TODO : UniqueItems not present in io.swagger.models.ArrayModel
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, definitions, dataType, items, minItems, maxItems, null), model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            Property items = parameter.getItems();
            return addRwadef30GenericInformation(
                completeDataType(converter, elementPath, definitions, dataType, items, parameter.getMinItems(), parameter.getMaxItems(), parameter.isUniqueItems())
                , ((AbstractSerializableParameter) parameter)
            );
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            ArrayProperty arrayProperty = (ArrayProperty) property;
            Property items = arrayProperty.getItems();
            // TODO : UniqueItems not present in io.swagger.models.properties.BaseArrayProperty
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, definitions, dataType, items, arrayProperty.getMinItems(), arrayProperty.getMaxItems(), null), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            ArrayModel model = new ArrayModel();
            ArrayDataType arrayDataType = (ArrayDataType) userType;

            // Set items
            DataType<?> items = MoreObjects.firstNonNull(arrayDataType.items, new ObjectDataType());
            final Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(items.getClass(), items.type);
            model.setItems(rwadef30Type.toSwagger20Property(converter, elementPath.resolve("items"), items, types));

            // Set min and max items
            model.setMinItems(arrayDataType.minItems);
            model.setMaxItems(arrayDataType.maxItems);

            // TODO : For uniqueItems, not present in Swagger 2.0

            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ArrayProperty property = new ArrayProperty();
            ArrayDataType arrayDataType = (ArrayDataType) userType;

            // Set items
            DataType<?> items = MoreObjects.firstNonNull(arrayDataType.items, new ObjectDataType());
            final Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(items.getClass(), items.type);
            property.setItems(rwadef30Type.toSwagger20Property(converter, elementPath.resolve("items"), items, types));

            // Set min and max items
            property.setMinItems(arrayDataType.minItems);
            property.setMaxItems(arrayDataType.maxItems);

            // TODO : For uniqueItems, not present in Swagger 2.0

            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(property.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, property, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);

            // Dedicated case for PathParameter because one entry is limited to one value by format
            if (parameter instanceof PathParameter) {
                parameter.setType("string");

                // Dummy item
                DataType<?> newDataType = new StringDataType()
                    .description(targetDataType.description)
                    .examples(targetDataType.examples)
                ;

                // Normalize
                return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, newDataType, referencedDataType);
            } else {
                // Cast to the data type
                final ArrayDataType arrayDataType = (ArrayDataType) targetDataType;

                // Set items
                DataType<?> items = MoreObjects.firstNonNull(arrayDataType.items, new ObjectDataType());
                final Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(items.getClass(), items.type);
                parameter.setType("array");
                final Property itemProperty = rwadef30Type.toSwagger20Property(converter, parameterPath.resolve("items"), items, types);
                // Swagger 2.0 parameter items cannot hold an `example`. Examples are moved to
                // `x-example`, and nested array items are handled recursively.
                cleanItemsPropertyForParameterUsage(itemProperty);
                parameter.setItems(itemProperty);

                // Set min and max items
                parameter.setMinItems(arrayDataType.minItems);
                parameter.setMaxItems(arrayDataType.maxItems);


                // Normalize
                return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
            }
        }

        private void cleanItemsPropertyForParameterUsage(Property property) {
            // The move happens only on AbstractProperty, because vendor extensions are set there.
            // A property that is not an AbstractProperty keeps its example.
            if (property.getExample() != null && property instanceof AbstractProperty) {
                ((AbstractProperty) property).setVendorExtension("x-example", property.getExample());
                property.setExample((Object) null);
            }

            if (property instanceof ArrayProperty) {
                ArrayProperty arrayProperty = (ArrayProperty) property;
                if (arrayProperty.getItems() != null) {
                    cleanItemsPropertyForParameterUsage(arrayProperty.getItems());
                }
            }
        }
    },
    ObjectDataType(ObjectDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            return addRwadef30GenericInformation(Rwadef30Type.fillRwadefProperties(converter, elementPath, definitions, model, (ObjectDataType) dataType), model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            // Swagger 2.0 parameters cannot be objects, so this path always throws. The reverse
            // direction downgrades object parameters to strings instead.
            throw new UnsupportedOperationException("Impossible to have object parameters.");
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            // Object properties always show their required attribute, whatever
            // requiredSerialisation the caller passes.
            return addRwadef30GenericInformation(Rwadef30Type.fillRwadefProperties(converter, elementPath, definitions,(ObjectProperty) property, (ObjectDataType) dataType), property, RequiredSerialisation.SHOW_REQUIRED_ATTRIBUTE);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            ModelImpl model = new ModelImpl();

            ObjectDataType objectDataType = (ObjectDataType) userType;
            // A type that does not allow additional properties produces a warning, because the
            // Swagger output does not keep that restriction.
            if (!objectDataType.isAdditionalProperties()) {
                Rwadef30ToSwagger20ConversionMessage.ADDITIONAL_PROPERTIES.addMessage(converter, elementPath, ValidationMessage.Type.warning);
            }

            model.setType("object");

            // Map properties
            Rwadef30Type.fillSwaggerProperties(converter, elementPath.resolve("properties"), model, types, (ObjectDataType) userType);

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ObjectProperty objectProperty = new ObjectProperty();

            ObjectDataType objectDataType = (ObjectDataType) userType;
            if (!objectDataType.isAdditionalProperties()) {
                Rwadef30ToSwagger20ConversionMessage.ADDITIONAL_PROPERTIES.addMessage(converter, elementPath, ValidationMessage.Type.warning);
            }

            objectProperty.setType("object");
            // Map properties
            Rwadef30Type.fillSwaggerProperties(converter, elementPath, objectProperty, types, (ObjectDataType) userType);

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(objectProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, objectProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Object parameters are written as strings, and a warning records the substitution
            // from object to string.
            Rwadef30ToSwagger20ConversionMessage.UNAUTHORIZED_TYPE.addMessage(converter, parameterPath, ValidationMessage.Type.warning,"object", "string");
            parameter.type("string");
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    IntegerDataType(IntegerDataType.class){
        private DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> dataType, Swagger20Format swaggerFormat, List<String> enumeration, String defaultValue, BigDecimal maximum, BigDecimal minimum) {
            // Default values go through Long.parseLong, so a default such as "12" becomes 12 while
            // "1.5", "abc" or a value beyond the long range becomes null through safeEval instead
            // of failing the conversion.
            BigInteger castDefaultValue = EvalUtils.safeEval(defaultValue, (value) -> BigInteger.valueOf(Long.parseLong(value)),null);
            final NumberFormat numberFormat = Swagger20Rwadef30Mappers.SWAGGER_2_TO_RWADEF_3_INTEGER_FORMATS.getOrDefault(swaggerFormat, null);
            // A format given in Swagger with no integer mapping is reported as a warning and the
            // format is left unset. When no format is given at all, nothing is reported.
            if (swaggerFormat != null && numberFormat == null) {
                Swagger20ToRwadef30ConversionMessage.INVALID_INTEGER_FORMAT.addMessage(converter, elementPath, ValidationMessage.Type.warning, swaggerFormat.getSwaggerName());
            }
            return ((IntegerDataType) dataType)
              .format(numberFormat)
              .maximum(EvalUtils.safeEval(maximum, BigDecimal::toBigInteger))
              .minimum(EvalUtils.safeEval(minimum, BigDecimal::toBigInteger))
              .defaultValue(castDefaultValue)
              .enumeration(Optional.ofNullable(enumeration)
                .map(safeEnumeration -> safeEnumeration.stream()
                  .map(input -> EvalUtils.safeEval(input, Long::parseLong, null))
                  .filter(Objects::nonNull)
                  .map(BigInteger::valueOf)
                  .collect(Collectors.toList()))
                .orElse(null))
              ;
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            ModelImpl modelImpl = (ModelImpl) model;
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, modelImpl.getEnum(), EvalUtils.safeToString(modelImpl.getDefaultValue()), null, null), model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            AbstractSerializableParameter parameterImpl = (AbstractSerializableParameter) parameter;
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, parameter.getEnum(), EvalUtils.safeToString(parameterImpl.getDefaultValue()), parameter.getMaximum(), parameter.getMinimum()), parameterImpl);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            BaseIntegerProperty baseIntegerProperty = (BaseIntegerProperty) property;
            List<String> enumeration;
            String defaultValue;
            if (property instanceof IntegerProperty) {
                IntegerProperty integerProperty = (IntegerProperty) property;
                // Integer and long properties both expose their enum and default as typed values.
                // These are turned into strings so that they share one parse path with models and
                // parameters. Any other BaseIntegerProperty gets no enum and no default.
                enumeration = MoreObjects.firstNonNull(integerProperty.getEnum(), Collections.emptyList()).stream()
                  .map(Object::toString)
                  .collect(Collectors.toList());
                defaultValue = (String) Optional.ofNullable(integerProperty.getDefault()).map(Object::toString).orElse(null);
            } else if (property instanceof LongProperty) {
                LongProperty longProperty = (LongProperty) property;
                enumeration = MoreObjects.firstNonNull(longProperty.getEnum(), Collections.emptyList()).stream()
                  .map(Object::toString)
                  .collect(Collectors.toList());
                defaultValue = (String) Optional.ofNullable(longProperty.getDefault()).map(Object::toString).orElse(null);
            } else {
                enumeration = Collections.emptyList();
                defaultValue = null;
            }

            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, enumeration, EvalUtils.safeToString(defaultValue), baseIntegerProperty.getMaximum(), baseIntegerProperty.getMinimum()), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            IntegerDataType integerType = (IntegerDataType) userType;
            final ModelImpl model = new ModelImpl();

            model.setType("integer");
            // Set the format if defined
            model.setFormat((String) Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(integerType.format))
              .map(Swagger20NumericFormat::getSwaggerName)
              .orElse(null));
            // Set max and min limit
            model.setMaximum(EvalUtils.safeEval(integerType, (safeType) -> new BigDecimal(safeType.maximum)));
            model.setMinimum(EvalUtils.safeEval(integerType, (safeType) -> new BigDecimal(safeType.minimum)));

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            IntegerDataType integerDataType = (IntegerDataType) userType;
            final Optional<Swagger20NumericFormat> swagger20Format = Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(integerDataType.format));
            // When no format is mapped, IntegerProperty is used as the fallback container. The
            // explicit type and format set below override whatever that class sets by default.
            final BaseIntegerProperty integerProperty = (BaseIntegerProperty)
              swagger20Format
                .map(Swagger20NumericFormat::integerSupplier)
                .orElse(IntegerProperty::new)
                .get();

            integerProperty.setType("integer");
            integerProperty.setFormat(swagger20Format.map(Swagger20NumericFormat::getSwaggerName).orElse(null));

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(integerProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, integerProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);

            // Cast to the data type
            final IntegerDataType integerDataType = (IntegerDataType) targetDataType;

            // Get the format
            final Optional<Swagger20NumericFormat> swagger20Format = Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(integerDataType.format));

            // Set the type
            parameter.setType("integer");

            // Set the format
            parameter.setFormat(swagger20Format.map(Swagger20NumericFormat::getSwaggerName).orElse(null));

            // Limits
            parameter.setMaximum(EvalUtils.safeEval(integerDataType, (safeType) -> new BigDecimal(safeType.maximum)));
            parameter.setMinimum(EvalUtils.safeEval(integerDataType, (safeType) -> new BigDecimal(safeType.minimum)));

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    NumberDataType(NumberDataType.class){
        private DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> dataType, Swagger20Format swaggerFormat, List<String> enumeration, String defaultValue, BigDecimal maximum, BigDecimal minimum) {
            // The default is parsed as a double before it becomes a BigDecimal, so it carries
            // double precision. "0.1" gives 0.1 through BigDecimal.valueOf, but digits beyond
            // double precision are lost, and a default that cannot be parsed becomes null.
            BigDecimal castDefaultValue = EvalUtils.safeEval(defaultValue, (value) -> BigDecimal.valueOf(Double.parseDouble(value)),null);
            return ((NumberDataType) dataType)
              .format(Swagger20Rwadef30Mappers.SWAGGER_2_TO_RWADEF_3_NUMBER_FORMATS.get(swaggerFormat))
              .maximum(maximum)
              .minimum(minimum)
              .defaultValue(castDefaultValue)
              .enumeration(Optional.ofNullable(enumeration)
                .map(safeEnumeration -> safeEnumeration.stream()
                  .map(input -> EvalUtils.safeEval(input, Double::parseDouble, null))
                  .filter(Objects::nonNull)
                  .map(BigDecimal::valueOf)
                  .collect(Collectors.toList()))
                .orElse(null))
              ;
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            ModelImpl modelImpl = (ModelImpl) model;
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, modelImpl.getEnum(), EvalUtils.safeToString(modelImpl.getDefaultValue()), null, null), model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            AbstractSerializableParameter parameterImpl = (AbstractSerializableParameter) parameter;
            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, parameter.getEnum(), EvalUtils.safeToString(parameterImpl.getDefaultValue()), parameter.getMaximum(), parameter.getMinimum()), parameterImpl);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            DecimalProperty decimalProperty = (DecimalProperty) property;
            List<String> enumeration;
            String defaultValue;
            if (property instanceof DoubleProperty) {
                DoubleProperty doubleProperty = (DoubleProperty) property;
                // The double and float branches mirror the integer and long branches. Any other
                // DecimalProperty gets an empty enumeration and a null default.
                enumeration = MoreObjects.firstNonNull(doubleProperty.getEnum(), Collections.emptyList()).stream()
                  .map(Object::toString)
                  .collect(Collectors.toList());
                defaultValue = (String) Optional.ofNullable(doubleProperty.getDefault()).map(Object::toString).orElse(null);
            } else if (property instanceof FloatProperty) {
                FloatProperty floatProperty = (FloatProperty) property;
                enumeration = MoreObjects.firstNonNull(floatProperty.getEnum(), Collections.emptyList()).stream()
                  .map(Object::toString)
                  .collect(Collectors.toList());
                defaultValue = (String) Optional.ofNullable(floatProperty.getDefault()).map(Object::toString).orElse(null);
            } else {
                enumeration = Collections.emptyList();
                defaultValue = null;
            }

            return addRwadef30GenericInformation(completeDataType(converter, elementPath, dataType, swaggerFormat, enumeration,  EvalUtils.safeToString(defaultValue), decimalProperty.getMaximum(), decimalProperty.getMinimum()), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            NumberDataType numberType = (NumberDataType) userType;
            final ModelImpl model = new ModelImpl();

            model.setType("number");
            // Set the format if defined
            model.setFormat((String) Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(numberType.format))
              .map(Swagger20NumericFormat::getSwaggerName)
              .orElse(null));
            // Set max and min limit
            model.setMaximum(EvalUtils.safeEval(numberType, safeType -> safeType.maximum));
            model.setMinimum(EvalUtils.safeEval(numberType, safeType -> safeType.minimum));

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            NumberDataType numberDataType = (NumberDataType) userType;
            final Optional<Swagger20NumericFormat> swagger20Format = Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(numberDataType.format));
            // When the format has no Swagger counterpart, a FloatProperty is used as the default
            // container. The format is then left null, so the type is written as plain "number".
            final DecimalProperty decimalProperty = (DecimalProperty)
              swagger20Format
                .map(Swagger20NumericFormat::numberSupplier)
                .orElse(FloatProperty::new)
                .get();

            decimalProperty.setType("number");
            decimalProperty.setFormat(swagger20Format.map(Swagger20NumericFormat::getSwaggerName).orElse(null));
            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(decimalProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, decimalProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);
            // Cast to the data type
            final NumberDataType numberDataType = (NumberDataType) targetDataType;
            // Get the format
            final Optional<Swagger20NumericFormat> swagger20Format = Optional.ofNullable((Swagger20NumericFormat)Swagger20Rwadef30Mappers.RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2.get(numberDataType.format));
            // Set the type
            parameter.setType("number");
            // Set the format
            parameter.setFormat(swagger20Format.map(Swagger20NumericFormat::getSwaggerName).orElse(null));
            parameter.setMinimum(numberDataType.getMinimum());
            parameter.setMaximum(numberDataType.getMaximum());

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    DateDataType(DateDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            return addRwadef30GenericInformation(((DateDataType) dataType).enumeration(((ModelImpl) model).getEnum())
              , model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            return addRwadef30GenericInformation(((DateDataType) dataType).enumeration(parameter.getEnum())
              , (AbstractSerializableParameter) parameter);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            DateProperty dateProperty = (DateProperty) property;
            return addRwadef30GenericInformation(((DateDataType) dataType).enumeration(dateProperty.getEnum()), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("string");
            // Set format
            model.setFormat(new DateProperty().getFormat());

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final DateProperty dateProperty = new DateProperty();

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(dateProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, dateProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Set the type
            parameter.setType("string");
            // Set format
            parameter.setFormat(new DateProperty().getFormat());

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    DatetimeDataType(DatetimeDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            return addRwadef30GenericInformation(((DatetimeDataType) dataType).enumeration(((ModelImpl) model).getEnum())
              , model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            return addRwadef30GenericInformation(((DatetimeDataType) dataType).enumeration(parameter.getEnum())
              , (AbstractSerializableParameter) parameter);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            DateTimeProperty dateTimeProperty = (DateTimeProperty) property;
            return addRwadef30GenericInformation(((DatetimeDataType) dataType).enumeration(dateTimeProperty.getEnum()), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("string");
            // Set format
            model.setFormat(new DateTimeProperty().getFormat());

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final DateTimeProperty dateProperty = new DateTimeProperty();

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(dateProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, dateProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Set the type
            parameter.setType("string");
            // Set format
            parameter.setFormat(new DateTimeProperty().getFormat());

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    TimeDataType(TimeDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            // Times cannot be imported from Swagger, because Swagger 2.0 has no time format to
            // identify them.
            throw new UnsupportedOperationException("TimeDataType is not supported");
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            throw new UnsupportedOperationException("TimeDataType is not supported");
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            throw new UnsupportedOperationException("TimeDataType is not supported");
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("string");

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final StringProperty stringProperty = new StringProperty();

            stringProperty.setType("string");

            TimeDataType timeDataType = (TimeDataType) userType;

            // A time is exported as a string. The matching fields are copied onto a StringDataType
            // so that the property completer sees a string type; any field not copied here is
            // lost.
            final DataType<?> equivalentStringType = new StringDataType()
              .defaultValue(timeDataType.defaultValue)
              .enumeration(timeDataType.enumeration)
              .examples(timeDataType.examples)
              .description(timeDataType.description)
              .required(timeDataType.required)
              .type(timeDataType.type);

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(stringProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, stringProperty, equivalentStringType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // TODO Split the time into several entries to enable the validation of the times used in PathParameter and other.
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);

            // Cast to the data type
            final TimeDataType stringDataType = (TimeDataType) targetDataType;

            // Set the type
            parameter.setType("string");

            // Enum
            if (!EvalUtils.isNullOrEmpty(stringDataType.enumeration)) {
                parameter.setEnum(stringDataType.enumeration);
            }

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    StringDataType(StringDataType.class){
        DataType<?> completeDataType(DataType<?> dataType, Integer maxLength, Integer minLength, String pattern, String defaultValue, List<String> enumeration){
            return ((StringDataType) dataType)
              .maxLength(EvalUtils.safeEval(maxLength, Long::valueOf))
              .minLength(EvalUtils.safeEval(minLength, Long::valueOf))
              .pattern(pattern)
              .defaultValue(defaultValue)
              .enumeration(enumeration)
              ;
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            // Models carry only the enumeration and the default here. Length and pattern are not
            // read on this path.
            return addRwadef30GenericInformation(((StringDataType) dataType)
              .enumeration(((ModelImpl) model).getEnum())
              .defaultValue(EvalUtils.safeToString(((ModelImpl) model).getDefaultValue()))
              , model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            return addRwadef30GenericInformation(
              completeDataType(dataType
                , parameter.getMaxLength()
                , parameter.getMinLength()
                , parameter.getPattern()
                , EvalUtils.safeToString(((AbstractSerializableParameter) parameter).getDefaultValue())
                , parameter.getEnum()
              ), (AbstractSerializableParameter) parameter);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            DataType<?> genericCompleted;
            if (property instanceof StringProperty) {
                StringProperty stringProperty = (StringProperty) property;
                genericCompleted = completeDataType(dataType
                  , stringProperty.getMaxLength()
                  , stringProperty.getMinLength()
                  , stringProperty.getPattern()
                  , stringProperty.getDefault()
                  , stringProperty.getEnum()
                );
            } else if (property instanceof ByteArrayProperty) {
                genericCompleted = completeDataType(dataType
                  , null
                  , null
                  , null
                  , null
                  , null
                );
            } else if (property instanceof UUIDProperty) {
                genericCompleted = completeDataType(dataType
                  , null
                  , null
                  , null
                  , null
                  , null
                );
            } else {
                // Any string-like property other than StringProperty, ByteArrayProperty or
                // UUIDProperty is rejected. The byte and UUID cases carry no length, pattern,
                // default or enum.
                throw new RuntimeException("Unknown property type " + property);
            }
            return addRwadef30GenericInformation(genericCompleted, property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("string");

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final StringProperty stringProperty = new StringProperty();

            stringProperty.setType("string");

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(stringProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, stringProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);

            // Cast to the data type
            final StringDataType stringDataType = (StringDataType) targetDataType;

            // Set the type
            parameter.setType("string");

            // Set min & maxLenght
            parameter.setMinLength(EvalUtils.safeEval(stringDataType.minLength, Long::intValue));
            parameter.setMaxLength(EvalUtils.safeEval(stringDataType.maxLength, Long::intValue));

            // Set pattern
            parameter.setPattern(stringDataType.pattern);

            // Enum
            if (!EvalUtils.isNullOrEmpty(stringDataType.enumeration)) {
                parameter.setEnum(stringDataType.enumeration);
            }

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    BooleanDataType(BooleanDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            return addRwadef30GenericInformation(dataType, model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            AbstractSerializableParameter parameterImpl = (AbstractSerializableParameter) parameter;
            return addRwadef30GenericInformation(((BooleanDataType) dataType)
              .defaultValue(
                EvalUtils.safeToBoolean(EvalUtils.safeToString(parameterImpl.getDefaultValue()))
              ), parameterImpl);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            BooleanProperty booleanProperty = (BooleanProperty) property;
            return addRwadef30GenericInformation(((BooleanDataType) dataType).defaultValue(booleanProperty.getDefault()), property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("boolean");

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final BooleanProperty booleanProperty = new BooleanProperty();

            booleanProperty.setType("boolean");

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(booleanProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, booleanProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Set the type
            parameter.setType("boolean");

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    FileDataType(FileDataType.class){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            return addRwadef30GenericInformation(dataType, model);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            return addRwadef30GenericInformation(dataType, (AbstractSerializableParameter) parameter);
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            return addRwadef30GenericInformation(dataType, property, requiredSerialisation);
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final ModelImpl model = new ModelImpl();

            model.setType("string");
            model.setFormat(new BinaryProperty().getFormat());

            // Return
            final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
            return swaggerModelType.completeSwagger20Model(converter, elementPath, model, userType);
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final BinaryProperty binaryProperty = new BinaryProperty();

            binaryProperty.setType("string");

            // Return
            final SwaggerPropertyType swaggerPropertyType = SwaggerPropertyType.propertyTypeForClass(binaryProperty.getClass());
            return swaggerPropertyType.completeSwagger20Property(converter, elementPath, binaryProperty, userType);
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // Get the DataType
            final DataType<?> targetDataType = referencedDataType.orElse(dataType);

            // Cast to the data type
            final FileDataType fileDataType = (FileDataType) targetDataType;

            // Handle part of file
            if (parameter instanceof FormParameter) {
                parameter.setType("file");
            } else {
                parameter.setType("string");
                parameter.setFormat(new BinaryProperty().getFormat());
            }

            // Set min & maxLenght
            parameter.setMinLength(EvalUtils.safeEval(fileDataType.minLength, Long::intValue));
            parameter.setMaxLength(EvalUtils.safeEval(fileDataType.maxLength, Long::intValue));

            // Normalize
            return SwaggerParameterType.completeSwagger20Parameter(converter, parameterPath, parameter, dataType, referencedDataType);
        }
    },
    ReferenceDataType(null){
        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model) {
            // This entry is only a target for references when exporting. On import a reference is
            // never resolved to it, so all import paths throw.
            throw new UnsupportedOperationException("ReferenceDataType does not exist, this enum entry only exists for RWADef 3.0 -> Swagger 2.0 conversions.");
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter) {
            throw new UnsupportedOperationException("ReferenceDataType does not exist, this enum entry only exists for RWADef 3.0 -> Swagger 2.0 conversions.");
        }

        @Override
        public DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath, Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
            throw new UnsupportedOperationException("ReferenceDataType does not exist, this enum entry only exists for RWADef 3.0 -> Swagger 2.0 conversions.");
        }

        @Override
        public Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final RefModel refModel = new RefModel();

            // Extract type name
            String simpleRef = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(userType.type);

            // Set reference
            refModel.set$ref(Swagger20ReferenceType.DefinitionReference.toSwagger20(simpleRef));

            return refModel;
        }

        @Override
        public Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath, DataType<?> userType, Map<String, DataType<?>> types) {
            final RefProperty refProperty = new RefProperty();

            // Extract type name
            String simpleRef = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(userType.type);

            // Set reference
            refProperty.set$ref(Swagger20ReferenceType.DefinitionReference.toSwagger20(simpleRef));
            // A null required is written as false, because a RefProperty has no unset state here.
            refProperty.setRequired(MoreObjects.firstNonNull(userType.required, false));

            return refProperty;
        }

        @Override
        public AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types) {
            // TODO : I think a warning should be thrown here because we lack relevant documentation
            LoggerFactory.getLogger(getClass()).error(String.format("Rwadef30Type.%s#completeSwagger20Parameter is not implemented yet.", this.name()));
            // The parameter is returned unchanged apart from the logged error, so a reference
            // parameter gets no type.
            return parameter;
        }
    }
    ;

    /**
     * This is null only for ReferenceDataType. Class identity is the lookup key in
     * dataTypeForClass.
     */
    private final Class<? extends DataType<?>> clazz;

    Rwadef30Type(Class<? extends DataType<?>> clazz){
        this.clazz = clazz;
    }

    public abstract DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                 Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractModel model);

    public abstract DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                 Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, SerializableParameter parameter);

    public abstract DataType<?> completeDataType(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                 Map<String, Model> definitions, DataType<?> dataType, Swagger20Format swaggerFormat, AbstractProperty property, RequiredSerialisation requiredSerialisation);



    public abstract Model toSwagger20Model(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                           DataType<?> userType, Map<String, DataType<?>> types);

    public abstract Property toSwagger20Property(DefinitionConverter<?, ?> converter, ElementPath elementPath,
                                                 DataType<?> userType, Map<String, DataType<?>> types);

    //region Helper Static Methods

    static DataType<?> addRwadef30GenericInformation(DataType<?> dataType, Model model) {
        return dataType
                .description(model.getDescription())
                .addExampleIfNotNull(toExampleIfNotNull(model.getExample()));
    }

    /**
     * Parameters always copy required. The property variant can suppress it.
     */
    static DataType<?> addRwadef30GenericInformation(DataType<?> dataType, AbstractSerializableParameter parameter) {
        return dataType
                .description(parameter.getDescription())
                .required(parameter.getRequired())
                .addExampleIfNotNull(toExampleIfNotNull(getParameterExample(parameter)));
    }

    /**
     * Swagger parameter has not the `example` property supported but we allow the `x-example` on the top level.
     *
     * @param parameter the concerned swagger parameter
     * @return The found example. May return null if no example is present.
     */
    private static Object getParameterExample(AbstractSerializableParameter parameter) {
        // A standard `example` takes priority over the `x-example` vendor extension. If the
        // parameter has neither, the result is null.
        return parameter.getExample() != null
            ? parameter.getExample()
            : parameter.getVendorExtensions().get("x-example");
    }

    private static Example toExampleIfNotNull(Object object) {
        // A null value gives no Example, so addExampleIfNotNull leaves the existing examples
        // untouched.
        return object == null ? null : new Example().value(object);
    }

    static DataType<?> addRwadef30GenericInformation(DataType<?> dataType, AbstractProperty property, RequiredSerialisation requiredSerialisation) {
        return dataType
                .description(property.getDescription())
                .required(requiredSerialisation == RequiredSerialisation.HIDE_REQUIRED_ATTRIBUTE ? null : property.getRequired())
                .addExampleIfNotNull(toExampleIfNotNull(property.getExample()));
    }

    private static ObjectDataType fillRwadefProperties(DefinitionConverter<?, ?> converter,
                                                       ElementPath elementPath,
                                                       Map<String, Model> definitions,
                                                       AbstractModel model,
                                                       ObjectDataType dataType) {
        // Properties are read only when the source has them. Otherwise the data type keeps its
        // current properties unchanged.
        Optional.ofNullable(model.getProperties()).ifPresent(properties -> dataType.properties(
                SwaggerPropertyType.convertSwaggerProperties(converter, elementPath, definitions, properties)));
        return dataType;
    }

    private static ObjectDataType fillRwadefProperties(DefinitionConverter<?, ?> converter,
                                                       ElementPath elementPath,
                                                       Map<String, Model> definitions,
                                                       ObjectProperty property,
                                                       ObjectDataType dataType) {
        Optional.ofNullable(property.getProperties()).ifPresent(properties -> dataType.properties(
                SwaggerPropertyType.convertSwaggerProperties(converter, elementPath, definitions, properties)));
        return dataType;
    }

    private static void fillSwaggerProperties(DefinitionConverter<?, ?> converter,
                                              ElementPath elementPath,
                                              ModelImpl model,
                                              Map<String, DataType<?>> types,
                                              ObjectDataType userType) {
        // On the model path, addProperty is used per entry, so an empty map adds nothing.
        Optional.ofNullable(userType.properties).ifPresent(properties -> properties
                .entrySet()
                .stream()
                .map(entry -> {
                    // A property with a null value is exported as a string, so a null entry never
                    // reaches dataTypeForClass.
                    final DataType<?> property = MoreObjects.firstNonNull(entry.getValue(), new StringDataType());
                    final Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(property.getClass(), property.type);
                    return new Pair<>(entry.getKey(), rwadef30Type.toSwagger20Property(converter, elementPath.resolve(entry.getKey()), property, types));
                })
                .forEach(entry -> model.addProperty(entry.getKey(), entry.getValue()))
        );
    }

    private static void fillSwaggerProperties(DefinitionConverter<?, ?> converter,
                                              ElementPath elementPath,
                                              ObjectProperty objectProperty,
                                              Map<String, DataType<?>> types,
                                              ObjectDataType userType) {
        // Properties are set only when there is at least one. An empty or null map leaves the
        // ObjectProperty's properties unset rather than present and empty. A LinkedHashMap keeps
        // the declaration order.
        if (!EvalUtils.isNullOrEmpty(userType.properties)) {
            objectProperty.setProperties(new LinkedHashMap<>());
            userType.properties
                    .entrySet()
                    .stream()
                    .map(entry -> {
                        final DataType<?> property = MoreObjects.firstNonNull(entry.getValue(), new StringDataType());
                        final Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(property.getClass(), property.type);
                        return new Pair<>(entry.getKey(), rwadef30Type.toSwagger20Property(converter, elementPath.resolve(entry.getKey()), property, types));
                    })
                    .forEach(entry -> objectProperty.property(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Resolves the enum entry for a DataType. The reference check comes first because a reference
     * type's class would otherwise match an ordinary entry; any userType that
     * Rwadef3ReferenceHelper treats as a reference yields ReferenceDataType whatever the class is.
     * Otherwise the match is by exact class identity, so a subclass of a listed DataType does not
     * match and ends in IllegalArgumentException.
     */
    public static Rwadef30Type dataTypeForClass(Class<? extends DataType> clazz, String userType) {
        // Firstly, check if it's not a JSON reference
        if (Rwadef3ReferenceHelper.isReferenceType(userType)) {
            return ReferenceDataType;
        }
        else {
            // ReferenceDataType has a null clazz, so it can never be picked by this filter; it is
            // only reached through the reference check above.
            Optional<Rwadef30Type> result = Arrays.stream(Rwadef30Type.values())
                    .filter(rwadef30Type -> rwadef30Type.clazz == clazz)
                    .findFirst();

            if (result.isPresent()) {
                return result.get();
            }
            throw new IllegalArgumentException(String.format("Unknown DataType<?> implementation %s", clazz.getName()));
        }
    }

    /**
     * This writes the parameter's type, format and constraints from the data type. When a
     * referenced type is present, most entries read their constraints from it, while still passing
     * the original data type on to normalization.
     */
    public abstract AbstractSerializableParameter<?> completeSwagger20Parameter(DefinitionConverter<?, ?> converter, ElementPath parameterPath, AbstractSerializableParameter parameter, DataType<?> dataType, Optional<DataType<?>> referencedDataType, Map<String, DataType<?>> types);
}
