/*
 * Validates and repairs a map of data types inside a translated definition, recording warnings in
 * the translation result rather than failing. newValidator returns a builder-style Validator whose
 * setters pick the messages, the forbidden classes, whether nameless types are dropped, whether
 * the map is component-level and which fallback type replaces forbidden ones; validateAndAdapt
 * then applies that configuration. The pass mutates the map in place: it removes null, nameless,
 * item-less array and broken or duplicate component-reference entries, swaps forbidden types and
 * bad references for the fallback, then recurses into object properties, array items and composite
 * members.
 */
package com.obletix.definitions.rwadef4.validation;

import com.google.common.collect.ImmutableSet;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DataTypes {
  private static final String ALL_OF_ATTRIBUTE_NAME = "allOf";
  private static final String ANY_OF_ATTRIBUTE_NAME = "anyOf";
  private static final String ONE_OF_ATTRIBUTE_NAME = "oneOf";
  private static final Set<Class<?>> VALID_COMPOSITE_REFERENCE_TARGET_TYPES = ImmutableSet.of(
      ObjectDataType.class,
      AnyofDataType.class,
      OneofDataType.class,
      AllofDataType.class
  );
  /**
   * True for a ReferenceDataType whose type string is classified as a component reference by
   * Rwadef4ReferenceHelper.
   */
  private static final Predicate<DataType<?>> IS_REFERENCE_TO_A_COMPONENT = dataType -> dataType instanceof ReferenceDataType
      && Rwadef4ReferenceHelper.isComponentReference(dataType.type);

  public static Validator newValidator(TranslationResult<Definition> translationResult, Definition definition) {
    return new Validator(translationResult, definition);
  }

  public static class Validator {
    private final TranslationResult<Definition> translationResult;
    private final Definition definition;
    /**
     * Checked with contains(getClass()), so only exact classes match and subclasses of a forbidden
     * class pass.
     */
    private final List<Class<? extends DataType>> invalidDataTypeClasses = new ArrayList<>();
    private RwaDef4ValidationMessage nullTypeMessage = RwaDef4ValidationMessage.IGNORED_NULL_DATATYPE;
    private RwaDef4ValidationMessage typeWithoutNameMessage = RwaDef4ValidationMessage.IGNORED_TYPE_WITHOUT_NAME;
    private final RwaDef4ValidationMessage invalidTypeMessage = RwaDef4ValidationMessage.INVALID_TYPE_TRANSFORMED_TO_FALLBACK_TYPE;
    private boolean removeTypesWithoutName = true;
    private boolean isComponentDataType = false;
    /**
     * Used as a template only: replacements are created through newInstance, so this instance
     * itself is never put into a map.
     */
    private DataType<?> targetDataType = new StringDataType();

    private Validator(TranslationResult<Definition> translationResult, Definition definition) {
      this.translationResult = translationResult;
      this.definition = definition;
    }

    @SafeVarargs
    public final Validator withInvalidDataTypes(Class<? extends DataType>... forbiddenDataType) {
      invalidDataTypeClasses.addAll(Arrays.asList(forbiddenDataType));
      return this;
    }

    public Validator usingNullTypeMessage(RwaDef4ValidationMessage nullTypeMessage) {
      this.nullTypeMessage = nullTypeMessage;
      return this;
    }

    public Validator usingTypeWithoutNameMessage(RwaDef4ValidationMessage typeWithoutNameMessage) {
      this.typeWithoutNameMessage = typeWithoutNameMessage;
      return this;
    }

    public Validator removeTypesWithoutName(boolean removeTypesWithoutName) {
      this.removeTypesWithoutName = removeTypesWithoutName;
      return this;
    }

    public Validator isComponentDataType(boolean isComponentDataType) {
      this.isComponentDataType = isComponentDataType;
      return this;
    }

    public Validator convertInvalidDataTypesTo(DataType<?> targetDataType) {
      this.targetDataType = targetDataType;
      return this;
    }

    /**
     * Only this top-level call uses the component flag; nested properties are always validated as
     * non-component, where a name alone suffices.
     */
    public void validateAndAdapt(UuidMap<DataType<?>> dataTypes) {
      validateAndAdapt(dataTypes, isComponentDataType);
    }

    /**
     * Null entries go first because every later predicate dereferences the data type.
     */
    private void validateAndAdapt(UuidMap<DataType<?>> dataTypes, boolean isComponentLevel) {
      // Remove null datatypes
      ValidationUtils.removeNullValuesFromMap(dataTypes, (uuid, dataType) -> {
        nullTypeMessage.addMessage(translationResult, dataTypes.getFunctionalPath(), ValidationMessage.Type.warning);
      });

      // Remove datatypes without name
      if (removeTypesWithoutName) {
        ValidationUtils.removeValuesFromMap(dataTypes, dataType -> {
          // Nameless references for query parameters, headers or path variables are kept whatever
          // the level.
          if (ReferenceDataType.isQueryParametersOrHeadersOrPathVariablesReferenceWithoutName(dataType)) {
            return false;
          } else if (isComponentLevel) {
            // At component level an entry needs both a component name and a name; missing either
            // removes it.
            return Objects.isNull(dataType.componentName) || Objects.isNull(dataType.name);
          } else {
            return Objects.isNull(dataType.name);
          }
        }, (uuid, dataType) -> {
          typeWithoutNameMessage.addMessage(translationResult, dataTypes.getFunctionalPath(), ValidationMessage.Type.warning);
        });
      }

      // Remove array datatypes without items
      ValidationUtils.removeValuesFromMap(dataTypes,
          dataType -> dataType instanceof ArrayDataType && ((ArrayDataType) dataType).items == null,
          (uuid, dataType) -> {
            // Unlike the two steps above, this warning is attached to the removed array's own
            // path, not to the map's path.
            RwaDef4ValidationMessage.IGNORED_NULL_DATATYPE.addMessage(translationResult, dataType.getFunctionalPath(), ValidationMessage.Type.warning);
          }
      );

      // Remove broken/duplicated component reference types
      validateAndCleanupComponentReferences(dataTypes);

      // Replace forbidden datatypes
      List<DataType<?>> fixableDatatypes = new ArrayList<>();
      // Forbidden types are collected before any replacement so the map is not modified while its
      // values are streamed.
      dataTypes.values().stream()
          .filter(dataType -> invalidDataTypeClasses.contains(dataType.getClass()))
          .forEach(dataType -> {
            invalidTypeMessage.addMessage(translationResult, dataType.getFunctionalPath(), ValidationMessage.Type.warning, dataType.type.toLowerCase(), targetDataType.type.toLowerCase());
            fixableDatatypes.add(dataType);
          });

      // Replace reference to forbidden datatypes
      List<DataType<?>> invalidReferences = validateReusableDataTypeReferences(dataTypes);
      // Collected forbidden types and invalid references are then replaced by the fallback under
      // their original keys, and only after that are the remaining values, fallbacks included,
      // checked attribute by attribute and recursed into.
      fixableDatatypes.addAll(invalidReferences);

      // Replace forbidden datatypes (and broken references)
      fixInvalidDataTypesInMap(dataTypes, fixableDatatypes);

      // Cleanup invalid type references / Validate subproperties
      dataTypes.values().forEach(dataType -> validateDataTypeAttributes(translationResult, dataType));
    }

    /**
     * Runs before the forbidden-type scan, so removed references are neither reported as forbidden
     * nor replaced.
     */
    private void validateAndCleanupComponentReferences(UuidMap<DataType<?>> dataTypes) {
      // Remove broken references
      References.Validator referencesValidator = References.newValidator(translationResult, definition);
      // Broken component references are dropped with no message emitted here.
      ValidationUtils.removeValuesFromMap(dataTypes, dataType ->
          IS_REFERENCE_TO_A_COMPONENT.test(dataType)
              && !referencesValidator.validateDatatypeReference(dataType.getFunctionalPath(), (ReferenceDataType) dataType));

      // Remove duplicated references
      Set<String> existingReferences = new HashSet<>();
      List<UUID> duplicateReferences = new ArrayList<>();
      // The first entry met for a given component keeps its place; later entries with the same
      // type string are queued, e.g. two references to one component leave one.
      dataTypes.forEach((uuid, dataType) -> {
        if (IS_REFERENCE_TO_A_COMPONENT.test(dataType)) {
          ReferenceDataType componentReference = (ReferenceDataType) dataType;
          if (existingReferences.contains(componentReference.type)) {
            duplicateReferences.add(uuid);
          } else {
            existingReferences.add(componentReference.type);
          }
        }
      });

      // Removal waits until iteration ends so the map is not changed while it is being traversed.
      duplicateReferences.forEach(uuid -> {
        String reference = dataTypes.get(uuid).type;
        RwaDef4ValidationMessage.IGNORED_DUPLICATE_COMPONENT_REFERENCE.addMessage(translationResult, dataTypes.getFunctionalPath(), ValidationMessage.Type.warning, reference);
        dataTypes.remove(uuid);
      });
    }

    /**
     * Returns the reference types whose target is forbidden or not a data type; the caller
     * replaces them rather than removing them.
     */
    private List<DataType<?>> validateReusableDataTypeReferences(UuidMap<DataType<?>> dataTypes) {
      References.Validator referencesValidator = References.newValidator(translationResult, definition);

      return dataTypes.values().stream()
          .filter(dataType -> dataType instanceof ReferenceDataType)
          .map(dataType -> (ReferenceDataType) dataType)
          .filter(referenceDataType -> !isReferenceDataTypeValid(referencesValidator, referenceDataType))
          .collect(Collectors.toList());
    }

    private boolean isReferenceDataTypeValid(References.Validator referencesValidator, ReferenceDataType referenceDataType) {
      return referencesValidator.validateReference(referenceDataType.getFunctionalPath(), "type", referenceDataType,
          target -> {
            // A target of a forbidden class warns and fails, a non-DataType target warns and
            // fails, and any other DataType passes.
            if (target instanceof DataType) {
              DataType<?> targetDataType = (DataType<?>) target;
              boolean isValidTargetType = !invalidDataTypeClasses.contains(targetDataType.getClass());
              if (!isValidTargetType) {
                RwaDef4ValidationMessage.INVALID_TYPE_REFERENCE_TRANSFORMED_TO_STRING.addMessage(translationResult, referenceDataType.getFunctionalPath(), ValidationMessage.Type.warning, targetDataType.type.toLowerCase());
              }
              return isValidTargetType;
            } else {
              RwaDef4ValidationMessage.REFERENCE_NON_DATA_TYPE.addMessage(translationResult, referenceDataType.getFunctionalPath(), ValidationMessage.Type.warning);
              return false;
            }
          });
    }

    /**
     * Each replacement is stored under the same UUID key as the entry it replaces, so the entry
     * stays in the map and only its value changes.
     */
    private void fixInvalidDataTypesInMap(UuidMap<DataType<?>> parent, List<DataType<?>> invalidComponentTypes) {
      // Replace forbidden datatypes
      invalidComponentTypes.forEach(dataType -> {
        // The key is read from the old instance because the list holds data types, not map keys; a
        // fragment that is not a UUID string makes UUID.fromString throw IllegalArgumentException.
        String uuid = dataType.getTechnicalPathFragment();
        DataType<?> fixedDataTypeType = convertToTargetDataType(dataType, targetDataType);
        fixedDataTypeType.setTechnicalPathFragment(uuid);
        fixedDataTypeType.setParent(parent);

        parent.put(UUID.fromString(uuid), fixedDataTypeType);
      });
    }

    /**
     * Carries over only name, description, required flag, media types, examples and section; every
     * other attribute, such as properties or items, is left at newInstance's defaults.
     */
    private DataType<?> convertToTargetDataType(DataType<?> dataType, DataType<?> targetDataType) {
      return targetDataType.newInstance()
          .name(dataType.name)
          .description(dataType.description)
          .required(dataType.required)
          .mediaTypes(dataType.mediaTypes)
          .examples(dataType.examples)
          .section(dataType.section);
    }

    /**
     * Every reference created in this method reports into the passed result, which at each call
     * site shown is the validator's own field.
     */
    private void validateDataTypeAttributes(TranslationResult<Definition> translationResult, DataType<?> dataType) {

      References.Validator referencesValidator = References.newValidator(translationResult, definition);

      // Remove examples without value
      ValidationUtils.removeValuesFromMap(dataType.examples,
          exampleOrReference -> exampleOrReference == null || ((exampleOrReference instanceof Example) && (((Example) exampleOrReference).value == null)),
          (uuid, exampleOrReference) -> RwaDef4ValidationMessage.IGNORED_NULL_DATATYPE_EXAMPLE.addMessage(translationResult, dataType.getFunctionalPath(), ValidationMessage.Type.warning));

      // Validate data type section reference
      if (dataType.section != null) {
        // A section reference that fails validation is cleared rather than kept dangling.
        boolean isSectionReferenceValid = References.newValidator(translationResult, definition).validateSectionReference(dataType.getFunctionalPath().resolve("section"), dataType.section);

        if (!isSectionReferenceValid) {
          dataType.section = null;
        }
      }

      // Validate subproperties
      if (dataType instanceof ObjectDataType) {
        ObjectDataType objectDataType = (ObjectDataType) dataType;
        // Recursion uses false, so nested properties are never held to the component-level name
        // rule.
        validateAndAdapt(objectDataType.properties, false);

      } else if (dataType instanceof ArrayDataType) {
        ArrayDataType arrayDataType = (ArrayDataType) dataType;

        // A reference item is validated but not recursed into; a non-reference item is recursed
        // into with the same rules.
        if (arrayDataType.items instanceof ReferenceDataType) {
          ReferenceDataType itemsTypeReference = (ReferenceDataType) arrayDataType.items;
          boolean referenceIsValid = referencesValidator.validateDatatypeReference(dataType.getFunctionalPath(), itemsTypeReference);

          if (!referenceIsValid) {
            // @TODO : Do we need to warn about having transformed a reference to object
            arrayDataType.items = convertToTargetDataType(itemsTypeReference, new ObjectDataType());
            // An invalid reference item becomes an ObjectDataType, not the configured fallback,
            // and is re-parented to the array.
            arrayDataType.items.setParent(arrayDataType);
          }
        } else if (arrayDataType.items != null) {
          validateDataTypeAttributes(translationResult, arrayDataType.items);
        }
      } else if (dataType instanceof AllofDataType) {
        AllofDataType allofDataType = (AllofDataType) dataType;

        // allOf is the only composite whose own properties are also validated here; anyOf and
        // oneOf only have their reference lists filtered.
        allofDataType.allOf = filterInvalidCompositeDataTypeReferences(referencesValidator, ALL_OF_ATTRIBUTE_NAME, allofDataType, allofDataType.allOf);
        validateAndAdapt(allofDataType.properties, false);
      } else if (dataType instanceof AnyofDataType) {
        AnyofDataType anyofDataType = (AnyofDataType) dataType;

        anyofDataType.anyOf = filterInvalidCompositeDataTypeReferences(referencesValidator, ANY_OF_ATTRIBUTE_NAME, anyofDataType, anyofDataType.anyOf);
      } else if (dataType instanceof OneofDataType) {
        OneofDataType oneofDataType = (OneofDataType) dataType;

        oneofDataType.oneOf = filterInvalidCompositeDataTypeReferences(referencesValidator, ONE_OF_ATTRIBUTE_NAME, oneofDataType, oneofDataType.oneOf);
      }
    }

    /**
     * Returns a new list with only the references that validate, preserving their order;
     * references must not be null.
     */
    private List<String> filterInvalidCompositeDataTypeReferences(References.Validator referencesValidator, String compositeAttributeName, DataType<?> compositeDataType, List<String> references) {
      int referenceIndex = 0;
      List<String> validReferences = new ArrayList<>();

      for (String reference : references) {

        // The index counts every position, kept or dropped, so paths match the original list, e.g.
        // for ["#/a", "#/b"] the second is checked at allOf[1] even when the first is dropped.
        ElementPath referenceFunctionalPath = compositeDataType.getFunctionalPath().resolve(compositeAttributeName, referenceIndex);
        // Wrapping the string in a throwaway ReferenceDataType lets the same datatype-reference
        // check serve composite members.
        ReferenceDataType fakeReferenceDataType = new ReferenceDataType().type(reference);

        boolean referenceIsValid = referencesValidator.validateDatatypeReference(referenceFunctionalPath, fakeReferenceDataType);

        if (referenceIsValid) {
          validReferences.add(reference);
        }

        referenceIndex++;
      }

      return validReferences;
    }
  }
}
