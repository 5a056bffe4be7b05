package com.obletix.definitions.utils.adaptations;

import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;

/**
 * Runs a fixed list of adaptations over one definition and gathers their messages into a single
 * result.
 */
public class DefinitionAdapter<T> {

    private final List<DefinitionAdaptation<T>> adaptations;

    private DefinitionAdapter(List<DefinitionAdaptation<T>> adaptations) {
        this.adaptations = adaptations;
    }

    /**
     * Adapt the definition using the adaptations.
     * @param apiDefinition The definition to adapt.
     */
    public TranslationResult<T> adapt(T apiDefinition) {
        // The result wraps the same instance each adaptation receives, so adaptations must change
        // it in place; only their messages are kept, the definition inside each adaptation result
        // is ignored.
        TranslationResult<T> translationResult = TranslationResult.of(apiDefinition);
        // Adaptations run in list order, so a later one sees the changes made by earlier ones. An
        // empty list returns the input with no messages.
        for (DefinitionAdaptation<T> definitionAdaptation : adaptations) {
            TranslationResult<T> adaptationResult = definitionAdaptation.adapt(apiDefinition);
            translationResult.combineMessages(adaptationResult);
        }
        return translationResult;
    }

    /**
     * Creates a definition adapter using the adaptations.
     * @param adaptations list of adaptations
     * @param <T> Type of the definition
     * @return The adapter with adaptations.
     */
    public static <T> DefinitionAdapter<T> fromAdaptations(List<DefinitionAdaptation<T>> adaptations) {
        // The list is stored as given, so later changes to it change which adaptations run.
        return new DefinitionAdapter<T>(adaptations);
    }
}
