package com.obletix.definitions.utils.adaptations;

import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Unit adaptation of a definition type.
 * @param <T> The definition type.
 */
public interface DefinitionAdaptation<T> {

    /**
     * Adapt the given definition to be imported.
     * @param apiDefinition The definition received from the users
     * @return The result of the adaptation.
     */
    TranslationResult<T> adapt(T apiDefinition);
}
