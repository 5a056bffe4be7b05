/*
 * Decides whether an example value strictly conforms to a RAML 1.0 data type. The entry point
 * dispatches on the exact runtime class of the type. Integers and numbers are checked for format,
 * bounds and enumeration; strings for length, pattern and enumeration; booleans by Java type;
 * dates and times through the RAML parser's DateUtils. File, array and object types are never
 * reported as strict. The methods are static and keep no state beyond the shared logger and date
 * checker.
 */
package com.obletix.definitions.raml10.writer.model.utils;

import com.obletix.definitions.raml10.writer.model.types.RamlArrayDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlBooleanDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDateDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDatetimeDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlFileDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlIntegerDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlNumberDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlObjectDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlStringDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlTimeDataType;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.raml.yagi.framework.util.DateType;
import org.raml.yagi.framework.util.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleValidator.class);

    /**
     * The parser's date checks, set up as the parser sets them up (from the system properties).
     */
    private static final DateUtils DATE_UTILS = DateUtils.createFromProperties();

    /**
     * Returns true only when every constraint set on the type accepts the example. Unset
     * constraints (null fields, empty enumerations) are skipped.
     */
    public static boolean isRamlExampleStrict(Object example, RamlDataType ramlDataType) {
        Class<? extends RamlDataType> ramlDataTypeClass = ramlDataType.getClass();

        // Classes are compared with ==, not instanceof, so a subclass of any listed type matches
        // no branch and reaches the exception at the end.
        if (RamlIntegerDataType.class == ramlDataTypeClass) {
            return isStrictRamlIntegerExample(example, (RamlIntegerDataType) ramlDataType);
        } else if (RamlNumberDataType.class == ramlDataTypeClass) {
            return isStrictRamlNumberExample(example, (RamlNumberDataType) ramlDataType);
        } else if (RamlStringDataType.class == ramlDataTypeClass) {
            return isStringRamlStringExample(example, (RamlStringDataType) ramlDataType);
        } else if (RamlBooleanDataType.class == ramlDataTypeClass) {
            if (example instanceof Boolean) {
                return true;
            }
            return false;
        } else if (RamlDateDataType.class == ramlDataTypeClass) {
            // Date and time types validate the example's toString(), so any object whose text is a
            // valid date passes. A null example throws NullPointerException here.
            return DATE_UTILS.isValidDate(example.toString(), DateType.date_only, null);
        } else if (RamlTimeDataType.class == ramlDataTypeClass) {
            return DATE_UTILS.isValidDate(example.toString(), DateType.time_only, null);
        } else if (RamlDatetimeDataType.class == ramlDataTypeClass) {
            // A datetime type without a format is checked as RFC3339, passed as "rfc3339" via
            // lowerCaseName().
            RamlDatetimeFormat format = Optional.ofNullable(((RamlDatetimeDataType) ramlDataType).format).orElse(RamlDatetimeFormat.RFC3339);
            return DATE_UTILS.isValidDate(example.toString(), DateType.datetime, format.lowerCaseName());
        } else if (RamlFileDataType.class == ramlDataTypeClass) {
            // File, array and object examples are never considered strict, whatever their content.
            return false;
        } else if (RamlArrayDataType.class == ramlDataTypeClass) {
            return false;
        } else if (RamlObjectDataType.class == ramlDataTypeClass) {
            return false;
        }
        throw new RuntimeException("Unknown ramlDataTypeClass " + ramlDataTypeClass);
    }

    private static boolean isStringRamlStringExample(Object example, RamlStringDataType ramlDataType) {
        if (!(example instanceof String)) {
            return false;
        }
        String stringExample = (String) example;
        // Both length bounds are inclusive. With minLength 3, "ab" fails and "abc" passes; with
        // maxLength 3, "abcd" fails.
        if (ramlDataType.minLength != null && ramlDataType.minLength > stringExample.length()) {
            return false;
        }
        if (ramlDataType.maxLength != null && ramlDataType.maxLength < stringExample.length()) {
            return false;
        }
        // The pattern must match the whole string, not just a part of it (see safePatternMatches).
        if (ramlDataType.pattern != null && !safePatternMatches(ramlDataType.pattern, stringExample)) {
            return false;
        }
        // An empty or null enumeration means no restriction; otherwise the string must equal one
        // of the listed values.
        if (!EvalUtils.isNullOrEmpty(ramlDataType.enumeration) && !ramlDataType.enumeration.contains(stringExample)) {
            return false;
        }
        return true;
    }

    /**
     * Uses Pattern.matches, which requires a full-string match. A pattern that fails to compile is
     * logged and treated as a non-match, so the example is rejected instead of the exception
     * propagating.
     */
    private static boolean safePatternMatches(String pattern, String stringExample) {
        try {
            return Pattern.matches(pattern, stringExample);
        } catch (Exception e) {
            LOGGER.warn("Invalid pattern: \"{}\", could not validate string value: \"{}\"", pattern, stringExample, e);
            return false;
        }
    }

    private static boolean isStrictRamlIntegerExample(Object example, RamlIntegerDataType ramlRamlIntegerDataType) {
        if (!(example instanceof Number)) {
            return false;
        }
        Number n = (Number) example;
        // Whether the number fits the declared integer format is decided by RamlNumberFormat
        // before any bound is checked.
        if (!RamlNumberFormat.isNumberOfIntegerFormat(n, ramlRamlIntegerDataType.format)) {
            return false;
        }
        // Non-BigInteger numbers are converted through longValue() so they can be compared with
        // the BigInteger bounds and enumeration.
        BigInteger bi = example instanceof BigInteger ? (BigInteger) example : BigInteger.valueOf(((Number) example).longValue());

        // minimum.compareTo(bi) > 0 means the example is below the minimum. With minimum 5 and
        // example 3, compareTo returns 1 and the check fails; equal values pass, so bounds are
        // inclusive.
        if (ramlRamlIntegerDataType.minimum != null && ramlRamlIntegerDataType.minimum.compareTo(bi) > 0) {
            return false;
        }
        if (ramlRamlIntegerDataType.maximum != null && ramlRamlIntegerDataType.maximum.compareTo(bi) < 0) {
            return false;
        }
        // BigInteger.equals compares by value, so List.contains is enough for integer
        // enumerations.
        if (!EvalUtils.isNullOrEmpty(ramlRamlIntegerDataType.enumeration) && !ramlRamlIntegerDataType.enumeration.contains(bi)) {
            return false;
        }
        return true;
    }

    private static boolean isStrictRamlNumberExample(Object example, RamlNumberDataType ramlNumberDataType) {
        if (!(example instanceof Number)) {
            return false;
        }
        Number n = (Number) example;
        if (!RamlNumberFormat.isNumberOfFormat(n, ramlNumberDataType.format)) {
            return false;
        }
        // Converting through toString() keeps the decimal form. A Double 0.1 becomes BigDecimal
        // 0.1, not the long binary expansion that new BigDecimal(double) would produce.
        BigDecimal bi = example instanceof BigDecimal ? (BigDecimal) example : new BigDecimal(example.toString());

        if (ramlNumberDataType.minimum != null && ramlNumberDataType.minimum.compareTo(bi) > 0) {
            return false;
        }
        if (ramlNumberDataType.maximum != null && ramlNumberDataType.maximum.compareTo(bi) < 0) {
            return false;
        }
        // Uses compareTo rather than contains, because BigDecimal.equals also compares scale and
        // would treat 1.0 and 1.00 as different.
        if (!EvalUtils.isNullOrEmpty(ramlNumberDataType.enumeration) && !containsWithCompareTo(ramlNumberDataType.enumeration, bi)) {
            return false;
        }
        return true;
    }

    /**
     * Matches on numeric value only: with values [1.00], d = 1.0 gives compareTo 0 and returns
     * true.
     */
    private static boolean containsWithCompareTo(List<BigDecimal> values,
            BigDecimal d) {
        return values.stream().anyMatch(v -> (v.compareTo(d) == 0));
    }

}
