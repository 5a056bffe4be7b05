/*
 * Fluent facade that passes a definition source and a destination format class to a
 * GenericTranslator and returns its result typed by the destination's model.
 */
package com.obletix.definitions.translator;

import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.GenericTranslator;
import com.obletix.definitions.translator.sources.ApiDefinitionSource;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Translator<D> {

    /**
     * All state lives in this one GenericTranslator; from and to forward their argument to it and
     * return this so calls chain before translate.
     */
    GenericTranslator translator;

    public Translator() {
        this.translator = new GenericTranslator<>();
    }

    public Translator<D> from(ApiDefinitionSource source) {
        this.translator.from(source);
        return this;
    }

    public Translator<D> to(Class<? extends ApiDestinationFormat<D, ?>> destinationFormat) {
        this.translator.to(destinationFormat);
        return this;
    }

    public TranslationResult<D> translate() {
        return translator.translate();
    }
}
