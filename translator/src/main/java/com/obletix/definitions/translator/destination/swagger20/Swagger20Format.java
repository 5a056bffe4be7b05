/*
 * Routes an RWADEF 3 Definition to the Swagger 2.0 converter and returns the swagger-models
 * Swagger object. The extensions variant in this package calls another entry point on the same
 * converter class.
 */
package com.obletix.definitions.translator.destination.swagger20;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20Converter;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

/**
 * Converter for RWADEF 3 into Swagger 2.0.
 *
 */
public class Swagger20Format implements ApiDestinationFormat<Swagger, Definition> {

    @Override
    public TranslationResult<Swagger> translate(Definition rwadefDefinition) {
        return Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // Reports RWADEF3, unlike the Azure variant in this package, which reads RWADEF 4 while
        // producing the same Swagger type.
        return RwadefMajorVersion.RWADEF3;
    }
}
