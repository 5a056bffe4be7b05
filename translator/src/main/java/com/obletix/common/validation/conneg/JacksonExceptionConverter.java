package com.obletix.common.validation.conneg;

import com.ctc.wstx.exc.WstxException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.google.common.base.Joiner;
import com.obletix.common.validation.exception.status.BadEntityException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates values to returns in case of deserialization error.
 * 
 * Those errors are often due to a malformed json content, or if property is
 * declared though it doesn't exist in the model, or if the data doesn't have
 * the right property type.
 * 
 * Memo :
 * <ul>
 *    <li>com.fasterxml.jackson.databind.JsonMappingException : general exception </li>
 *    <li>com.fasterxml.jackson.core.JsonParseException : can be thrown by the JsonParser </li>
 * </ul>
 * 
 */
public class JacksonExceptionConverter {

    public static final String DEFAULT_MESSAGE = "Request body content is malformed";

    /**
     * For root object, we let the propertyPath as empty.
     */
    private static final String ROOT_PROPERTY_PATH = "";
    private static final Map<Class<?>, String> TYPES_MAP = new HashMap<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(JacksonExceptionConverter.class);

    static {
        TYPES_MAP.put(int.class, "integer");
        TYPES_MAP.put(Integer.class, "integer");

        TYPES_MAP.put(long.class, "long");
        TYPES_MAP.put(Long.class, "long");

        TYPES_MAP.put(float.class, "float");
        TYPES_MAP.put(Float.class, "float");

        TYPES_MAP.put(double.class, "double");
        TYPES_MAP.put(Double.class, "double");

        TYPES_MAP.put(boolean.class, "boolean");
        TYPES_MAP.put(Boolean.class, "boolean");

        TYPES_MAP.put(double.class, "double");
        TYPES_MAP.put(Double.class, "double");

        TYPES_MAP.put(Date.class, "date");
    }

    /**
     * Order matters here. UnrecognizedPropertyException and InvalidFormatException are subclasses
     * of JsonMappingException, so they must be tested before it, or they would lose their specific
     * messages.
     */
    public static BadEntityException handleException(Throwable cause) {
        if (cause instanceof UnrecognizedPropertyException) {
            return handleException((UnrecognizedPropertyException) cause, ROOT_PROPERTY_PATH);
        }
        else if (cause instanceof JsonParseException) {
            return handleException((JsonParseException) cause, ROOT_PROPERTY_PATH);
        }
        else if (cause instanceof InvalidFormatException) {
            return handleException((InvalidFormatException) cause, ROOT_PROPERTY_PATH);
        }
        else if (cause instanceof JsonMappingException) {
            return handleException((JsonMappingException) cause, ROOT_PROPERTY_PATH);
        }
        else if (cause instanceof IOException) {
            // An IOException is only mapped when it wraps a Woodstox XML error. Any other
            // IOException falls through to the generic global error.
            Throwable t = cause.getCause();
            if (t != null && t instanceof WstxException) {
                return handleException((WstxException) t, ROOT_PROPERTY_PATH);
            }
        }
        LOGGER.error("The following cause was not expected for Jackson serialization exception:", cause);
        return new BadEntityException().addGlobalError(DEFAULT_MESSAGE);
    }

    private static BadEntityException handleException(final UnrecognizedPropertyException e, final String propertyPathPrefix) {

        // This converter only expects a bare unrecognized-property error. A wrapped cause is
        // escalated as a RuntimeException instead of being reported as a field error.
        if (e.getCause() != null) {
            throw new RuntimeException("Unexpected case", e);
        }

        return new BadEntityException().addFieldError(getPropertyPath(e, propertyPathPrefix),//
                                                      "This property does not exist",
                                                      getLocation(e));
    }

    private static BadEntityException handleException(final InvalidFormatException e, final String propertyPathPrefix) {
        String messageString;
        if (e.getCause() != null) {
            throw new RuntimeException("Unexpected case", e);
        }

        // Lookup is by the exact target class. Types absent from TYPES_MAP, such as String or
        // BigDecimal, get the generic "type not valid" message and are logged.
        String type = TYPES_MAP.get(e.getTargetType());
        if (type != null) {
            messageString = "value '" + e.getValue() + "': not a valid " + type;
        }
        else {
            LOGGER.error("The type {} was not found in the mapping table", e.getTargetType());
            messageString = "value '" + e.getValue() + "': type not valid";
        }
        return new BadEntityException().addFieldError(getPropertyPath(e, propertyPathPrefix),//
                                                      messageString,
                                                      getLocation(e));
    }

    /**
     * Get the path of the property concerned by the error (e.g : BookAuthor.name)
     * @param e {@link JsonMappingException} from which we want the path
     * @param propertyPathPrefix prefix for the property
     * @return a String which contain the path separate by '.'
     */
    private static String getPropertyPath(final JsonMappingException e, final String propertyPathPrefix) {
        // Builds a dotted path in which an array index is attached to the field before it. For the
        // references author, [2], name the result is "author[2].name".
        if (e.getPath() != null) {
            List<String> propertyNamesWithDepth = new ArrayList<>();
            String precedent = "";
            for (JsonMappingException.Reference r : e.getPath()) {
                // In case there is an nested element, variable is an index of it (see Reference
                // documentation: Index (0-based) of element that cannot be deserialized if
                // value is Collection or array). No real index if the value is -1.
                if (r.getIndex() != -1) {
                    propertyNamesWithDepth.add(precedent + '[' + r.getIndex() + ']');
                    // After an index the field is consumed, so it is not added a second time when
                    // the next reference arrives.
                    precedent = "";
                }
                else {
                    if (!precedent.isEmpty()) propertyNamesWithDepth.add(precedent);
                    precedent = r.getFieldName();
                }
            }
            if (!precedent.isEmpty()) propertyNamesWithDepth.add(precedent);
            StringBuilder sb = new StringBuilder(propertyPathPrefix);
            // The prefix is prepended with no separator. This works for ROOT_PROPERTY_PATH, which
            // is empty; a non-empty prefix is joined directly to the first name.
            return Joiner.on('.').appendTo(sb, propertyNamesWithDepth).toString();
        }
        return propertyPathPrefix;
    }

    /**
     * Tries to find the original location that caused the exception
     * @param e {@link JsonMappingException} from which we want the path
     * @param propertyPathPrefix prefix for the property
     */
    private static BadEntityException handleException(final JsonMappingException e, final String propertyPathPrefix) {
        // A wrapped parse error is reported with the parse message, using this mapping path as the
        // prefix.
        if (e.getCause() != null && e.getCause() instanceof JsonParseException) {
            return handleException((JsonParseException) e.getCause(), getPropertyPath(e, propertyPathPrefix));
        }
        return new BadEntityException().addFieldError(getPropertyPath(e, propertyPathPrefix), DEFAULT_MESSAGE, getLocation(e));
    }

    /**
     * Simplifies JsonParseException's message
     */
    private static BadEntityException handleException(final JsonParseException e, final String propertyPathPrefix) {

        final String originalMessage = e.getOriginalMessage();
        // Drops the trailing "(start ..." or "(from ..." detail from end-of-input messages. Only
        // the first part, trimmed, is kept as the field message.
        if (originalMessage != null && originalMessage.startsWith("Unexpected end-of-input")) {
            int index = originalMessage.indexOf("(start");
            if (index == -1) {
                index = originalMessage.indexOf("(from");
            }
            if (index != -1) {
                return new BadEntityException().addFieldError(propertyPathPrefix,
                                                              originalMessage.substring(0, index).trim(),
                                                              getLocation(e));
            }
        }
        // originalMessage may be null here, and it is passed on as is.
        return new BadEntityException().addFieldError(propertyPathPrefix, originalMessage, getLocation(e));
    }

    private static BadEntityException handleException(final WstxException e, final String propertyPathPrefix) {
        return new BadEntityException().addFieldError(propertyPathPrefix, DEFAULT_MESSAGE, getLocation(e));
    }

    private static String getLocation(final JsonProcessingException e) {
        if (e.getLocation() != null) {
            return "line: " + e.getLocation().getLineNr() + ", column: " + e.getLocation().getColumnNr();
        }
        // Null when Jackson reports no location, so the field error carries no position.
        return null;
    }

    private static String getLocation(final WstxException e) {
        if (e.getLocation() != null) {
            return "line: " + e.getLocation().getLineNumber() + ", column: " + e.getLocation().getColumnNumber();
        }
        return null;
    }
}
