/*
 * Destination format for major version 2 definitions. Translation passes the definition through as
 * is, and the version it reports tells GenericTranslator which model the migration chain must end
 * at.
 */
package com.obletix.definitions.translator.destination.rwadef;

import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Rwadef20Format implements ApiDestinationFormat<Definition, Definition> {

    @Override
    public TranslationResult<Definition> translate(Definition definition) {
        // Wraps the same instance with no conversion, because GenericTranslator has already
        // migrated it to version 2 before this call.
        return new TranslationResult<>(definition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF2;
    }
}
