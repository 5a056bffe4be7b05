/*
 * Adds an info message for each response whose status is a range, meaning it contains an X in
 * either case. The definition is left unchanged.
 */
package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.UNSUPPORTED_RESPONSE_RANGE;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.utils.Rwadef4ResponseActions;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Specific AWS limitation response status "55X", "X" not supported. This adaptation will provide appropriate message
 */
public class InformUnsupportedResponseRangeAdaptation implements DefinitionAdaptation<Definition> {

    // Static
    private static final Predicate<String> IS_RESPONSE_RANGE = status -> Objects.nonNull(status) && status.toUpperCase().contains("X");

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        // Messages accumulate in a result that wraps the same definition.
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        Rwadef4ResponseActions.forEachResponse(apiDefinition, response -> {
            // Null statuses are skipped. For example, 55x uppercases to 55X and is reported, while
            // 200 is not reported, and neither is default because DEFAULT contains no X.
            if (IS_RESPONSE_RANGE.test(response.status)) {
                UNSUPPORTED_RESPONSE_RANGE.addMessage(adaptationResult, response.getFunctionalPath(), ValidationMessage.Type.info);
            }
        });

        return adaptationResult;
    }
}
