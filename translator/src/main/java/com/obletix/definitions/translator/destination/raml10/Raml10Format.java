/*
 * Routes an RWADEF 3 Definition to the RAML 1.0 writer and returns a result typed on the writer's
 * own RamlDefinition model. The annotations variant in this package uses the same converter class
 * with a different entry point.
 */
package com.obletix.definitions.translator.destination.raml10;

import com.obletix.definitions.raml10.writer.Rwadef30ToRaml10Converter;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Converter for RWADEF 3 into RAML 1.0.
 *
 */
public class Raml10Format implements ApiDestinationFormat<RamlDefinition, Definition> {

    @Override
    public TranslationResult<RamlDefinition> translate(Definition rwadefDefinition) {
        // Calls the plain entry point; the sibling format differs only in which static method it
        // calls here.
        return Rwadef30ToRaml10Converter.convertRwadef30IntoRaml10(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF3;
    }
}
