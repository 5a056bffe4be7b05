/*
 * Builds the same OpenAPI output from RWADEF 4 input as OpenApi30Format, but through a separate
 * AWS-specific converter module rather than the general one. Callers pick the variant by class,
 * since both report the same RWADEF version.
 */
package com.obletix.definitions.translator.destination.openapi30;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConverter;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

/**
 * Converter for RWADEF 4 into OAS 3.0 for AWS.
 *
 */
public class OpenApi30FormatForAWS implements ApiDestinationFormat<OpenAPI, Definition> {

    @Override
    public TranslationResult<OpenAPI> translate(Definition rwadefDefinition) {
        return Rwadef4ToOas3ForAwsConverter.convertRwadef4IntoOAS3ForAws(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // RWADEF4 matches the rwadef4 Definition that the AWS converter requires.
        return RwadefMajorVersion.RWADEF4;
    }
}
