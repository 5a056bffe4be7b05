/*
 * Wraps a single adaptation pass that reports required query parameters whose names clash with
 * required path variables, run on a definition before it is turned into Swagger 2.0 for Azure.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4swagger20azuretranslation.adaptations.InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation;
import com.obletix.definitions.utils.adaptations.DefinitionAdapter;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Collections;

class Rwadef4ForAzureDelegate {

    /**
     * The adapter is built once per delegate instance and reused by every call to the adapt method
     * below.
     */
    private final DefinitionAdapter<Definition> azureApiGatewayAdapter = DefinitionAdapter.fromAdaptations(
            Collections.singletonList(new InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation())
    );

    TranslationResult<Definition> adaptRwadef4ForAzure(Definition definition) {
        return azureApiGatewayAdapter.adapt(definition);
    }

}
