package com.obletix.definitions.raml10.writer.model.utils;

import com.fasterxml.jackson.annotation.JsonValue;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * RAML 1.0 number formats. The integer formats bound their values; float and double only need a
 * finite value (float within the float range).
 */
public enum RamlNumberFormat {
    DOUBLE,
    FLOAT,
    INT8(Byte.MIN_VALUE, Byte.MAX_VALUE),
    INT16(Short.MIN_VALUE, Short.MAX_VALUE),
    INT32(Integer.MIN_VALUE, Integer.MAX_VALUE),
    INT64(Long.MIN_VALUE, Long.MAX_VALUE);

    /**
     * The bound is the printed largest float, 3.4028235E38, compared by magnitude.
     */
    private static final BigDecimal MAX_FLOAT = new BigDecimal(Float.toString(Float.MAX_VALUE));

    private final BigInteger minimum;
    private final BigInteger maximum;

    /**
     * DOUBLE and FLOAT have no bounds. A null minimum is how the other methods tell them from the
     * integer formats.
     */
    RamlNumberFormat() {
        this.minimum = null;
        this.maximum = null;
    }

    RamlNumberFormat(long minimum, long maximum) {
        this.minimum = BigInteger.valueOf(minimum);
        this.maximum = BigInteger.valueOf(maximum);
    }

    /**
     * Serialized names are lower case, for example "int32".
     */
    @JsonValue
    public String lowerCaseName() {
        return name().toLowerCase();
    }

    /**
     * Whether the number is a whole number that fits the format; a null format accepts any whole
     * number.
     */
    public static boolean isNumberOfIntegerFormat(Number number, RamlNumberFormat format) {
        BigDecimal value = toBigDecimal(number);
        // Zero passes whatever its scale. Otherwise trailing zeros are stripped first, so 2.00
        // counts as whole and 2.5 does not.
        if (value == null || value.signum() != 0 && value.stripTrailingZeros().scale() > 0) {
            return false;
        }
        return format == null || format.fits(value);
    }

    /**
     * Whether the number fits the format; a null format accepts any finite number.
     */
    public static boolean isNumberOfFormat(Number number, RamlNumberFormat format) {
        // Integer formats get the whole-number rule: 1.5 with int8 is rejected.
        if (format != null && format.minimum != null) {
            return isNumberOfIntegerFormat(number, format);
        }
        BigDecimal value = toBigDecimal(number);
        return value != null && (format == null || format.fits(value));
    }

    private boolean fits(BigDecimal value) {
        // FLOAT checks magnitude only, not lost precision. DOUBLE goes on to the branch below and
        // accepts any finite value.
        if (this == FLOAT) {
            return value.abs().compareTo(MAX_FLOAT) <= 0;
        }
        if (minimum == null) {
            return true;
        }
        // This is only reached after the whole-number check, so no fraction is dropped. For int8,
        // 127 fits and 128 fails.
        BigInteger integer = value.toBigInteger();
        return minimum.compareTo(integer) <= 0 && maximum.compareTo(integer) >= 0;
    }

    /**
     * Null for NaN, infinities and numbers that have no decimal form.
     */
    private static BigDecimal toBigDecimal(Number number) {
        if (number instanceof BigDecimal) {
            return (BigDecimal) number;
        }
        if (number instanceof BigInteger) {
            return new BigDecimal((BigInteger) number);
        }
        if (number instanceof Byte || number instanceof Short || number instanceof Integer || number instanceof Long) {
            return BigDecimal.valueOf(number.longValue());
        }
        // A NaN or infinite Float or Double prints as "NaN" or "Infinity", which BigDecimal
        // refuses, so the result is null.
        try {
            return new BigDecimal(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
