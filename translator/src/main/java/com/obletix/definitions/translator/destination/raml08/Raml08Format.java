/*
 * Routes an RWADEF 2 Definition, the rwadef.model type, to the RAML 0.8 converter and returns the
 * result typed on the raml-parser Raml model.
 */
package com.obletix.definitions.translator.destination.raml08;

import com.obletix.definitions.raml08.Rwadef20ToRaml08Converter;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import org.raml.model.Raml;

/**
 * Converter for RWADEF 2 into RAML 0.8.
 *
 */
public class Raml08Format implements ApiDestinationFormat<Raml, Definition> {

    @Override
    public TranslationResult<Raml> translate(Definition rwadefDefinition) {
        return Rwadef20ToRaml08Converter.convertRwadef20IntoRaml08(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // RWADEF2 must stay aligned with the rwadef.model Definition in the generic signature,
        // which is also the input type of Swagger12Format.
        return RwadefMajorVersion.RWADEF2;
    }
}
