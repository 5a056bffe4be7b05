package com.obletix.definitions.translator.internal;

import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.sources.ApiDefinitionSource;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.DefinitionTranslationResult;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Translate the {@code S} {@link ApiDefinitionSource} to the {@code T} {@link ApiDestinationFormat} using the {@code rwadef} intermediate model.
 *
 * @param <S> Source type
 * @param <T> Target type
 * @param <SR> Source RWADEF type
 * @param <TR> Target RWADEF type
 */
public class GenericTranslator<S,SR extends RwadefDefinition,T,TR extends RwadefDefinition> {

    /**
     * Both fields start null and are never checked, so from() and to() must be called before
     * translate() or translateDefinition(), or a NullPointerException follows.
     */
    private ApiDefinitionSource<S,SR> source;
    /**
     * A class rather than an instance is kept, so every translation call creates a new destination
     * format object through its no-argument constructor.
     */
    private Class<? extends ApiDestinationFormat<T,TR>> destinationFormat;

    /**
     * Set the source
     *
     * @param source The source definition format.
     * @return the same {@link GenericTranslator} to chain calls
     */
    public GenericTranslator<S,SR,T,TR> from(ApiDefinitionSource<S,SR> source) {
        this.source = source;
        return this;
    }

    /**
     * Set the destination format
     *
     * @param destinationFormat the destination format outputted after translation
     * @return the same {@link GenericTranslator} to chain calls
     */
    public GenericTranslator<S,SR,T,TR> to(Class<? extends ApiDestinationFormat<T,TR>> destinationFormat) {
        this.destinationFormat = destinationFormat;
        return this;
    }

    /**
     * Perform the translation and return a {@link TranslationResult} instance.
     *
     * If the destination format cannot be instantiated, the method throws a {@link RuntimeException}.
     *
     * @return A result with some messages and the result itself.
     */
    public TranslationResult<T> translate() {
        final TranslationResult<SR> sourceDefinition;
        try {
            // The source is read again on every call, so calling translate twice parses and
            // converts the input twice.
            sourceDefinition = source.toTranslationResult();
            return performTranslation(sourceDefinition);
        } catch (InstantiationException | IllegalAccessException e) {
            // Only the reflective failures from creating the destination format are wrapped;
            // runtime exceptions from parsing or conversion pass through unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Like the {@link #translate} method but return a {@link DefinitionTranslationResult} instead and includes the intermediate definition.
     */
    public DefinitionTranslationResult<SR,T> translateDefinition() {
        final TranslationResult<SR> sourceDefinition;
        try {
            sourceDefinition = source.toTranslationResult();
            final TranslationResult<T> translationResult = performTranslation(sourceDefinition);
            // The intermediate result is the source version of the definition, taken before any
            // major version conversion to the destination's version.
            return new DefinitionTranslationResult<>(sourceDefinition.getResult(), translationResult);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    private TranslationResult<T> performTranslation(TranslationResult<SR> sourceDefinition) throws InstantiationException, IllegalAccessException {
        // Class.newInstance needs an accessible no-argument constructor and rethrows any checked
        // exception that constructor throws without wrapping it.
        final ApiDestinationFormat<T,TR> destinationFormatInstance = destinationFormat.newInstance();

        // Bridges the source model to the model version the destination expects, stepping one
        // major version at a time, for example 2 to 4 through 3.
        final TranslationResult<TR> targetDefinition = RwadefMajorVersion.convertToTargetDefinition(
            sourceDefinition.getResult(),
            source.getRwadefVersion(),
            destinationFormatInstance.getRwadefVersion()
        );

        final TranslationResult<T> target = destinationFormatInstance.translate(targetDefinition.getResult());

        // Messages are combined in pipeline order: source reading, version conversion, then
        // destination translation.
        return new TranslationResult<T>()
            .setResult(target.getResult())
            .combineMessages(sourceDefinition)
            .combineMessages(targetDefinition)
            .combineMessages(target);
    }

}
