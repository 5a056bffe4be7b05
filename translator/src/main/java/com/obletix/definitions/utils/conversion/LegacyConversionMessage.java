package com.obletix.definitions.utils.conversion;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * An I18n message key related to conversion analyse using the legacy message system
 * ie: use String elementPath instead of ElementPath.
 */
@Deprecated
public interface LegacyConversionMessage extends ConversionMessage {

    /**
     * Adds a message on root element of the definition (without index),
     * with a typed translation result.
     * @param translationResult the translation result on which to add message
     * @param messageType the type of the message
     * @param parameters the formatting parameters
     */
    @Override
    default void addGlobalMessage(TranslationResult<?> translationResult,
                                  ValidationMessage.Type messageType, Object... parameters) {
        // The cast picks the String-path overload below; a bare null would be ambiguous between
        // the String and ElementPath versions.
        addMessage(translationResult, (String) null, messageType, parameters);
    }

    /**
     * Adds a message to the translation result with given message type,
     * at the given element path.
     * @param translationResult the translation result on which to add message
     * @param elementPath the fields ids of the element on which the message will be added
     * @param messageType the type of the message
     * @param parameters the formatting parameters
     */
    default void addMessage(TranslationResult<?> translationResult,
                            String elementPath,
                            ValidationMessage.Type messageType, Object... parameters) {
        // Unlike the parent interface, this passes the key string from getI18nKey rather than the
        // constant, together with a dotted string path.
        translationResult.addFieldMessage(getI18nKey(),
                elementPath,
                getCode(), messageType, parameters);
    }
}
