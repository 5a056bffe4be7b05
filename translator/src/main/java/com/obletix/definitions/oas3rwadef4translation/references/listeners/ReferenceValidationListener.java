package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Told by the reference registry, once the whole definition is converted, whether the OpenAPI 3.0
 * reference held by an element leads to a converted element, so that the holder can be rewritten
 * with the RWADEF 4 reference or replaced by a fallback.
 *
 * @param <T> the element that holds the reference
 */
public interface ReferenceValidationListener<T> {

    /**
     * The reference leads to no element: a message is added and the holder is replaced or removed.
     */
    void onInvalidReference(TranslationResult<Definition> translationResult,
                            T referenceHolder,
                            String invalidReference,
                            ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason);

    /**
     * The reference leads to an element whose RWADEF 4 JSON reference is {@code resolvedReference}.
     */
    void onResolvedReference(T referenceHolder, String resolvedReference);
}
