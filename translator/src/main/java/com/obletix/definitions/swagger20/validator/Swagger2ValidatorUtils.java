/*
 * Converts a BadEntityException into an ApiDefinitionException for the validator's read-failure
 * paths. Each source message becomes one error under the UNEXPECTED_ERROR key, keeping its field,
 * location and text. The caller throws the returned exception; with no source messages it carries
 * no messages.
 */
package com.obletix.definitions.swagger20.validator;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.common.validation.exception.status.BadEntityException;
import com.obletix.definitions.utils.validation.ApiDefinitionException;

class Swagger2ValidatorUtils {
    static ApiDefinitionException toApiDefinitionException(final BadEntityException badEntityException) {
        final ApiDefinitionException apiDefinitionException = new ApiDefinitionException();
        badEntityException.getMessages().forEach((validationMessage) ->
                apiDefinitionException.addMessage(
                        Swagger2ValidatorMessage.UNEXPECTED_ERROR.getI18nKey(),
                        validationMessage.field,
                        validationMessage.location,
                        ValidationMessage.Type.error, validationMessage.message
                )
        );
        return apiDefinitionException;
    }
}
