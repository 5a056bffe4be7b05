package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Helper to evaluate {@link Oas3ResponseObject} status.
 */
public class Oas3ResponseStatusHelper {

    /**
     * This set contains all valid range values for the status code of a response object.
     */
    private static final Set<String> VALID_RANGE_RESPONSE_STATUSES = new HashSet<>(Arrays.asList("1XX", "2XX", "3XX", "4XX", "5XX"));

    /**
     * Default status code.
     */
    private static final String DEFAULT_STATUS_CODE = "default";

    /**
     * Return true if the response status is a range response.
     */
    private static final Predicate<String> IS_RANGE_RESPONSE = VALID_RANGE_RESPONSE_STATUSES::contains;

    /**
     * Return true if the response status is the default one.
     */
    private static final Predicate<String> IS_DEFAULT_RESPONSE = status -> DEFAULT_STATUS_CODE.equals(status);

    /**
     * Return true if the integer status code is between 100 and 599. A response status couldn't be 0, a negative number or a number greater than 599.
     */
    private static final Predicate<Integer> IS_INTEGER_STATUS_CODE_IN_RANGE = statusAsInt -> 100 <= statusAsInt && statusAsInt <= 599;

    /**
     * Return true if the status of provided {@link Oas3ResponseObject} is valid.
     *
     * @param translationResult {@link TranslationResult} containing the result of the current operation, to report detected messages.
     * @param responseElementPath {@link ElementPath} for the response status.
     * @param responseStatus {@link String} representation of response status.
     * @return boolean.
     */
    public static boolean validateResponseStatus(final TranslationResult<Definition> translationResult, final ElementPath responseElementPath,
            final String responseStatus) {
        // A null status is a caller error and throws, unlike other bad values, which only add a
        // warning and return false.
        if (Objects.isNull(responseStatus)) {
            throw new IllegalArgumentException("Response status cannot be null");
        }

        // Range values are matched exactly against the upper-case set, so "2XX" passes without
        // being parsed as a number.
        if (IS_RANGE_RESPONSE.test(responseStatus)) {
            return true;
        }

        if (IS_DEFAULT_RESPONSE.test(responseStatus)) {
            return true;
        }

        // Any other text, for example "2xx" in lower case or "200 OK", fails to parse and is
        // reported as unrecognised.
        final Optional<Integer> parsedStatusCode = convertStatusCodeToInteger(responseStatus);
        if (!parsedStatusCode.isPresent()) {
            // Both rejection paths add a warning to the shared result and return false, so the
            // caller decides whether to skip the response.
            Oas3ToRwadef4ConversionMessage.UNRECOGNISED_STATUS_CODE.addMessage(translationResult, responseElementPath, ValidationMessage.Type.warning, responseStatus);

            return false;
        }

        // Numeric codes such as "0", "-1" or "600" parse fine but still fail here, since only 100
        // to 599 is accepted.
        if (IS_INTEGER_STATUS_CODE_IN_RANGE.negate().test(parsedStatusCode.get())) {
            Oas3ToRwadef4ConversionMessage.STATUS_CODE_OUT_OF_RANGE.addMessage(translationResult, responseElementPath, ValidationMessage.Type.warning, responseStatus);
            return false;
        }

        return true;
    }

    /**
     * Return the optional integer value corresponding to the provided status code.
     *
     * @param responseStatus status of response.
     * @return optional integer value corresponding to the provided status code, or an empty optional if the type do no represent an integer.
     */
    private static Optional<Integer> convertStatusCodeToInteger(final String responseStatus) {
        try {
            // Integer.parseInt accepts a leading sign and rejects surrounding spaces, so "+200"
            // passes as 200 while " 200" is unrecognised.
            return Optional.of(Integer.parseInt(responseStatus));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
