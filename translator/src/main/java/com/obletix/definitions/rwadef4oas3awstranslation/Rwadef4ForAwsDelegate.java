package com.obletix.definitions.rwadef4oas3awstranslation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedAdditionalPropertiesAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedDefaultResponseAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedMediaTypeRangeAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedResponseRangeAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedSecuritySchemesAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.WrapPrimitiveTypesInResponsesAsReusableTypesAdaptation;
import com.obletix.definitions.utils.adaptations.DefinitionAdapter;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;

/**
 * One delegate per converter. It holds the adapter, which is built once from the list below.
 */
class Rwadef4ForAwsDelegate {

    /**
     * The only adaptation that changes the definition (wrapping primitive response types) runs
     * first, so the ones after it only report, on the definition as it will be written.
     */
    private final DefinitionAdapter<Definition> awsApiGatewayAdapter = DefinitionAdapter.fromAdaptations(Arrays.asList(
            new WrapPrimitiveTypesInResponsesAsReusableTypesAdaptation(),
            new InformUnsupportedMediaTypeRangeAdaptation(),
            new InformUnsupportedResponseRangeAdaptation(),
            new InformUnsupportedDefaultResponseAdaptation(),
            new InformUnsupportedAdditionalPropertiesAdaptation(),
            new InformUnsupportedSecuritySchemesAdaptation(),
            new InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation()
    ));

    /**
     * Returns the adapted definition together with the messages of all the adaptations.
     */
    TranslationResult<Definition> adaptRwadef4ForAws(Definition definition) {
        // The same adapter instance serves every call on this delegate.
        return awsApiGatewayAdapter.adapt(definition);
    }

}
