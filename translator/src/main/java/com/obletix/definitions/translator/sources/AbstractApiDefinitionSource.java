/*
 * Runs a source's three stages on each toTranslationResult call: an optional validation supplier,
 * a parser supplier producing the source model, and a function mapping that model to Rwadef; the
 * result carries the Rwadef definition and the messages of all three stages.
 */
package com.obletix.definitions.translator.sources;

import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class AbstractApiDefinitionSource<S, R extends RwadefDefinition> implements ApiDefinitionSource<S, R> {

    private final Supplier<TranslationResult<S>> parserSupplier;
    private Supplier<TranslationResult<S>> validationSupplier;
    private final Function<S, TranslationResult<R>> translationToRwadefFunction;

    protected AbstractApiDefinitionSource(Supplier<TranslationResult<S>> parserSupplier, Function<S, TranslationResult<R>> translationToRwadefFunction) {
        this.parserSupplier = parserSupplier;
        this.translationToRwadefFunction = translationToRwadefFunction;
    }

    /**
     * Optional; while unset, validation contributes only an empty result.
     */
    protected AbstractApiDefinitionSource setValidator(Supplier<TranslationResult<S>> validationSupplier) {
        this.validationSupplier = validationSupplier;
        return this;
    }

    @Override
    public TranslationResult<R> toTranslationResult() {
        final TranslationResult<S> validationResult =
            (validationSupplier == null) ? TranslationResult.empty() : validationSupplier.get();

        // Parsing runs after validation and again on every call, since the supplier is invoked
        // each time rather than cached.
        final TranslationResult<S> parsingResult = parserSupplier.get();
        final TranslationResult<R> translationResult = translationToRwadefFunction.apply(parsingResult.getResult());

        // Messages are combined in stage order: validation, parsing, then Rwadef translation.
        return new TranslationResult<R>()
            .setResult(translationResult.getResult())
            .combineMessages(validationResult)
            .combineMessages(parsingResult)
            .combineMessages(translationResult);
    }


}
