/*
 * Produces the same Swagger 2.0 output type as the other Swagger formats here, but reads an RWADEF
 * 4 Definition. It delegates to a separate Azure-specific converter module instead of the RWADEF 3
 * one.
 */
package com.obletix.definitions.translator.destination.swagger20;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4swagger20azuretranslation.Rwadef4ToSwagger20ForAzureConverter;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

/**
 * Converter for RWADEF 4 into Swagger 2.0 for Azure.
 *
 */
public class Swagger20FormatForAzure implements ApiDestinationFormat<Swagger, Definition> {

    @Override
    public TranslationResult<Swagger> translate(Definition rwadefDefinition) {
        return Rwadef4ToSwagger20ForAzureConverter.convertRwadef4IntoSwagger20ForAzure(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // Callers must therefore pass an rwadef4 Definition, not the rwadef30 one used by
        // Swagger20Format.
        return RwadefMajorVersion.RWADEF4;
    }
}
