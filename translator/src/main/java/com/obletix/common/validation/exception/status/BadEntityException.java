package com.obletix.common.validation.exception.status;

import com.obletix.common.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a received entity cannot be read; it carries one error message per problem found.
 */
public class BadEntityException extends RuntimeException {

    /**
     * Messages stay in the order added. getMessages returns this same list, not a copy.
     */
    private final List<ValidationMessage> messages = new ArrayList<>();

    /**
     * Returns this, so errors can be chained onto the exception before it is thrown.
     */
    public BadEntityException addGlobalError(String message) {
        messages.add(new ValidationMessage(message));
        return this;
    }

    public BadEntityException addFieldError(String field, String message, String location) {
        messages.add(new ValidationMessage(field, message, location, ValidationMessage.Type.error));
        return this;
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }

}
