package com.obletix.definitions.rwadef.utils.conversion;

import com.obletix.common.naming.convertor.strategy.UniqueNameIncrementStrategy;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonschema.schema.Schema;
import com.obletix.definitions.utils.jsonschema.schema.SimpleType;
import com.obletix.definitions.utils.utilitary.PathVariableUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers shared by the converters from and to RWADEF 2: names of generated elements, resource
 * paths, and number conversions.
 */
public class ConversionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConversionUtils.class);

    /**
     * Base name of representations created for inline structures that have no name.
     */
    public static final String ANONYMOUS_REPRESENTATION_NAME = "AnonymousRepresentation";

    /**
     * A resource path: "/" followed by segments separated by "/", each made of literal characters
     * and path variables such as "{id}"; a trailing "/" is accepted. Blanks, "?", "#" and empty
     * or unclosed braces are not.
     */
    private static final Pattern RESOURCE_PATH_PATTERN = Pattern.compile("(/([^/{}?#\\s]|\\{[^/{}?#\\s]+})*)+");

    private ConversionUtils() {
    }

    /**
     * @return the name itself when it is free, else the name followed by the separator and the
     * first free counter starting at 1 (with separator "_": "oauth", then "oauth_1", "oauth_2")
     */
    public static String generateUniqueName(String name, String separator, Collection<String> existingNames) {
        return new UniqueNameIncrementStrategy(name, separator).toUniqueName(name, existingNames);
    }

    public static boolean isValidResourcePath(String resourcePath) {
        // matches() requires the whole path to match. "" and "users" fail, while "/a//b" passes
        // because a segment may be empty. A null path throws NullPointerException.
        return RESOURCE_PATH_PATTERN.matcher(resourcePath).matches();
    }

    /**
     * @return a name made of the segments of the path, braces removed, joined with "_" (for
     * example "users_id_orders" for "/users/{id}/orders"), or "root" for "/"
     */
    public static String generateResourceName(String resourcePath) {
        // Braces are removed before the split, so "/a/{b}" and "/a/b" give the same name "a_b".
        // Empty segments from "//" or a trailing "/" are dropped.
        final String name = Arrays.stream(resourcePath.replaceAll("[{}]", "").split("/"))
                .filter(segment -> !segment.isEmpty())
                .collect(Collectors.joining("_"));
        return name.isEmpty() ? "root" : name;
    }

    /**
     * @return the name of a response that has no description, for example "Status 404"
     */
    public static String generateResponseName(Integer statusCode) {
        return "Status " + statusCode;
    }

    /**
     * @return true when the path declares the variable as "{name}"; otherwise false, with a warning
     * naming the element
     */
    public static boolean isPathVariableDeclaredInPath(String pathVariableName, String resourcePath, ElementPath elementPath) {
        // The name must match exactly, so "{Id}" in the path does not declare "id".
        final boolean declared = PathVariableUtils.getPathVariableNamesFromPath(resourcePath).contains(pathVariableName);
        if (!declared) {
            LOGGER.warn("The path variable '{}' is not declared in the path '{}', it was ignored. Through reference chain: {}",
                    pathVariableName, resourcePath, elementPath);
        }
        return declared;
    }

    /**
     * @return the value as an Integer, or null when it is null or out of the int range (with a
     * warning naming the element)
     */
    public static Integer intValue(BigInteger value, ElementPath elementPath) {
        if (value == null) {
            return null;
        }
        try {
            // intValueExact throws rather than truncating: 2147483648 (2^31) gives null here,
            // while 2147483647 is kept.
            return value.intValueExact();
        } catch (ArithmeticException e) {
            LOGGER.warn("The value {} is too large and was ignored. Through reference chain: {}", value, elementPath);
            return null;
        }
    }

    /**
     * @return null for null, the value itself for a BigDecimal, else the decimal written by its
     * text
     * @throws NumberFormatException when the text is not a number
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // The value goes through its text, so a Double 0.1 gives 0.1 rather than its exact binary
        // value. NaN and infinities have no decimal form and throw.
        return new BigDecimal(value.toString());
    }

    /**
     * Fills a property from the JSON schema (draft 4) of a property of an object: name,
     * description, required (from the object's list of required properties), list and unique
     * items for arrays, and the facets of the value (bounds, lengths, pattern, allowed values,
     * default), read from the single item schema for arrays. The type is left to the caller.
     */
    public static void fillPropertyFromSchema(List<String> required, String propertyName, Schema schema, Property property) {
        property.setName(propertyName);
        property.setDescription(schema.description);
        // A null required list makes every property optional.
        property.setRequired(required != null && required.contains(propertyName));

        Schema valueSchema = schema;
        if (SimpleType.ARRAY.hasName(schema.type)) {
            property.setList(true);
            property.setUniqueItems(Boolean.TRUE.equals(schema.uniqueItems));
            // A tuple of several item schemas, or missing items, leaves valueSchema as the array
            // schema, so the facets come from the array itself.
            if (schema.items != null && schema.items.isSingleItems()) {
                valueSchema = schema.items.asSingleItems().getSchema();
            } else if (schema.items != null && schema.items.asArrayItems().hasOneElement()) {
                valueSchema = schema.items.asArrayItems().getAsSingleItemsSchema();
            }
        }

        // toPlainString avoids exponents: a minimum of 1E+3 is written as "1000".
        property.setMin(valueSchema.minimum == null ? null : valueSchema.minimum.toPlainString());
        property.setMax(valueSchema.maximum == null ? null : valueSchema.maximum.toPlainString());
        property.setMinLength(valueSchema.minLength);
        property.setMaxLength(valueSchema.maxLength);
        property.setPattern(valueSchema.pattern);
        if (valueSchema._enum != null) {
            // Null values are dropped and the rest are turned to text, so 1 and "1" both become
            // "1".
            property.setEnumeration(valueSchema._enum.stream()
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .collect(Collectors.toList()));
        }
        if (valueSchema._default != null) {
            property.setDefaultValue(valueSchema._default.toString());
        }
    }
}
