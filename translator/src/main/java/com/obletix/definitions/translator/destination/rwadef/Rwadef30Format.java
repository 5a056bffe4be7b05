/*
 * Presents RWADEF 3 as a destination with no conversion. Input and output share the rwadef30.model
 * Definition type, and translate hands that same reference to a new TranslationResult.
 */
package com.obletix.definitions.translator.destination.rwadef;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Fake translator to present RWADEF 3 format as a target format.
 *
 */
public class Rwadef30Format implements ApiDestinationFormat<Definition, Definition> {

    @Override
    public TranslationResult<Definition> translate(Definition rwadefDefinition) {
        return new TranslationResult<>(rwadefDefinition);
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // RWADEF3 tells callers to supply the rwadef30.model Definition, which comes back
        // unconverted.
        return RwadefMajorVersion.RWADEF3;
    }
}
