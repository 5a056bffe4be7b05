/*
 * Runs a translation from a source definition to a destination format, set up in builder style.
 * The from and to methods store the source and the destination class, and both must be called
 * before translating. Each translation then reads the source and migrates the definition through
 * the major version chain to the version the destination reports. A fresh destination instance
 * builds the final result, and messages from every stage are gathered into it.
 */
package com.obletix.definitions.translator.internal;

import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.sources.ApiDefinitionSource;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.DefinitionTranslationResult;
import com.obletix.definitions.utils.validation.TranslationResult;

public class GenericTranslator<S, SR extends RwadefDefinition, T, TR extends RwadefDefinition> {

    private ApiDefinitionSource<S, SR> source;
    private Class<? extends ApiDestinationFormat<T, TR>> destinationFormat;

    public GenericTranslator<S, SR, T, TR> from(ApiDefinitionSource<S, SR> source) {
        this.source = source;
        return this;
    }

    public GenericTranslator<S, SR, T, TR> to(Class<? extends ApiDestinationFormat<T, TR>> destinationFormat) {
        this.destinationFormat = destinationFormat;
        return this;
    }

    public TranslationResult<T> translate() {
        try {
            TranslationResult<SR> sourceDefinition = source.toTranslationResult();
            return performTranslation(sourceDefinition);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like translate, but also returns the source's own parsed definition next to the
     * translated result.
     */
    public DefinitionTranslationResult<SR, T> translateDefinition() {
        try {
            TranslationResult<SR> sourceDefinition = source.toTranslationResult();
            TranslationResult<T> translationResult = performTranslation(sourceDefinition);
            return new DefinitionTranslationResult<>(sourceDefinition.getResult(), translationResult);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    private TranslationResult<T> performTranslation(TranslationResult<SR> sourceDefinition)
            throws InstantiationException, IllegalAccessException {
        // Each call creates a new destination through its no-argument constructor. If the class
        // has no accessible one, the checked exceptions raised here are rethrown by the public
        // methods as RuntimeException.
        ApiDestinationFormat<T, TR> destinationFormatInstance = destinationFormat.newInstance();
        // The source and target versions decide whether the chain upgrades, downgrades or does
        // nothing.
        TranslationResult<TR> targetDefinition = RwadefMajorVersion.convertToTargetDefinition(sourceDefinition.getResult(),
                source.getRwadefVersion(), destinationFormatInstance.getRwadefVersion());
        TranslationResult<T> target = destinationFormatInstance.translate(targetDefinition.getResult());
        // Messages keep pipeline order: first from reading the source, then from version
        // migration, then from the destination's own translation.
        return new TranslationResult<T>()
                .setResult(target.getResult())
                .combineMessages(sourceDefinition)
                .combineMessages(targetDefinition)
                .combineMessages(target);
    }
}
