/*
 * Collects validation messages in insertion order through chainable adders, each of which returns
 * this. The getter and setter share the backing list, so changes to it are not isolated from
 * callers.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

public class ValidationMessages {

    /**
     * Starts as an empty mutable list, so the adders work without calling setMessages first.
     */
    private List<ValidationMessage> messages = new ArrayList<>();

    public ValidationMessages addGlobalError(String message) {
        messages.add(new ValidationMessage(message));
        return this;
    }

    public ValidationMessages addFieldError(String field,
                                             String message) {
        // Builds a message from a field and a text and omits a type, unlike addFieldMessage.
        messages.add(new ValidationMessage(field, message));
        return this;
    }

    public ValidationMessages addFieldMessage(String field,
                                     String message,
                                     ValidationMessage.Type type) {
        messages.add(new ValidationMessage(field, message, type));
        return this;
    }

    public ValidationMessages addMessage(ValidationMessage validationMessage) {
        messages.add(validationMessage);
        return this;
    }

    public ValidationMessages addMessages(List<ValidationMessage> validationMessages) {
        messages.addAll(validationMessages);
        return this;
    }


    public List<ValidationMessage> getMessages() {
        // Returns the live list rather than a copy, so callers that add to it change this object.
        return messages;
    }

    public ValidationMessages setMessages(List<ValidationMessage> messages) {
        // Adopts the caller's list as the backing store, so later adds write into that same list.
        this.messages = messages;
        return this;
    }

    public ValidationMessages addAll(List<ValidationMessage> validationMessages) {
        messages.addAll(validationMessages);
        return this;
    }

    public ValidationMessages addAll(ValidationMessages validationMessages) {
        // Copies only the other collector's current messages, so its later additions are not
        // reflected here.
        messages.addAll(validationMessages.getMessages());
        return this;
    }
}
