/*
 * Translates data types between the RWADef 3.0 and RWADef 4 models in both directions.
 * Type-specific work goes to registered converters, looked up by the exact runtime class of the
 * source type. The mapper itself handles references, examples, media types, sections,
 * descriptions, required flags and default values. Converters receive the mapper as an argument,
 * so nested types can pass back through mapToRwadef4 or mapToRwadef3. Most problems become warning
 * messages in the returned TranslationResult. A source type with no registered converter throws
 * IllegalArgumentException instead.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes;

import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.ALL_OF_PROPERTY_OVERRIDDEN;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.ALL_OF_REFERENCE_INVALID_TYPE;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.IGNORED_TYPE_RESTRICTION;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.INVALID_DEFAULT_VALUE;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.REFERENCE_COMPONENT;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.REFERENCE_NON_DATA_TYPE;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.REFERENCE_NON_EXISTING_TYPE;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.UNSUPPORTED_COMBINING_DATA_TYPE;
import static com.obletix.definitions.rwadef4.references.ReferenceMessage.INVALID_BROKEN_REFERENCE;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.RecursivenessOption.NON_RECURSIVE;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.RecursivenessOption.RECURSIVE;

import com.obletix.common.validation.ValidationMessage.Type;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef3rwadef4translation.datatypes.converters.DataTypeConverter;
import com.obletix.definitions.rwadef3rwadef4translation.mappers.ExampleMapper;
import com.obletix.definitions.rwadef3rwadef4translation.references.MappedReference;
import com.obletix.definitions.rwadef3rwadef4translation.references.ReferenceMapper;
import com.obletix.definitions.rwadef3rwadef4translation.references.Rwadef3References;
import com.obletix.definitions.rwadef3rwadef4translation.utils.JsonReferenceUtils;
import com.obletix.definitions.rwadef3rwadef4translation.utils.RWADef3FunctionalPath;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.technical.ComposedDataType;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.Restrictions;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.jodah.typetools.TypeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts RWADef 3.0 data type from RWADef 4 ones and back.
 * <p>
 * {@link DataTypeConverter converters} should be registered, typically with a dedicated
 * {@link Builder#register(DataTypeConverter) method}.
 */
public class DataTypeMapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataTypeMapper.class);

  /**
   * Root that RWADef 3.0 section names are resolved against to build the section JSON reference
   * registered in mapToRwadef4.
   */
  private static final NonUrlEncodedJsonReference RWADEF3_SECTION_JSON_REFERENCE_ROOT = new NonUrlEncodedJsonReference("sections");

  /**
   * Path segment used, together with the entry index, to locate a single allOf reference in
   * warning messages.
   */
  private final static String ALL_OF_ATTRIBUTE_FUNCTIONAL_NAME = "allOf";

  /**
   * Path segment appended to a data type's functional path when warnings concern its properties.
   */
  public static final String DATA_TYPE_PROPERTIES_ATTRIBUTE = "properties";

  /**
   * Keyed by the RWADef 3.0 class a converter accepts. Lookup uses getClass(), so a subclass does
   * not match its parent's converter.
   */
  private final Map<Class<?>, DataTypeConverter<?, ?>> rwadef3ConvertersMapping = new HashMap<>();

  /**
   * Keyed by the RWADef 4 class a converter accepts. Lookup uses the same exact-class matching as
   * the RWADef 3.0 map.
   */
  private final Map<Class<?>, DataTypeConverter<?, ?>> rwadef4ConvertersMapping = new HashMap<>();

  private final ExampleMapper exampleMapper;

  private final DataTypeReferenceMapper dataTypeReferenceMapper;

  private final ReferenceMapper referenceMapper;

  private DataTypeMapper(List<DataTypeConverter<?, ?>> converters, //
      ExampleMapper exampleMapper, DataTypeReferenceMapper dataTypeReferenceMapper, ReferenceMapper referenceMapper) {
    // Both lookup maps are filled once, here. Converters registered on the Builder after build()
    // therefore have no effect on this instance.
    converters.forEach(converter -> {
      // Reads the generic arguments the converter class binds for DataTypeConverter: index 0 is
      // the RWADef 3.0 type, index 1 the RWADef 4 type. Two converters binding the same class
      // leave only the later one in that map.
      Class<?>[] typeArguments = TypeResolver.resolveRawArguments(DataTypeConverter.class, converter.getClass());
      rwadef3ConvertersMapping.put(typeArguments[0], converter);
      rwadef4ConvertersMapping.put(typeArguments[1], converter);
    });
    this.exampleMapper = exampleMapper;
    this.dataTypeReferenceMapper = dataTypeReferenceMapper;
    this.referenceMapper = referenceMapper;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Converts a RWADef 3.0 data type into a Rwadef4 one.
   * 
   * @param dataTypeFunctionalPath a functional path to the data type to be converted.
   * @param definition the RWADef 3.0 root {@link Definition}.
   * @param name the name of the data type.
   * @param rwadef3DataType the data type element to convert.
   * @return the resulting (and compatible) {@link com.obletix.definitions.rwadef4.types.DataType};
   *         as well as the possible {@link ConversionMessage messages} if the algorithm encountered any
   *         problems.
   */
  @SuppressWarnings("unchecked")
  public <S extends DataType, T extends com.obletix.definitions.rwadef4.types.DataType> TranslationResult<T> mapToRwadef4(
      ElementPath dataTypeFunctionalPath, Definition definition, String name, S rwadef3DataType) {

    final TranslationResult<T> dataTypeTranslation;
    // References are checked first, so they never reach the converter map, even if a converter is
    // registered for their class.
    if (rwadef3DataType.isReference()) {
      dataTypeTranslation = (TranslationResult<T>) convertReferenceToRwadef4(rwadef3DataType);
    } else {

      // Retrieves and invokes the converter
      DataTypeConverter<S, T> dataTypeConverter = (DataTypeConverter<S, T>) rwadef3ConvertersMapping.get(rwadef3DataType.getClass());
      // Every non-reference type needs a converter registered for its exact class. Otherwise
      // conversion stops with an exception rather than a warning.
      if (dataTypeConverter == null) {
        throw new IllegalArgumentException("Unknown RWADef 3 DataType : '" + rwadef3DataType.type + "'");
      }
      // The converter gets this mapper so it can convert nested data types recursively.
      dataTypeTranslation = dataTypeConverter.convertFromRwadef30ToRwadef4(dataTypeFunctionalPath, definition, this, rwadef3DataType);
    }

    // Adds the remaining information:
    T specificRwadef4Datatype = dataTypeTranslation.getResult();

    // Media types
    if (!rwadef3DataType.mediaTypes.isEmpty()) {
      // An empty RWADef 3.0 media type list leaves whatever the converter set.
      specificRwadef4Datatype.mediaTypes = rwadef3DataType.mediaTypes;
    }

    // For description and required, a non-null RWADef 3.0 value wins; null keeps the converter's
    // value. For example, a null description with a converter description of "id" keeps "id".
    // Unlike the guarded assignment above, mediaTypes is set from the source unconditionally here.
    T rwadef4Datatype = (T) specificRwadef4Datatype.name(name)
        .description(Optional.ofNullable(rwadef3DataType.description).orElse(specificRwadef4Datatype.description))
        .required(Optional.ofNullable(rwadef3DataType.required).orElse(specificRwadef4Datatype.required)) // TODO register message warning if the two values differs
        .mediaTypes(rwadef3DataType.mediaTypes);

    // Section
    if (rwadef3DataType.section != null) {
      // The section is not stored as a value on the RWADef 4 type. It is registered with the
      // reference mapper as a string reference on the "section" attribute.
      final String sectionReference = Rwadef3References.newSectionReference(rwadef3DataType.section);
      referenceMapper.registerRwadef3StringReference(rwadef4Datatype, "section", sectionReference);
    }

    // Default value
    try {
      // Setting the default value can fail with ClassCastException when its runtime type does not
      // suit the target type. The failure becomes a warning, and conversion goes on without the
      // default.
      rwadef4Datatype.defaultValue(Optional.ofNullable(rwadef3DataType.defaultValue).orElse(specificRwadef4Datatype.defaultValue));
    } catch (ClassCastException e) {
      // The warning path is built from "types" and the data type name, not from
      // dataTypeFunctionalPath.
      INVALID_DEFAULT_VALUE.addMessage(dataTypeTranslation, new ElementPath("types").resolve(name), Type.warning, rwadef4Datatype.type);
    }

    // Examples
    convertExamplesToRwadef4(dataTypeFunctionalPath, rwadef4Datatype, rwadef3DataType.examples);

    // Section
    if (rwadef3DataType.section != null) {
      // Builds the section reference by resolving the section name under the "sections" root.
      final String rwadef3SectionJsonReference = RWADEF3_SECTION_JSON_REFERENCE_ROOT.resolve(rwadef3DataType.section).toString();
      referenceMapper.registerRwadef3StringReference(rwadef4Datatype, "section", rwadef3SectionJsonReference);
    }

    // The returned messages are the converter's messages plus any default-value warning added
    // above.
    return TranslationResult.of(rwadef4Datatype, dataTypeTranslation.getMessages());
  }

  /**
   * Each example gets a functional path built from the examples segment and its position, such as
   * index 2 for the third example. An example whose conversion yields an empty Optional is skipped
   * without a message.
   */
  private void convertExamplesToRwadef4(ElementPath dataTypeFunctionalPath,
      com.obletix.definitions.rwadef4.types.DataType<?> rwadef4DataType, List<Example> rwadef3Examples) {
    for (int i = 0; i < rwadef3Examples.size(); i++) {
      ElementPath exampleFunctionalPath = dataTypeFunctionalPath.resolve(RWADef3FunctionalPath.EXAMPLES, i);
      exampleMapper.convertFromRwadef30ToRwadef4(exampleFunctionalPath, rwadef3Examples.get(i)).ifPresent(rwadef4DataType::attachExample);
    }
  }

  /**
   * RWADef 3.0 references are converted entirely by the data type reference mapper; no converter
   * is involved.
   */
  private TranslationResult<com.obletix.definitions.rwadef4.types.ReferenceDataType> convertReferenceToRwadef4(DataType<?> rwadef3Reference) {
    return dataTypeReferenceMapper.convertFromRwadef30ToRwadef4(rwadef3Reference);
  }

  /**
   * Composed types (allOf and other combining types) are the ones mapToRwadef3 cannot hand to a
   * converter.
   */
  private boolean isComposedDataType(com.obletix.definitions.rwadef4.types.DataType<?> rwadef4DataType) {
    return rwadef4DataType instanceof ComposedDataType;
  }

  /**
   * Converts a RWADef 4 data type into a RWADef 3.0 one.
   * 
   * @param rwadef4Definition the RWADef 4 root definition; it is used to fetch possible
   *          reference targets.
   * @param rwadef4DataType the data type element to convert.
   * @return the resulting (and compatible) {@link DataType}; as well as the possible
   *         {@link ConversionMessage messages} if the algorithm encountered any
   *         problems.
   */
  @SuppressWarnings("unchecked")
  public <S extends DataType, T extends com.obletix.definitions.rwadef4.types.DataType> TranslationResult<S> mapToRwadef3(
      com.obletix.definitions.rwadef4.Definition rwadef4Definition, T rwadef4DataType) {
    // Chooses one of three conversion paths, then copies the common attributes. These are media
    // types, examples, restriction warnings, section, description, required and default value. The
    // section name resolved from the RWADef 4 reference wins over the converter's own value.
    final boolean isReferenceDatatype = rwadef4DataType instanceof ReferenceDataType;

    final TranslationResult<S> dataTypeTranslation;
    // Composed types are checked before references and before the converter map, because RWADef
    // 3.0 has no structure for them.
    if (isComposedDataType(rwadef4DataType)) {
      // Converts combining data types to object data type (no specification structure to handle them as is)
      dataTypeTranslation = (TranslationResult<S>) convertCombiningDatatypeToRwadef3(rwadef4Definition, rwadef4DataType);
      // Every composed type gets this warning, including allOf types whose properties were merged
      // into the object.
      UNSUPPORTED_COMBINING_DATA_TYPE.addMessage(dataTypeTranslation, rwadef4DataType.getFunctionalPath(), Type.warning, rwadef4DataType.type.toLowerCase());
    } else if (isReferenceDatatype) {
      ReferenceDataType referenceDataType = (ReferenceDataType) rwadef4DataType;
      dataTypeTranslation = (TranslationResult<S>) convertReferenceToRwadef3(rwadef4Definition, referenceDataType);
    } else {
      // Uses the registered converters:

      // Retrieves and invokes the converter
      DataTypeConverter<S, T> dataTypeConverter = (DataTypeConverter<S, T>) rwadef4ConvertersMapping.get(rwadef4DataType.getClass());
      // Like the RWADef 3.0 direction, a missing converter is an error, not a warning.
      if (dataTypeConverter == null) {
        throw new IllegalArgumentException("No converter registered for RWADef 4 data type : '" + rwadef4DataType.type + "'");
      }
      dataTypeTranslation = dataTypeConverter.convertFromRwadef4ToRwadef30(rwadef4Definition, this, rwadef4DataType);
    }

    // Adds the remaining information:
    S specificRwadef3Datatype = dataTypeTranslation.getResult();

    // Media types
    if (!rwadef4DataType.mediaTypes.isEmpty()) {
      // An empty RWADef 4 media type list leaves the converter's value.
      specificRwadef3Datatype.mediaTypes = rwadef4DataType.mediaTypes;
    }

    // Examples
    if (!rwadef4DataType.examples.isEmpty()) {
      // Examples are only replaced when the RWADef 4 type has some. Unresolvable or unconvertible
      // examples are dropped inside the helper.
      specificRwadef3Datatype.examples = convertExamplesToRwadef3(dataTypeTranslation, rwadef4Definition, rwadef4DataType.examples);
    }

    // Restrictions
    if (rwadef4DataType.restrictions != Restrictions.NONE) {
      // RWADef 3.0 cannot express restrictions, so any value other than NONE only yields a warning
      // and is otherwise lost.
      IGNORED_TYPE_RESTRICTION.addMessage(dataTypeTranslation, rwadef4DataType.getFunctionalPath(), Type.warning);
    }

    // Attribute section can be declared in two places, as both a simple string value and a json reference
    final String rwadef3SectionName = ReferenceResolver.getResolvedSectionName(dataTypeTranslation, rwadef4Definition, rwadef4DataType)
        .orElse(specificRwadef3Datatype.section);

    // Common parts:
    S rwadef3Datatype = (S) specificRwadef3Datatype
        .description(Optional.ofNullable(rwadef4DataType.description).orElse(specificRwadef3Datatype.description))
        .required(Optional.ofNullable(rwadef4DataType.required).orElse(specificRwadef3Datatype.required)) // TODO register message warning if the two values differs
        .section(rwadef3SectionName);

    // Default value
    try {
      // As in the other direction, a non-null source default wins, and a ClassCastException
      // becomes a warning instead of failing the conversion.
      rwadef3Datatype.defaultValue(Optional.ofNullable(rwadef4DataType.defaultValue).orElse(specificRwadef3Datatype.defaultValue));
    } catch (ClassCastException e) {
      // This warning uses the RWADef 4 functional path and reports the resulting RWADef 3.0 type.
      INVALID_DEFAULT_VALUE.addMessage(dataTypeTranslation, rwadef4DataType.getFunctionalPath(), Type.warning, rwadef3Datatype.type);
    }

    return TranslationResult.of(rwadef3Datatype, dataTypeTranslation.getMessages());
  }

  /**
   * Resolves each example or example reference against the definition, then converts it. Entries
   * whose resolution or conversion returns empty are dropped. Resolution messages go into
   * dataTypeTranslation, and the list follows the map's value iteration order.
   */
  private <S> List<Example> convertExamplesToRwadef3(TranslationResult<S> dataTypeTranslation, com.obletix.definitions.rwadef4.Definition rwadef4Definition,
      Map<UUID, ExampleOrReference> rwadef4Examples) {
    return rwadef4Examples.values()
        .stream()
        .map(exampleOrReference -> ReferenceResolver.resolveExampleOrReference(dataTypeTranslation, rwadef4Definition, exampleOrReference))
        .flatMap(StreamUtils::optionalAsStream)
        .map(exampleMapper::convertFromRwadef4ToRwadef30)
        .flatMap(StreamUtils::optionalAsStream)
        .collect(Collectors.toList());
  }

  /**
   * Turns a composed type into an RWADef 3.0 object. Only allOf types get content, from the merged
   * properties of their references and their own properties. Any other composed type becomes an
   * empty object without messages here; the caller adds the unsupported-type warning.
   */
  @SuppressWarnings("unchecked")
  private TranslationResult<DataType<?>> convertCombiningDatatypeToRwadef3(com.obletix.definitions.rwadef4.Definition rwadef4Definition,
      com.obletix.definitions.rwadef4.types.DataType<?> rwadef4CombiningDatatype) {
    boolean isAllOf = rwadef4CombiningDatatype instanceof com.obletix.definitions.rwadef4.types.AllofDataType;
    if (!isAllOf) {
      // Fallback to empty object
      return TranslationResult.of(new ObjectDataType(), new ArrayList<>());
    }

    // The cast is safe because isAllOf was checked against the same AllofDataType class just
    // above.
    final TranslationResult<Map<String, DataType<?>>> allOfPropertiesConversionResult = convertAndMergeAllOfDataTypeProperties(rwadef4Definition, (AllofDataType) rwadef4CombiningDatatype);

    return TranslationResult.of(new ObjectDataType().properties(allOfPropertiesConversionResult.getResult()), allOfPropertiesConversionResult.getMessages());
  }

  /**
   * Flattens an allOf type into one property map. Referenced types are merged first, in list
   * order, then the type's own properties. A later entry with the same name replaces an earlier
   * one, so own properties override inherited ones.
   */
  private TranslationResult<Map<String, DataType<?>>> convertAndMergeAllOfDataTypeProperties(com.obletix.definitions.rwadef4.Definition rwadef4Definition,
      AllofDataType allOfDataType) {
    final TranslationResult<Map<String, DataType<?>>> translationResult = new TranslationResult<>();

    // A LinkedHashMap keeps first-insertion order. A replaced property keeps its original position
    // but takes the new value. For example, a reference giving {id, name} and an own property name
    // yields keys id, name with the own name, plus an override warning.
    final Map<String, DataType<?>> rwadef3Properties = new LinkedHashMap<>();
    // -- 1. Handles all-Of references (recursive call):
    int allOfReferenceIndex = 0;
    for (String allOfReference : allOfDataType.allOf) {
      // Builds the path of this entry, for example the allOf segment with index 1 for the second
      // reference, so warnings point at it.
      final ElementPath allOfFunctionalPath = allOfDataType.getFunctionalPath().resolve(ALL_OF_ATTRIBUTE_FUNCTIONAL_NAME, allOfReferenceIndex);
      final TranslationResult<String> allOfReferenceTranslationResult = convertAndMergeAllOfReferenceProperties(rwadef3Properties, rwadef4Definition, allOfFunctionalPath,
          allOfReference);
      translationResult.combineMessages(allOfReferenceTranslationResult);
      allOfReferenceIndex++;
    }

    // -- 2. Handles own properties:
    final ElementPath allOfPropertiesPath = allOfDataType.getFunctionalPath().resolve(DATA_TYPE_PROPERTIES_ATTRIBUTE);
    // Own properties are merged after all references, which is what lets them win on name clashes.
    allOfDataType.properties.values().forEach(dataType -> {
      final TranslationResult<DataType<?>> dataTypeTranslationResult = convertAndMergeDataType(allOfPropertiesPath, rwadef3Properties, rwadef4Definition, dataType);
      translationResult.combineMessages(dataTypeTranslationResult);
    });
    // Messages are combined as the loop goes; the map only becomes the result once both passes are
    // done.
    translationResult.setResult(rwadef3Properties);
    return translationResult;
  }

  /**
   * Merges one allOf reference's properties into rwadef3Properties, which it mutates. The
   * reference string itself is the result value, and the messages describe what went wrong.
   */
  private TranslationResult<String> convertAndMergeAllOfReferenceProperties(Map<String, DataType<?>> rwadef3Properties, com.obletix.definitions.rwadef4.Definition rwadef4Definition,
      ElementPath allOfFunctionalPath, String allOfReference) {
    final TranslationResult<String> translationResult = TranslationResult.of(allOfReference);
    // RECURSIVE resolution is used so that a reference to a reference reaches its final target
    // before the type check below.
    final Optional<MappedReference> optionalAllOfTarget = referenceMapper.resolveAndConvertRwadef4Reference(rwadef4Definition, allOfReference, RECURSIVE);
    // A broken reference contributes no properties. It is logged and reported as a warning, and
    // the remaining references are still processed.
    if (!optionalAllOfTarget.isPresent()) {
      LOGGER.error("allOf reference '{}' is broken for composed data type '{}'", allOfReference, allOfFunctionalPath);
      return translationResult.addFieldMessage(INVALID_BROKEN_REFERENCE, allOfFunctionalPath, INVALID_BROKEN_REFERENCE.getCode(), Type.warning);
    }
    final Object allOfTarget = optionalAllOfTarget.get().target;

    // Possible cases:
    if (allOfTarget instanceof com.obletix.definitions.rwadef4.types.ObjectDataType) {
      // An object target contributes each of its properties, converted through mapToRwadef3.
      // Clashes with earlier entries raise override warnings.
      final com.obletix.definitions.rwadef4.types.ObjectDataType objectDataType = (com.obletix.definitions.rwadef4.types.ObjectDataType) allOfTarget;
      final ElementPath allOfPropertiesPath = allOfFunctionalPath.resolve(DATA_TYPE_PROPERTIES_ATTRIBUTE);

      // Each property conversion mutates the shared map; reduce only gathers the messages,
      // starting from an empty result.
      TranslationResult<DataType<?>> propertiesMergingResult = objectDataType.properties.values()
          .stream()
          .map(dataType -> convertAndMergeDataType(allOfPropertiesPath, rwadef3Properties, rwadef4Definition, dataType))
          .reduce(TranslationResult.empty(), TranslationResult::combineMessages);
      return translationResult.combineMessages(propertiesMergingResult);
    } else if (allOfTarget instanceof com.obletix.definitions.rwadef4.types.AllofDataType) {
      // An allOf target is flattened by a recursive call, so nested allOf chains merge into one
      // level.
      final com.obletix.definitions.rwadef4.types.AllofDataType allOfTargetDataType = (com.obletix.definitions.rwadef4.types.AllofDataType) allOfTarget;

      // The transitive translation
      final Map<String, DataType<?>> transitiveProperties = convertAndMergeAllOfDataTypeProperties(rwadef4Definition, allOfTargetDataType).getResult();
      // putAll replaces same-named entries directly and bypasses convertAndMergeDataType's
      // override check.
      rwadef3Properties.putAll(transitiveProperties);
    } else {
      // Type fallback
      final boolean isTargetCombiningDataType = allOfTarget instanceof com.obletix.definitions.rwadef4.types.DataType<?>
          && isComposedDataType((com.obletix.definitions.rwadef4.types.DataType<?>) allOfTarget);
      // A target that is a composed type other than allOf or object contributes nothing and raises
      // no warning. Anything else, including non-data-type targets, gets an invalid-type warning.
      if (!isTargetCombiningDataType) {
        return translationResult.addFieldMessage(ALL_OF_REFERENCE_INVALID_TYPE, allOfFunctionalPath, ALL_OF_REFERENCE_INVALID_TYPE.getCode(), Type.warning);
      }
    }
    return translationResult;
  }

  /**
   * Converts one RWADef 4 property with the full mapToRwadef3 path, then stores it under its name.
   * That name is the key both for the clash check and for the map.
   */
  private TranslationResult<DataType<?>> convertAndMergeDataType(ElementPath allOfPropertiesFunctionalPath, final Map<String, DataType<?>> rwadef3Properties,
      com.obletix.definitions.rwadef4.Definition rwadef4Definition, com.obletix.definitions.rwadef4.types.DataType<?> rwadef4DataType) {
    final TranslationResult<DataType<?>> dataTypeTranslationResult = mapToRwadef3(rwadef4Definition, rwadef4DataType);
    // The check runs before put, so it sees entries from earlier references or properties. The
    // warning goes on this property's own result.
    if (rwadef3Properties.containsKey(rwadef4DataType.name)) {
      ALL_OF_PROPERTY_OVERRIDDEN.addMessage(dataTypeTranslationResult, allOfPropertiesFunctionalPath, Type.warning, rwadef4DataType.name);
    }
    // Always stores the result, replacing any earlier property with the same name.
    rwadef3Properties.put(rwadef4DataType.name, dataTypeTranslationResult.getResult());
    return dataTypeTranslationResult;
  }

  private TranslationResult<DataType<?>> convertReferenceToRwadef3(com.obletix.definitions.rwadef4.Definition rwadef4Definition, ReferenceDataType rwadef4ReferenceDatatype) {
    // References to components are resolved and converted inline; other references are handled
    // by the data type reference mapper

    final boolean isReferenceToComponent = JsonReferenceUtils.isReferenceToComponent(rwadef4ReferenceDatatype.type);

    // RWADef 3.0 gets a copy of the component's type in place of the reference, so each use of the
    // component is converted again.
    if (isReferenceToComponent) {
      // Fetch its definition:
      final Optional<MappedReference> targetComponentObject = referenceMapper.resolveAndConvertRwadef4Reference(rwadef4Definition, rwadef4ReferenceDatatype, NON_RECURSIVE);

      if (targetComponentObject.isPresent()) {
        // Target is a DataType
        if (targetComponentObject.get().target instanceof com.obletix.definitions.rwadef4.types.DataType<?>) {
          final com.obletix.definitions.rwadef4.types.DataType<?> rwadef4DataType = (com.obletix.definitions.rwadef4.types.DataType<?>) targetComponentObject.get().target;
          // The target goes through the full mapToRwadef3 path, so a target that is itself a
          // reference or composed type is handled as such.
          final TranslationResult<DataType<?>> result = mapToRwadef3(rwadef4Definition, rwadef4DataType);
          // The inlining warning is attached at the reference's path, not the target's.
          REFERENCE_COMPONENT.addMessage(result, rwadef4ReferenceDatatype.getFunctionalPath(), Type.warning);
          return result;
        } else {
          LOGGER.error("Data type reference '{}' is invalid, it references something which is not a data type", rwadef4ReferenceDatatype.type);
          // A target that is not a data type is replaced by an empty object carrying a warning, so
          // callers still get a usable type.
          return newDataTypeWarning(REFERENCE_NON_DATA_TYPE, rwadef4ReferenceDatatype);
        }
      } else {
        LOGGER.error("Data type reference '{}' is broken", rwadef4ReferenceDatatype.type);
        // A reference that resolves to nothing is handled the same way, with a different message.
        return newDataTypeWarning(REFERENCE_NON_EXISTING_TYPE, rwadef4ReferenceDatatype);
      }
    } else {
      // Otherwise handled as a simple reference
      return dataTypeReferenceMapper.convertFromRwadef4ToRwadef30(rwadef4Definition, rwadef4ReferenceDatatype);
    }
  }

  /**
   * Builds the placeholder returned for unusable references: an empty ObjectDataType whose result
   * holds one warning at the given type's path.
   */
  private TranslationResult<DataType<?>> newDataTypeWarning(ConversionMessage message, com.obletix.definitions.rwadef4.types.DataType dataType) {
    final TranslationResult<DataType<?>> result = TranslationResult.of(new ObjectDataType());
    message.addMessage(result, dataType.getFunctionalPath(), Type.warning);
    return result;
  }

  /**
   * Collects the converters and the three collaborators. build() refuses to create a mapper while
   * any collaborator is missing.
   */
  public static class Builder {

    /**
     * Registration order decides which converter wins when two bind the same class: the later one
     * replaces the earlier.
     */
    private final List<DataTypeConverter<?, ?>> converters = new ArrayList<>();

    private ExampleMapper exampleMapper;

    private DataTypeReferenceMapper dataTypeReferenceMapper;

    private ReferenceMapper referenceMapper;

    public Builder exampleMapper(ExampleMapper exampleMapper) {
      this.exampleMapper = exampleMapper;
      return this;
    }

    public Builder dataTypeReferenceMapper(DataTypeReferenceMapper dataTypeReferenceMapper) {
      this.dataTypeReferenceMapper = dataTypeReferenceMapper;
      return this;
    }

    public Builder referenceMapper(ReferenceMapper referenceMapper) {
      this.referenceMapper = referenceMapper;
      return this;
    }

    /**
     * The converter's bound generic types, not these method type parameters, decide where it is
     * registered.
     */
    public <S extends DataType<?>, T extends com.obletix.definitions.rwadef4.types.DataType<?>> Builder register(DataTypeConverter<S, T> dataTypeConverter) {
      converters.add(dataTypeConverter);
      return this;
    }

    /**
     * Converters are optional here. Without one for a type, the conversion methods fail only when
     * that type is met.
     */
    public DataTypeMapper build() {
      Objects.requireNonNull(exampleMapper, "An ExampleMapper must be provided (exampleMapper == null)");
      Objects.requireNonNull(dataTypeReferenceMapper, "An DataTypeReferenceMapper must be provided (dataTypeReferenceMapper == null)");
      Objects.requireNonNull(referenceMapper, "An ReferenceMapper must be provided (referenceMapper == null)");
      return new DataTypeMapper(converters, exampleMapper, dataTypeReferenceMapper, referenceMapper);
    }
  }
}
