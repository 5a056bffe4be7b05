/*
 * Handles resolution outcomes for elements stored in a UuidMap keyed by UUID. On an invalid
 * reference, it picks a warning from the caller's reason-to-message map and reports it. It then
 * stores the fallback provider's output in the map, under the UUID parsed from the holder's
 * technical path fragment. On a resolved reference, it hands the reference to the caller's setter.
 * Before that, if the holder is a ReferenceDataType and the reference points to a component, its
 * name is cleared. The setter, fallback and messages are all supplied through forMap, so one class
 * serves several element kinds.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class ReferenceInMapValidationListener<T extends DefinitionElementChild> implements ReferenceValidationListener<T> {
    private final UuidMap<T> parentMap;
    private final BiConsumer<T, String> referenceSetter;
    private final Function<T, T> fallbackProvider;
    /**
     * Any reason missing from this map makes onInvalidReference throw.
     */
    private final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages;

    private ReferenceInMapValidationListener(UuidMap<T> parentMap,
                                             BiConsumer<T, String> referenceSetter,
                                             Function<T, T> fallbackProvider,
                                             Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages) {
        this.parentMap = parentMap;
        this.referenceSetter = referenceSetter;
        this.fallbackProvider = fallbackProvider;
        this.invalidReferenceMessages = invalidReferenceMessages;
    }

    public static <T extends DefinitionElementChild> ReferenceInMapValidationListener<T> forMap(UuidMap<T> parentMap,
                                                                                                BiConsumer<T, String> referenceSetter,
                                                                                                Function<T, T> fallbackProvider,
                                                                                                Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages) {
        return new ReferenceInMapValidationListener<>(parentMap, referenceSetter, fallbackProvider, invalidReferenceMessages);
    }

    @Override
    public void onInvalidReference(TranslationResult<Definition> translationResult, T referenceHolder, String invalidReference, ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason) {
        // An unmapped reason throws before anything is reported or replaced.
        ConversionMessage invalidRefMessage = Optional.ofNullable(invalidReferenceMessages.get(invalidReferenceReason))
                .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));

        // The warning sits at the holder's own functional path and quotes the invalid reference
        // string.
        invalidRefMessage.addMessage(translationResult, referenceHolder.getFunctionalPath(), ValidationMessage.Type.warning, invalidReference);

        // The technical path fragment must be a UUID string; otherwise UUID.fromString throws
        // IllegalArgumentException.
        UUID elementUUID = UUID.fromString(referenceHolder.getTechnicalPathFragment());
        // The provider receives the holder before the map entry changes, so it can read the
        // holder's current data.
        T fallbackElement = fallbackProvider.apply(referenceHolder);
        // The fallback is stored under the holder's UUID, so the map ends up with the fallback in
        // that slot.
        parentMap.put(elementUUID, fallbackElement);
    }

    @Override
    public void onResolvedReference(T referenceHolder, String resolvedReference) {
        // T can be any DefinitionElementChild, so only ReferenceDataType holders have their name
        // cleared. This happens before the setter runs.
        if (referenceHolder instanceof ReferenceDataType && Rwadef4ReferenceHelper.isComponentReference(resolvedReference)) {
            ReferenceDataType referenceDataType = (ReferenceDataType) referenceHolder;
            referenceDataType.name(null);
        }

        // The setter decides which field of the holder receives the resolved reference.
        referenceSetter.accept(referenceHolder, resolvedReference);
    }
}
