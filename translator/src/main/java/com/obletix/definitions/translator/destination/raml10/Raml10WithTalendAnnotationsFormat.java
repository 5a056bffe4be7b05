/*
 * Follows the same RWADEF 3 to RAML 1.0 path as Raml10Format, but through the converter's
 * annotations entry point. The two formats differ only in which static method translate calls.
 * Both report RWADEF3 and share the RamlDefinition output type.
 */
package com.obletix.definitions.translator.destination.raml10;

import com.obletix.definitions.raml10.writer.Rwadef30ToRaml10Converter;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Converter for RWADEF 3 into RAML 1.0 with customer extensions put into Talend annotations.
 *
 */
public class Raml10WithTalendAnnotationsFormat implements ApiDestinationFormat<RamlDefinition, Definition> {

    @Override
    public TranslationResult<RamlDefinition> translate(Definition rwadefDefinition) {
        return Rwadef30ToRaml10Converter.convertRwadef30IntoRaml10WithTalendAnnotations(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // RWADEF3 ties this format to the rwadef30.model Definition it accepts.
        return RwadefMajorVersion.RWADEF3;
    }
}
