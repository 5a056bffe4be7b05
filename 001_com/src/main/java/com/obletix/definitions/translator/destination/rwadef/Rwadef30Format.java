/*
 * Destination format for major version 3 definitions. Translation returns the definition it gets,
 * and the reported version fixes the model that the migration chain must reach first.
 */
package com.obletix.definitions.translator.destination.rwadef;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Rwadef30Format implements ApiDestinationFormat<Definition, Definition> {

    @Override
    public TranslationResult<Definition> translate(Definition definition) {
        // Wraps the same instance with no conversion, because GenericTranslator runs the version
        // migration before this call.
        return new TranslationResult<>(definition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF3;
    }
}
