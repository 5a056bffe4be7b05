/*
 * Translates data type references between the RWADef 3.0 and RWADef 4 models, handing lookup and
 * naming of references to a ReferenceMapper. From 3.0 to 4, the type field of a 3.0 type is
 * registered and turned into a 4 ReferenceDataType. From 4 to 3.0, the reference is first resolved
 * with the mapper's default option; a failed resolution is retried with NON_RECURSIVE, and a
 * circular chain is cut so the output holds no cycle. The 3.0 result is either a typed copy of a
 * prototype from DATATYPES_MAPPING or an ObjectDataType, and a warning is added when the target is
 * missing or is not a data type.
 */
package com.obletix.definitions.rwadef3rwadef4translation.datatypes;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage;
import com.obletix.definitions.rwadef3rwadef4translation.references.MappedReference;
import com.obletix.definitions.rwadef3rwadef4translation.references.ReferenceMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.BooleanDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.DateDataType;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.IntegerDataType;
import com.obletix.definitions.rwadef4.types.NumberDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class DataTypeReferenceMapper {

    /**
     * All reference registration, resolution and name conversion in both directions goes through
     * this mapper.
     */
    private final ReferenceMapper referenceMapper;

    public DataTypeReferenceMapper(ReferenceMapper referenceMapper) {
        this.referenceMapper = referenceMapper;
    }

    /**
     * Prototype RWADef 3.0 data type for each RWADef 4 data type class; a reference gets a new instance of it.
     */
    private static final Map<Class<? extends DataType>, com.obletix.definitions.rwadef30.model.types.DataType<?>> DATATYPES_MAPPING = ImmutableMap.<Class<? extends DataType>, com.obletix.definitions.rwadef30.model.types.DataType<?>>builder()
            .put(ArrayDataType.class, new com.obletix.definitions.rwadef30.model.types.ArrayDataType())
            .put(BooleanDataType.class, new com.obletix.definitions.rwadef30.model.types.BooleanDataType())
            .put(DateDataType.class, new com.obletix.definitions.rwadef30.model.types.DateDataType())
            .put(DatetimeDataType.class, new com.obletix.definitions.rwadef30.model.types.DatetimeDataType())
            .put(FileDataType.class, new com.obletix.definitions.rwadef30.model.types.FileDataType())
            .put(IntegerDataType.class, new com.obletix.definitions.rwadef30.model.types.IntegerDataType())
            .put(NumberDataType.class, new com.obletix.definitions.rwadef30.model.types.NumberDataType())
            .put(com.obletix.definitions.rwadef4.types.ObjectDataType.class, new ObjectDataType())
            .put(StringDataType.class, new com.obletix.definitions.rwadef30.model.types.StringDataType())
            .put(TimeDataType.class, new com.obletix.definitions.rwadef30.model.types.TimeDataType())
            .put(ReferenceDataType.class, new ObjectDataType())
            .put(AllofDataType.class, new ObjectDataType())
            .put(AnyofDataType.class, new ObjectDataType())
            .put(OneofDataType.class, new ObjectDataType())
            .build();

    /**
     * Only the type field of the 3.0 data type is read; it is registered with the reference
     * mapper, and the converted reference becomes the whole result.
     */
    public TranslationResult<ReferenceDataType> convertFromRwadef30ToRwadef4(com.obletix.definitions.rwadef30.model.types.DataType<?> dataType) {
        return TranslationResult.of(referenceMapper.registerAndConvertRwadef3TypeReference(dataType.type));
    }

    /**
     * An empty Optional from the first resolution sends the reference to the broken-reference
     * path, which still tries a direct target before giving up.
     */
    public TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> convertFromRwadef4ToRwadef30(Definition definition, ReferenceDataType referenceDataType) {
        Optional<MappedReference> optionalReferenceTarget = referenceMapper.resolveAndConvertRwadef4Reference(definition, referenceDataType);
        if (optionalReferenceTarget.isPresent()) {
            return convertRwadef4ResolvedReference(definition, referenceDataType, optionalReferenceTarget.get());
        } else {
            return convertRwadef4BrokenReference(definition, referenceDataType);
        }
    }

    /**
     * A reference that fails the first resolution is retried with NON_RECURSIVE. If that finds a
     * target, the result is built from it exactly as for a resolved reference, without forcing an
     * object; otherwise it becomes an ObjectDataType with a REFERENCE_NON_EXISTING_TYPE warning.
     */
    private TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> convertRwadef4BrokenReference(Definition definition, ReferenceDataType referenceDataType) {
        Optional<MappedReference> optionalDirectReference = referenceMapper.resolveAndConvertRwadef4Reference(definition,
                referenceDataType,
                ReferenceResolver.RecursivenessOption.NON_RECURSIVE
        );
        return optionalDirectReference
                .map(
                        directReference -> createRwadef3ReferenceDataType(referenceDataType, directReference, false)
                )
                .orElseGet(() -> newBrokenReferenceResult(referenceDataType));
    }

    private TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> convertRwadef4ResolvedReference(Definition definition, ReferenceDataType referenceDataType, MappedReference resolvedReference) {
        if (resolvedReference.chain.isCircular) {
            return convertRwadef4CircularReferenceChain(definition, referenceDataType, resolvedReference);
        }

        return createRwadef3ReferenceDataType(referenceDataType, resolvedReference, false);
    }

    /**
     * A reference that the chain reports as part of its cycle becomes a bare ObjectDataType with
     * no type set. A reference that only leads into the cycle is resolved again to its direct
     * target and always becomes an ObjectDataType typed with that target's converted reference,
     * skipping the class lookup. For a chain C -> A -> B -> A, A and B each give an untyped
     * object, while C gives an object typed with the converted reference of A.
     */
    private TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> convertRwadef4CircularReferenceChain(Definition definition, ReferenceDataType referenceDataType, MappedReference resolvedReference) {
        boolean currentReferenceIsPartOfTheChain = resolvedReference.chain.isReferenceInCycle(referenceDataType);
        if (currentReferenceIsPartOfTheChain) {
            // Will break the chain one step later
            return TranslationResult.of(new ObjectDataType());
        }

        // Reference is not part of the cycle, but is referencing the circular chain.
        // Need to break the cyclic reference
        return referenceMapper.resolveAndConvertRwadef4Reference(
                definition, referenceDataType, ReferenceResolver.RecursivenessOption.NON_RECURSIVE
        )
                .map(directReference -> createRwadef3ReferenceDataType(referenceDataType, directReference, true))
                .orElseGet(() -> newBrokenReferenceResult(referenceDataType));
    }

    /**
     * forceObjectDatatype ignores what kind of target was found. Without it, a DataType target
     * picks its 3.0 class from DATATYPES_MAPPING, and any other target object gives an untyped
     * ObjectDataType with a REFERENCE_NON_DATA_TYPE warning at the reference's functional path.
     */
    private TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> createRwadef3ReferenceDataType(ReferenceDataType referenceDataType, MappedReference resolvedReference, boolean forceObjectDatatype) {
        Object referenceTarget = resolvedReference.target;

        if (forceObjectDatatype) {
            com.obletix.definitions.rwadef30.model.types.DataType<?> rwadef3Reference = new ObjectDataType().type(resolvedReference.convertedReference);
            return TranslationResult.of(rwadef3Reference);
        }

        if (referenceTarget instanceof DataType) {
            DataType rwadef4Datatype = (DataType) referenceTarget;

            // The lookup keys on getClass(), so only the exact classes listed in the map match,
            // and a subclass of one of them finds nothing.
            com.obletix.definitions.rwadef30.model.types.DataType<?> rwadef3Datatype = DATATYPES_MAPPING.get(rwadef4Datatype.getClass());
            // A data type class that has no entry in the map throws NullPointerException, with the
            // simple name of the class in the message, and no result is returned.
            Objects.requireNonNull(
                    rwadef3Datatype,
                    "Reference to an unregistered RWADef 4 dataType : '" + rwadef4Datatype.getClass().getSimpleName() + "'"
            );

            // type(...) is applied to a newInstance() of the prototype, so the shared static map
            // entry is left as it is. For example, a target of class IntegerDataType gives a 3.0
            // IntegerDataType typed with the converted reference, while ReferenceDataType,
            // AllofDataType, AnyofDataType and OneofDataType targets each give an ObjectDataType.
            com.obletix.definitions.rwadef30.model.types.DataType<?> rwadef3Reference = rwadef3Datatype.newInstance().type(resolvedReference.convertedReference);
            return TranslationResult.of(rwadef3Reference);
        }
        TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> result = TranslationResult.of(new ObjectDataType());
        Rwadef4ToRwadef30ConversionMessage.REFERENCE_NON_DATA_TYPE.addMessage(
                result,
                referenceDataType.getFunctionalPath(),
                ValidationMessage.Type.warning
        );
        return result;
    }

    /**
     * Reached when even the non-recursive resolution finds no target.
     */
    private TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> newBrokenReferenceResult(ReferenceDataType referenceDataType) {
        TranslationResult<com.obletix.definitions.rwadef30.model.types.DataType<?>> directResult = TranslationResult.of(new ObjectDataType());
        Rwadef4ToRwadef30ConversionMessage.REFERENCE_NON_EXISTING_TYPE.addMessage(
                directResult,
                referenceDataType.getFunctionalPath(),
                ValidationMessage.Type.warning
        );
        return directResult;
    }
}
