/*
 * Shares Rwadef30ToSwagger20Converter with Swagger20Format and differs only in calling its
 * extensions entry point. Both formats therefore take an RWADEF 3 Definition and return a Swagger
 * model.
 */
package com.obletix.definitions.translator.destination.swagger20;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20Converter;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

/**
 * Converter for RWADEF 3 into Swagger 2.0 with customer extensions put into Talend namespace.
 *
 */
public class Swagger20WithTalendExtensionsFormat implements ApiDestinationFormat<Swagger, Definition> {

    @Override
    public TranslationResult<Swagger> translate(Definition rwadefDefinition) {
        // Extension handling lives entirely in the converter; this method only forwards the
        // definition and returns the converter's TranslationResult as is.
        return Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20WithTalendExtensions(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF3;
    }
}
