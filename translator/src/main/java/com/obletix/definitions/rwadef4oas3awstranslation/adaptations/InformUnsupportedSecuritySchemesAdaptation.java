package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.UNSUPPORTED_SECURITY_SCHEMES;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * AWS limitation: Security schemes are not supported.<p>
 * An information message is added for each security scheme of the definition.
 */
public class InformUnsupportedSecuritySchemesAdaptation implements DefinitionAdaptation<Definition> {

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        // no security scheme, nothing to do
        if (apiDefinition.contract.securitySchemes.isEmpty()) {
            return adaptationResult;
        }

        // Generate information messages
        apiDefinition.contract.securitySchemes.forEach((uuid, securityScheme) ->
                UNSUPPORTED_SECURITY_SCHEMES.addMessage(adaptationResult, securityScheme.getFunctionalPath(), ValidationMessage.Type.info));

        return adaptationResult;
    }
}
