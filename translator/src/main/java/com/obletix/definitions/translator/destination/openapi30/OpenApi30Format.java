/*
 * Adapts an RWADEF 4 Definition to the swagger-models OpenAPI 3.0 type by handing it to a static
 * converter. It reports RWADEF4 so that callers supply an input of the matching rwadef4 model
 * type.
 */
package com.obletix.definitions.translator.destination.openapi30;

import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3Converter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

/**
 * Converter for RWADEF 4 into OAS 3.0.
 *
 */
public class OpenApi30Format implements ApiDestinationFormat<OpenAPI, Definition> {

    @Override
    public TranslationResult<OpenAPI> translate(Definition rwadefDefinition) {
        // Calls the plain entry point; the extensions variant in this package calls another method
        // on this same converter class.
        return Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF4;
    }
}
