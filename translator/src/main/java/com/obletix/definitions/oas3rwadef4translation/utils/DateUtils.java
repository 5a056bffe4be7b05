package com.obletix.definitions.oas3rwadef4translation.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage;
import com.obletix.definitions.openapi30.deserializer.OpenApi30ObjectMapperProvider;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.text.DateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to handle instance of {@link Date} in operation from/to OAS 3.
 */
public class DateUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateUtils.class);

    private static final ObjectMapper OBJECT_MAPPER = OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER
            .getMapper(MediaType.JSON);

    /**
     * Private constructor to prevent instantiation.
     */
    private DateUtils() {
        // do nothing
    }

    /**
     * Return the {@link String} representation of the provided {@link Date} following the format declared as expected by the OAS 3 specification.
     * .
     * @param oas3Date {@link Date} to serialize.
     * @return {@link Optional} filled with a {@link String} containing the representation of the attribute or empty {@link Optional}.
     */
    public static Optional<String> serializeDateToString(final Date oas3Date) {
        // Any failure, including a null date, is logged and turned into an empty Optional, so
        // callers never see an exception from here.
        try {
            // DateFormat is not thread-safe, so each call clones the shared mapper's format
            // instead of formatting with the instance that every caller would share.
            final DateFormat dateFormat = (DateFormat) (OBJECT_MAPPER.getDateFormat().clone());

            return Optional.of(dateFormat.format(oas3Date));
        } catch (Exception e) {
            LOGGER.warn("Unable to serialize OAS 3 date '{}' to JSON", oas3Date, e);

            return Optional.empty();
        }
    }

    /**
     * Return the {@link Date} obtained from the provided {@link String} which should be following the format declared as expected by the OAS 3 specification.
     * .
     * @param dateAsString {@link String} to convert to {@link Date}.
     * @return {@link TranslationResult} containing an {@link Optional} date for succeeded the conversion, or an empty {@link Optional} with messages when the conversion fails.
     */
    public static TranslationResult<Date> deserializeDateFromString(final String dateAsString, final Supplier<ElementPath> elementPathSupplier) {
        // A null or unparsable string ends in the catch block; the result is then empty and
        // carries a warning instead of throwing.
        try {
            // Parsing mutates the DateFormat's internal calendar, so a private clone keeps
            // concurrent deserializations from corrupting each other.
            final DateFormat dateFormat = (DateFormat) (OBJECT_MAPPER.getDateFormat().clone());

            return TranslationResult.of(dateFormat.parse(dateAsString));
        } catch (Exception e) {
            final TranslationResult<Date> emptyResult = TranslationResult.empty();

            // The element path is only computed here, on failure, which is why it arrives as a
            // supplier.
            Rwadef4ToOas3ConversionMessage.DATE_DESERIALIZATION_FAILURE.addMessage(emptyResult, elementPathSupplier.get(), ValidationMessage.Type.warning, dateAsString);

            // Logged at debug only, because the failure is already reported to the caller as a
            // warning message.
            LOGGER.debug("Unable to deserialize OAS 3 date from string '{}'", dateAsString, e);

            return emptyResult;
        }
    }
}
