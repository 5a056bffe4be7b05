package com.obletix.definitions.utils.conversion;

import com.obletix.common.i18n.I18nMessageKey;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Analyse and converter of a definition.
 * @param <S> The definition type of the original definition
 * @param <T> The definition type of the converted definition
 */
public abstract class DefinitionConverter<S, T> {

    /**
     * Shared with the caller: every message added by this converter goes into this result, which
     * the caller keeps reading after conversion.
     */
    protected final TranslationResult<T> translationResult;

    /**
     * Constructor.
     *
     * @param translationResult The results to add converted results and analyse errors.
     */
    public DefinitionConverter(TranslationResult<T> translationResult) {
        this.translationResult = translationResult;
    }

    /**
     * Adds a message to the analyse result.
     * @param i18nKey The i18nKey of the message.
     * @param elementPath The element to which this message is linked.
     * @param translationCode The translation code, used for reporting.
     * @param type The message type.
     * @param parameters parameters of the i18n message
     *
     */
    protected void addMessage(I18nMessageKey i18nKey,
                              ElementPath elementPath,
                              String translationCode,
                              ValidationMessage.Type type,
                              Object... parameters) {
        // A null element path reaches the result unchanged and stands for the root of the
        // definition.
        translationResult.addFieldMessage(i18nKey,
                elementPath, translationCode,
                type, parameters);
    }

    /**
     * Adds an already built message as is, for cases where key, path and code are prepared
     * elsewhere.
     */
    protected void addMessage(ApiDefinitionMessage apiDefinitionMessage) {
        translationResult.addMessage(apiDefinitionMessage);
    }
}
