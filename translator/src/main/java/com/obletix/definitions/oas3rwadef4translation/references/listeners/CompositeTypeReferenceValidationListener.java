/*
 * Reacts to the outcome of resolving each string reference held in a composite type's list of data
 * type references. A resolved reference replaces the original entry at the same position. An
 * invalid one is reported as a warning at the parent's functional path extended by the attribute
 * name, then removed from the list. The list given to forCompositeType is stored as is and changed
 * in place, so the caller's own list object sees every change. Each callback finds its entry by
 * searching the list for the original reference string, so that entry must still be present when
 * the callback fires.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Listener implementation to remove reference from a RWADef definition when one is detected to be invalid
 */
public class CompositeTypeReferenceValidationListener implements ReferenceValidationListener<String> {
    /**
     * Messages for each possible type of invalid reference
     */
    private static final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> INVALID_REFERENCE_MESSAGES = ImmutableMap.<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage>builder()
            .put(ReferenceResolutionResult.InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED)
            .put(ReferenceResolutionResult.InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED)
            .build();

    private final DataType<?> parent;
    private final String attributeName;
    private final List<String> referenceList;

    private CompositeTypeReferenceValidationListener(DataType<?> parent, String attributeName, List<String> referenceList) {
        this.parent = parent;
        this.attributeName = attributeName;
        this.referenceList = referenceList;
    }

    public static CompositeTypeReferenceValidationListener forCompositeType(DataType<?> parent, String attributeName, List<String> dataTypeStringReferences) {
        return new CompositeTypeReferenceValidationListener(parent, attributeName, dataTypeStringReferences);
    }

    /**
     * Uses indexOf, so if the same string appears twice only its first occurrence is replaced or
     * removed. Throws if the string is absent, for instance when an earlier invalid callback
     * already removed it.
     */
    private int getSourceReferenceIndex(String sourceReference) {
        final int existingRefIndex = referenceList.indexOf(sourceReference);
        if (existingRefIndex == -1) {
            throw new IllegalArgumentException("Reference list does not contain initial reference");
        }
        return existingRefIndex;
    }

    @Override
    public void onInvalidReference(TranslationResult<Definition> translationResult, String referenceHolder, String invalidReference, ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason) {
        // The index is looked up before any message is added, so a missing entry throws without
        // leaving a warning behind.
        int sourceReferenceIndex = getSourceReferenceIndex(referenceHolder);

        ElementPath functionalPath = parent.getFunctionalPath().resolve(attributeName);
        // Only BROKEN and MALFORMED have a message here; any other reason throws.
        ConversionMessage invalidRefMessage = Optional.ofNullable(INVALID_REFERENCE_MESSAGES.get(invalidReferenceReason))
                .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));
        // The message is filled with the original reference string and the attribute name.
        invalidRefMessage.addMessage(translationResult, functionalPath, ValidationMessage.Type.warning, referenceHolder, attributeName);

        // Because sourceReferenceIndex is an int, List.remove(int) removes by position rather than
        // by value; later entries shift left by one.
        referenceList.remove(sourceReferenceIndex);
    }

    @Override
    public void onResolvedReference(String referenceHolder, String resolvedReference) {
        // Replacing by position keeps the list's length and order unchanged.
        referenceList.set(getSourceReferenceIndex(referenceHolder), resolvedReference);
    }
}
