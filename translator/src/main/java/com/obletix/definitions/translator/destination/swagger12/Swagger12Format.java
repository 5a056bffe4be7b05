/*
 * Routes an RWADEF 2 Definition to the Swagger 1.2 converter and returns its result typed on the
 * project's own Swagger12Model rather than a library model. Like Raml08Format, it consumes the
 * rwadef.model Definition.
 */
package com.obletix.definitions.translator.destination.swagger12;

import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.swagger12.Rwadef20ToSwagger12Converter;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Converter for RWADEF 2 into Swagger 1.2.
 *
 */
public class Swagger12Format implements ApiDestinationFormat<Swagger12Model, Definition> {

    @Override
    public TranslationResult<Swagger12Model> translate(Definition rwadefDefinition) {
        return Rwadef20ToSwagger12Converter.convertRwadef20IntoSwagger12(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // RWADEF2 matches the rwadef.model Definition that the Swagger 1.2 converter takes.
        return RwadefMajorVersion.RWADEF2;
    }
}
