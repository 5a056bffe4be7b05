package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.UNSUPPORTED_MEDIA_TYPE_RANGE;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.utils.Rwadef4ResponseActions;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.function.Predicate;

public class InformUnsupportedMediaTypeRangeAdaptation implements DefinitionAdaptation<Definition> {

    // Static
    private static final Predicate<String> IS_MEDIA_TYPE_RANGE = mediaType -> mediaType.contains("*");

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        // Computed once, because the contract-level list is the same for every body that falls
        // back to it.
        final boolean hasGlobalMediaTypeRange = apiDefinition.contract.mediaTypes.stream().anyMatch(IS_MEDIA_TYPE_RANGE);

        Rwadef4ResponseActions.forEachResponse(apiDefinition, response ->
                response.bodies.values().forEach(body -> {
                    // Per body media types
                    if (body.mediaTypes != null && !body.mediaTypes.isEmpty()) {
                        body.mediaTypes.stream()
                                .filter(IS_MEDIA_TYPE_RANGE)
                                .forEach(mediaType -> UNSUPPORTED_MEDIA_TYPE_RANGE.addMessage(adaptationResult, body.getFunctionalPath(), ValidationMessage.Type.info));

                        // Global media types
                    } else if (hasGlobalMediaTypeRange) {
                        UNSUPPORTED_MEDIA_TYPE_RANGE.addMessage(adaptationResult, body.getFunctionalPath(), ValidationMessage.Type.info);
                    }
                }));

        return adaptationResult;
    }
}
