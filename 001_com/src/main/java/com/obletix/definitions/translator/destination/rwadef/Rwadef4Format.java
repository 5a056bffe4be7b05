/*
 * Destination format for major version 4 definitions. It hands back the definition it is given,
 * and its reported version makes the migration chain upgrade or downgrade to version 4.
 */
package com.obletix.definitions.translator.destination.rwadef;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Rwadef4Format implements ApiDestinationFormat<Definition, Definition> {

    @Override
    public TranslationResult<Definition> translate(Definition definition) {
        // Wraps the same instance unchanged, because GenericTranslator migrates to version 4
        // before calling this.
        return new TranslationResult<>(definition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF4;
    }
}
