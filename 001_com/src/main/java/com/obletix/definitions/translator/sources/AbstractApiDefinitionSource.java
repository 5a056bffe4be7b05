package com.obletix.definitions.translator.sources;

import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Abstract implementation of {@link ApiDefinitionSource}.
 * @param <S> the source type
 * @param <R> the RWADEF model type
 */
public abstract class AbstractApiDefinitionSource<S, R extends RwadefDefinition> implements ApiDefinitionSource<S, R> {
    
    /**
     * Invoked only from toTranslationResult, never by the constructor.
     */
    private final Supplier<TranslationResult<S>> parserSupplier;
    private final Function<S, TranslationResult<R>> translationToRwadefFunction;
    
    /**
     * Not final, because it is set after construction through setValidator and may stay null.
     */
    private Supplier<TranslationResult<S>> validationSupplier;
    /**
     * Constructor to be called by subclasses.
     * @param parserSupplier a {@link Supplier} of a {@link TranslationResult} containing the parsed source
     * @param translationToRwadefFunction the {@link Function} used to translate the source into RWADEF
     */
    protected AbstractApiDefinitionSource(Supplier<TranslationResult<S>> parserSupplier, Function<S, TranslationResult<R>> translationToRwadefFunction) {
        this.parserSupplier = parserSupplier;
        this.translationToRwadefFunction = translationToRwadefFunction;
    }
    /**
     * Set a {@link Supplier} of a {@link TranslationResult} containing the validation messages of the source.
     * @param validationSupplier the supplier of the validation messages
     * @return the {@link AbstractApiDefinitionSource} 
     */
    protected AbstractApiDefinitionSource setValidator(Supplier<TranslationResult<S>> validationSupplier) {
        this.validationSupplier = validationSupplier;
        return this;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public TranslationResult<R> toTranslationResult() {
        // A missing validator adds no messages instead of failing.
        TranslationResult<S> validationResult = validationSupplier == null ? TranslationResult.empty() : validationSupplier.get();
        // The suppliers run on every call, so each call parses the source again.
        TranslationResult<S> parsingResult = parserSupplier.get();
        TranslationResult<R> translationResult = translationToRwadefFunction.apply(parsingResult.getResult());
        // Only the translation's result is kept. Messages are merged in the order validation,
        // parsing, translation.
        return new TranslationResult<R>()
                .setResult(translationResult.getResult())
                .combineMessages(validationResult)
                .combineMessages(parsingResult)
                .combineMessages(translationResult);
    }
    
}
