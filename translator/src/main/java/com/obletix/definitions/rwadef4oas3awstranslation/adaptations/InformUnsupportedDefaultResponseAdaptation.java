/*
 * Adds an info message for each response whose status is the literal default, and does not change
 * the definition.
 */
package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.UNSUPPORTED_DEFAULT_RESPONSE;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.utils.Rwadef4ResponseActions;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

public class InformUnsupportedDefaultResponseAdaptation implements DefinitionAdaptation<Definition> {

    // Static
    private static final String DEFAULT_STATUS = "default";

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        // Messages go into a result that wraps the same definition.
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        Rwadef4ResponseActions.forEachResponse(apiDefinition, response -> {
            // The comparison is exact and case-sensitive, so a status of DEFAULT or Default is not
            // reported. A null status gives false instead of throwing, because equals is called on
            // the constant.
            if (DEFAULT_STATUS.equals(response.status)) {
                UNSUPPORTED_DEFAULT_RESPONSE.addMessage(adaptationResult, response.getFunctionalPath(), ValidationMessage.Type.info);
            }
        });

        return adaptationResult;
    }
}
