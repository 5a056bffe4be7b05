/*
 * Shares Rwadef4ToOas3Converter with OpenApi30Format and differs only in calling its extensions
 * entry point. Both destinations therefore take the same RWADEF 4 input and yield the same OpenAPI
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
 * Converter for RWADEF 4 into OAS 3.0 with customer extensions put into Talend namespace.
 *
 */
public class OpenApi30FormatWithTalendExtensions implements ApiDestinationFormat<OpenAPI, Definition> {

    @Override
    public TranslationResult<OpenAPI> translate(Definition rwadefDefinition) {
        // Any change to how extensions are named belongs in the converter, because this method
        // only forwards the definition and returns the converter's result as is.
        return Rwadef4ToOas3Converter.convertRwadef4IntoOAS3WithTalendExtensions(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF4;
    }
}
