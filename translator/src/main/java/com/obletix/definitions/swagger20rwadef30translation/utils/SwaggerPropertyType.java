/*
 * Maps each Swagger 2.0 property implementation class to a constant that converts between that
 * property and rwadef30 data types in both directions. Going to rwadef30, propertyTypeForClass
 * picks the constant by exact class. Most constants then take a shared path that builds an empty
 * data type from the Swagger type and format and hands it to an Rwadef30Type completer;
 * MapProperty and RefProperty override that path. Going to Swagger, toSwagger20Property delegates
 * to Rwadef30Type. Constants that override completeSwagger20Property copy bounds, enums and
 * defaults onto a property that already exists, then addSwagger20GenericInformation adds the
 * description, the required flag and an example. Constants without that override throw
 * UnsupportedOperationException there.
 */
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
import com.obletix.definitions.rwadef30.serializer.RequiredSerialisation;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.Pair;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import io.swagger.models.ArrayModel;
import io.swagger.models.ComposedModel;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.RefModel;
import io.swagger.models.properties.AbstractProperty;
import io.swagger.models.properties.BinaryProperty;
import io.swagger.models.properties.BooleanProperty;
import io.swagger.models.properties.DateProperty;
import io.swagger.models.properties.DateTimeProperty;
import io.swagger.models.properties.DoubleProperty;
import io.swagger.models.properties.FloatProperty;
import io.swagger.models.properties.IntegerProperty;
import io.swagger.models.properties.LongProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.properties.StringProperty;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Each constant is paired with one Swagger property class held in clazz, and no two constants
 * share a class, so the class lookup finds at most one match.
 */
public enum SwaggerPropertyType {

    IntegerProperty(io.swagger.models.properties.IntegerProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            // The casts assume the caller pairs this constant with an IntegerProperty and an
            // IntegerDataType; any other pairing throws ClassCastException.
            IntegerProperty integerProperty = (IntegerProperty) property;
            IntegerDataType integerDataType = (IntegerDataType) dataType;

            // Bounds become BigDecimal values through EvalUtils.safeEval, with the BigDecimal
            // constructor as the conversion.
            integerProperty.setMinimum(EvalUtils.safeEval(integerDataType.minimum, BigDecimal::new));
            integerProperty.setMaximum(EvalUtils.safeEval(integerDataType.maximum, BigDecimal::new));

            // The enum is set only when the data type lists values, so a null or empty enumeration
            // leaves the property's enum as it was.
            if (!EvalUtils.isNullOrEmpty(integerDataType.enumeration)) {
                integerProperty.setEnum(
                        EvalUtils.safeEval(integerDataType.enumeration,
                                enumeration -> enumeration
                                        .stream()
                                        .map(BigInteger::intValue)
                                        .collect(Collectors.toList()))
                );
            }

            // The whole data type is passed to safeEval, and the lambda reads defaultValue itself
            // and narrows it with intValue.
            Integer defaultValue = EvalUtils.safeEval(integerDataType, type -> ((IntegerDataType) type).defaultValue.intValue());
            integerProperty.setDefault(defaultValue);
            // Returns the same property instance, which now also carries the description, the
            // required flag and the first example.
            return addSwagger20GenericInformation(definitionConverter, elementPath, integerProperty, dataType);
        }
    },

    /**
     * No override, so completing a Swagger property from this constant throws
     * UnsupportedOperationException, while conversion to rwadef30 takes the shared static path.
     */
    BaseIntegerProperty(io.swagger.models.properties.BaseIntegerProperty.class),

    LongProperty(io.swagger.models.properties.LongProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            LongProperty longProperty = (LongProperty) property;
            IntegerDataType integerDataType = (IntegerDataType) dataType;

            // Same steps as IntegerProperty, but each BigInteger is narrowed with longValue, which
            // keeps its low 64 bits.
            longProperty.setMinimum(EvalUtils.safeEval(integerDataType.minimum, BigDecimal::new));
            longProperty.setMaximum(EvalUtils.safeEval(integerDataType.maximum, BigDecimal::new));

            if (!EvalUtils.isNullOrEmpty(integerDataType.enumeration)) {
                longProperty.setEnum(
                        EvalUtils.safeEval(integerDataType.enumeration,
                                enumeration -> enumeration
                                        .stream()
                                        .map(BigInteger::longValue)
                                        .collect(Collectors.toList()))
                );
            }

            // The default is narrowed with longValue in the same way as the enum values.
            Long defaultValue = EvalUtils.safeEval(integerDataType, type -> ((IntegerDataType) type).defaultValue.longValue());
            longProperty.setDefault(defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, longProperty, dataType);
        }
    },

    DoubleProperty(io.swagger.models.properties.DoubleProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            DoubleProperty doubleProperty = (DoubleProperty) property;
            // NumberDataType supplies the bounds, enumeration and default for both DoubleProperty
            // and FloatProperty.
            NumberDataType doubleDataType = (NumberDataType) dataType;

            doubleProperty.setMinimum(Optional.ofNullable(doubleDataType.minimum).orElse(null));
            doubleProperty.setMaximum(Optional.ofNullable(doubleDataType.maximum).orElse(null));

            if (!EvalUtils.isNullOrEmpty(doubleDataType.enumeration)) {
                doubleProperty.setEnum(
                        EvalUtils.safeEval(doubleDataType.enumeration,
                                enumeration -> enumeration
                                        .stream()
                                        .map(BigDecimal::doubleValue)
                                        .collect(Collectors.toList()))
                );
            }

            // The default is rounded to a double in the same way as the enum values.
            Double defaultValue = EvalUtils.safeEval(doubleDataType, type -> ((NumberDataType) type).defaultValue.doubleValue());
            doubleProperty.setDefault(defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, doubleProperty, dataType);
        }
    },

    DecimalProperty(io.swagger.models.properties.DecimalProperty.class),

    FloatProperty(io.swagger.models.properties.FloatProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            FloatProperty floatProperty = (FloatProperty) property;
            // Reads the same NumberDataType fields as DoubleProperty but rounds them to float.
            NumberDataType floatDataType = (NumberDataType) dataType;

            floatProperty.setMinimum(Optional.ofNullable(floatDataType.minimum).orElse(null));
            floatProperty.setMaximum(Optional.ofNullable(floatDataType.maximum).orElse(null));

            if (!EvalUtils.isNullOrEmpty(floatDataType.enumeration)) {
                floatProperty.setEnum(
                        EvalUtils.safeEval(floatDataType.enumeration,
                                enumeration -> enumeration
                                        .stream()
                                        .map(BigDecimal::floatValue)
                                        .collect(Collectors.toList()))
                );
            }

            Float defaultValue = EvalUtils.safeEval(floatDataType, type -> ((NumberDataType) type).defaultValue.floatValue());
            floatProperty.setDefault(defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, floatProperty, dataType);
        }
    },

    BinaryProperty(io.swagger.models.properties.BinaryProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            BinaryProperty binaryProperty = (BinaryProperty) property;

            // The file type supplies only lengths here; it has no enum or default to copy.
            FileDataType fileDataType = (FileDataType) dataType;

            // Lengths are narrowed from Long with intValue.
            binaryProperty.setMinLength(EvalUtils.safeEval(fileDataType.minLength, Long::intValue));
            binaryProperty.setMaxLength(EvalUtils.safeEval(fileDataType.maxLength, Long::intValue));

            // Passes the original property reference, which is the same object as binaryProperty.
            return addSwagger20GenericInformation(definitionConverter, elementPath, property, dataType);
        }
    },

    StringProperty(io.swagger.models.properties.StringProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            StringProperty stringProperty = (StringProperty) property;

            StringDataType stringDataType = (StringDataType) dataType;

            // String lengths are narrowed from Long with intValue, as for files.
            stringProperty.setMinLength(EvalUtils.safeEval(stringDataType.minLength, Long::intValue));
            stringProperty.setMaxLength(EvalUtils.safeEval(stringDataType.maxLength, Long::intValue));

            // Pattern and default are copied with no conversion, and a null value is set as null.
            stringProperty.setPattern(stringDataType.pattern);

            if (!EvalUtils.isNullOrEmpty(stringDataType.enumeration)) {
                stringProperty.setEnum(stringDataType.enumeration);
            }

            stringProperty.setDefault(stringDataType.defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, stringProperty, dataType);
        }
    },

    /**
     * PasswordProperty, EmailProperty, UUIDProperty and ByteArrayProperty have no overrides, so
     * only the shared rwadef30 conversion applies to them.
     */
    PasswordProperty(io.swagger.models.properties.PasswordProperty.class),

    EmailProperty(io.swagger.models.properties.EmailProperty.class),

    UUIDProperty(io.swagger.models.properties.UUIDProperty.class),

    ByteArrayProperty(io.swagger.models.properties.ByteArrayProperty.class),

    DateProperty(io.swagger.models.properties.DateProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            DateProperty dateProperty = (DateProperty) property;

            // Date and date-time types carry only an enum and a default here, with no lengths or
            // bounds.
            DateDataType dateDataType = (DateDataType) dataType;

            if (!EvalUtils.isNullOrEmpty(dateDataType.enumeration)) {
                dateProperty.setEnum(dateDataType.enumeration);
            }

            dateProperty.setDefault(dateDataType.defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, dateProperty, dataType);
        }
    },

    DateTimeProperty(io.swagger.models.properties.DateTimeProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            DateTimeProperty dateTimeProperty = (DateTimeProperty) property;

            DatetimeDataType datetimeDataType = (DatetimeDataType) dataType;

            if (!EvalUtils.isNullOrEmpty(datetimeDataType.enumeration)) {
                dateTimeProperty.setEnum(datetimeDataType.enumeration);
            }

            dateTimeProperty.setDefault(datetimeDataType.defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, dateTimeProperty, dataType);
        }
    },

    BooleanProperty(io.swagger.models.properties.BooleanProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            // Boolean enum and default are copied as they are, under the same empty-enum rule as
            // the other types.
            BooleanProperty booleanProperty = (BooleanProperty) property;

            BooleanDataType booleanDataType = (BooleanDataType) dataType;

            if (!EvalUtils.isNullOrEmpty(booleanDataType.enumeration)) {
                booleanProperty.setEnum(booleanDataType.enumeration);
            }

            booleanProperty.setDefault(booleanDataType.defaultValue);
            return addSwagger20GenericInformation(definitionConverter, elementPath, booleanProperty, dataType);
        }
    },

    ArrayProperty(io.swagger.models.properties.ArrayProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            // Only generic information is added; nothing array-specific, such as items, is set
            // here.
            return addSwagger20GenericInformation(definitionConverter, elementPath, property, dataType);
        }
    },

    ObjectProperty(io.swagger.models.properties.ObjectProperty.class) {
        @Override
        public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Property property, DataType<?> dataType) {
            // Only generic information is added; no object properties are set here.
            return addSwagger20GenericInformation(definitionConverter, elementPath, property, dataType);
        }
    },

    /**
     * MapProperty is converted to an ObjectDataType carrying only the generic information.
     */
    MapProperty(io.swagger.models.properties.MapProperty.class) {
        // Skips the type and format mapping of the shared path and always yields an object type,
        // whatever the map's value property is.
        @Override
        public DataType<?> toRwadef30Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Map<String, Model> definitions, Property property, RequiredSerialisation requiredSerialisation) {
            return Rwadef30Type.addRwadef30GenericInformation(new ObjectDataType(), (AbstractProperty) property, requiredSerialisation);
        }
    },

    RefProperty(io.swagger.models.properties.RefProperty.class) {
        // Resolves the referenced model and returns a data type whose type field names that model
        // under types. A reference that cannot be resolved becomes a plain string type and adds a
        // warning.
        @Override
        public DataType<?> toRwadef30Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Map<String, Model> definitions, Property property, RequiredSerialisation requiredSerialisation) {
            RefProperty refProperty = (RefProperty) property;

            final String targetModelName;
            try {
                // A reference that cannot be parsed raises InvalidReferenceException, which is
                // handled below.
                targetModelName = Swagger20ReferenceUtils.getTargetModelName(refProperty);
            } catch (InvalidReferenceException e) {
                // We only want to add a message to the converter, otherwise we have nothing else to do here...
                Swagger20ToRwadef30ConversionMessage.MALFORMED_TYPE_REFERENCE.addMessage(definitionConverter, elementPath, ValidationMessage.Type.warning, refProperty.get$ref());
                // The fallback string type carries neither a reference nor the property's required
                // flag.
                return new StringDataType();
            }

            // The lookup is by exact name in the definitions map passed in, and a name absent
            // there is reported as invalid rather than malformed.
            Model model = definitions.get(targetModelName);
            if (model == null) {
                // We only want to add a message to the converter, otherwise we have nothing else to do here...
                Swagger20ToRwadef30ConversionMessage.INVALID_TYPE_REFERENCE.addMessage(definitionConverter, elementPath, ValidationMessage.Type.warning, targetModelName);
                return new StringDataType();
            }

            final DataType<?> dataType;
            if (model instanceof ModelImpl) {
                ModelImpl modelImpl = (ModelImpl) model;
                // For a plain model the base data type comes from the model's own type and format,
                // with "object" as the third argument where the shared property path uses
                // "string".
                Swagger20Format swaggerFormat = Swagger20Format.getSwaggerFormatByName(modelImpl.getFormat());
                dataType = SwaggerTypeMapper.toEmptyRwadef30DataType(modelImpl.getType(), swaggerFormat, "object");
            } else if (model instanceof RefModel) {
                // A model that is itself a reference is delegated to SwaggerModelType.RefModel,
                // which receives the same definitions map.
                dataType = SwaggerModelType.RefModel.toRwadef30DataType(definitionConverter, elementPath, definitions, model);
            } else if (model instanceof ArrayModel) {
                dataType = new ArrayDataType();
            } else if (model instanceof ComposedModel) {
                dataType = new ObjectDataType();
            } else {
                // Any other Model subclass fails the whole conversion with
                // IllegalArgumentException instead of adding a warning.
                throw new IllegalArgumentException(String.format("Unsupported model type: %s (elementPath: %s)", model.getClass().getCanonicalName(), elementPath));
            }

            // The target name is resolved against a "types" reference, so for a model named Pet
            // the type points at Pet under types.
            String rwadef3TypeReference = new NonUrlEncodedJsonReference("types").resolve(targetModelName).toString();

            // We need to attach the 'required' attribute since it was on RefProperty!
            return dataType
                    .type(rwadef3TypeReference)
                    .required(refProperty.getRequired());
        }
    },

    /**
     * Has no overrides, so only the shared rwadef30 conversion applies.
     */
    FileProperty(io.swagger.models.properties.FileProperty.class);

    /**
     * Compared by identity in propertyTypeForClass, so only the exact class matches, not a
     * subclass of it.
     */
    private final Class<? extends Property> clazz;

    SwaggerPropertyType(Class<? extends Property> clazz) {
        this.clazz = clazz;
    }

    public DataType<?> toRwadef30Property(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath,
                                          Map<String, Model> definitions,
                                          Property property,
                                          RequiredSerialisation requiredSerialisation) {
       // The cast makes Java pick the static overload that takes AbstractProperty; without it the
       // call would resolve to this same method and recurse without end. A property that is not an
       // AbstractProperty throws ClassCastException here.
       return toRwadef30Property(definitionConverter, elementPath, definitions, (AbstractProperty)property, requiredSerialisation);
    }

    public static DataType<?> toRwadef30Property(DefinitionConverter<?, ?> definitionConverter,
                                                 ElementPath elementPath,
                                                 Map<String, Model> definitions,
                                                 AbstractProperty abstractProperty,
                                                 RequiredSerialisation requiredSerialisation) {
        // Type and format together choose the empty data type, and "string" is passed as the third
        // argument.
        Swagger20Format swaggerFormat = Swagger20Format.getSwaggerFormatByName(abstractProperty.getFormat());
        DataType<?> result = SwaggerTypeMapper.toEmptyRwadef30DataType(abstractProperty.getType(), swaggerFormat, "string");
        // The completer is chosen from the empty result's class and type field; it then fills the
        // result from the Swagger property, and the completed value replaces result.
        Rwadef30Type rwadef30TypeCompleter = Rwadef30Type.dataTypeForClass(result.getClass(), result.type);

        result = rwadef30TypeCompleter.completeDataType(definitionConverter, elementPath, definitions, result, swaggerFormat, abstractProperty, requiredSerialisation);
        return result;
    }

    static Map<String, DataType<?>> convertSwaggerProperties(DefinitionConverter<?, ?> definitionConverter,
                                                             ElementPath elementPath,
                                                             Map<String, Model> definitions,
                                                             Map<String, Property> properties) {
        // Keys are the property names, and every entry is converted with the same elementPath, so
        // messages raised for different properties point at the same location.
        return properties
                .entrySet()
                .stream()
                .collect(StreamUtils.toLinkedHashMap(
                        Map.Entry::getKey,
                        entry -> convertSwaggerProperty(definitionConverter, elementPath, definitions, entry.getValue())));
    }

    private static DataType<?> convertSwaggerProperty(DefinitionConverter<?, ?> definitionConverter, ElementPath elementPath, Map<String, Model> definitions, Property property) {
        // Throws IllegalArgumentException for a property class that has no constant.
        SwaggerPropertyType swaggerPropertyType = propertyTypeForClass(property.getClass());
        // Every model property is converted with SHOW_REQUIRED_ATTRIBUTE.
        return swaggerPropertyType.toRwadef30Property(definitionConverter, elementPath, definitions, property, RequiredSerialisation.SHOW_REQUIRED_ATTRIBUTE);
    }

    public static SwaggerPropertyType propertyTypeForClass(Class<? extends Property> clazz) {
        Optional<SwaggerPropertyType> result = Arrays
                .stream(SwaggerPropertyType.values())
                .filter(propertyType -> propertyType.clazz == clazz)
                .findFirst();
        if (result.isPresent()) {
            return result.get();
        } else {
            // Raised when no constant's class is identical to clazz, including for subclasses of
            // listed classes.
            throw new IllegalArgumentException(String.format("Unknown Swagger Property implementation %s", clazz.getName()));
        }
    }

    public AbstractProperty addSwagger20GenericInformation(DefinitionConverter<?, ?> definitionConverter,
                                                    ElementPath elementPath,
                                                    Property property, DataType<?> userType) {
        // Mutates and returns the given property, so callers get back the same object cast to
        // AbstractProperty.
        AbstractProperty abstractProperty = (AbstractProperty) property;
        abstractProperty.setDescription(userType.description);
        // A null required on the data type is written as false.
        abstractProperty.setRequired(MoreObjects.firstNonNull(userType.required, false));

        // Only the first example fits Swagger's single example field; for examples [1, 2, 3],
        // example 1 is set and a warning carries 1 and [2, 3].
        Pair<Optional<Example>, List<Example>> pair = EvalUtils.headAndTail(userType.examples);

        Optional<Example> head = pair.getKey();
        head.ifPresent(example -> abstractProperty.setExample(example.value));

        List<Example> tail = pair.getValue();
        if (!tail.isEmpty()) {
            // Reached only when there is more than one example; the first value is passed as a
            // string and the remaining values as a list.
            Rwadef30ToSwagger20ConversionMessage.MULTIPLE_EXAMPLES.addMessage(
                    definitionConverter, elementPath, ValidationMessage.Type.warning,
                    head.get().value.toString(),
                    tail.stream().map(example -> example.value).collect(Collectors.toList()));
        }

        return abstractProperty;
    }

    public static Property toSwagger20Property(DefinitionConverter<?, ?> definitionConverter,
                                               ElementPath elementPath,
                                               DataType<?> dataType,
                                               Map<String, DataType<?>> types) {
        // Picks the Rwadef30Type from the data type's class and its type field and lets it build
        // the property; the types map is passed through unchanged.
        Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(dataType.getClass(), dataType.type);
        return rwadef30Type.toSwagger20Property(definitionConverter, elementPath, dataType, types);
    }

    public AbstractProperty completeSwagger20Property(DefinitionConverter<?, ?> definitionConverter,
                                               ElementPath elementPath,
                                               Property property, DataType<?> dataType) {
        // The default for constants without an override; the message names the constant and the
        // element path.
        throw new UnsupportedOperationException(String.format("SwaggerPropertyType.%s#completeSwagger20Property is not implemented (elementPath: %s).", name(), elementPath));
    }


}
