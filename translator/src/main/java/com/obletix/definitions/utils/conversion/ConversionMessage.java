package com.obletix.definitions.utils.conversion;

import com.obletix.common.i18n.I18nMessageKey;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * An I18nMessageKey related to conversion analyse.
 */
public interface ConversionMessage extends I18nMessageKey {

    /**
     * Adds a message on root element of the definition (without index),
     * with a typed translation result.
     * @param translationResult the translation result on which to add message
     * @param messageType the type of the message
     * @param parameters the formatting parameters
     */
    default void addGlobalMessage(TranslationResult<?> translationResult,
                                  ValidationMessage.Type messageType, Object... parameters) {
        // A null path marks the message as global, attached to the root rather than to a field.
        addMessage(translationResult, null, messageType, parameters);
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
                            ElementPath elementPath,
                            ValidationMessage.Type messageType, Object... parameters) {
        // This constant is passed as the i18n key object itself, and its code doubles as the
        // translation code used for reporting.
        translationResult.addFieldMessage(this,
                elementPath,
                getCode(), messageType, parameters);
    }

    /**
     * Same as the overload above, but routes through a converter so the message lands in that
     * converter's own translation result.
     */
    default void addMessage(DefinitionConverter<?,?> converter,
                            ElementPath elementPath,
                            ValidationMessage.Type messageType, Object... parameters) {
        converter.addMessage(this,
                elementPath,
                getCode(), messageType, parameters);
    }

    /**
     * Gets the message code associated with message key.
     *
     * @return a string containing message code
     */
    String getCode();
}
