package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.util.Optional;
import java.util.Set;

/**
 * Maps the OpenAPI 3.0 formats of integer and number schemas ("int32", "double", ...) to the
 * RWADEF 4 number formats and back. Integer schemas take only the integer formats; number schemas
 * take all of them. A format with no counterpart gives no format.
 */
class NumberFormatConverterUtils {

    private static final BiMap<NumberFormat, String> RWADEF4_TO_OAS3_FORMATS = new ImmutableBiMap.Builder<NumberFormat, String>()
            .put(NumberFormat.INT8, "int8")
            .put(NumberFormat.INT16, "int16")
            .put(NumberFormat.INT32, "int32")
            .put(NumberFormat.INT64, "int64")
            .put(NumberFormat.FLOAT, "float")
            .put(NumberFormat.DOUBLE, "double")
            .build();

    /**
     * The integer subset of the map keys. Float and double are left out, so "double" on an integer
     * schema yields no format.
     */
    private static final Set<NumberFormat> INTEGER_FORMATS = ImmutableSet.of(NumberFormat.INT8, NumberFormat.INT16, NumberFormat.INT32, NumberFormat.INT64);

    private NumberFormatConverterUtils() {
    }

    static Optional<NumberFormat> convertOAS3IntegerFormatToRwadef4(String oas3Format) {
        return convertOAS3NumberFormatToRwadef4(oas3Format).filter(INTEGER_FORMATS::contains);
    }

    static Optional<String> convertRwadef4IntegerFormatToOAS3(NumberFormat rwadef4Format) {
        // Optional.of requires a non-null format, so the shown callers wrap the field with
        // Optional.ofNullable first.
        return Optional.of(rwadef4Format).filter(INTEGER_FORMATS::contains).flatMap(NumberFormatConverterUtils::convertRwadef4NumberFormatToOAS3);
    }

    static Optional<NumberFormat> convertOAS3NumberFormatToRwadef4(String oas3Format) {
        // An unknown or absent string gives an empty result rather than throwing.
        return Optional.ofNullable(RWADEF4_TO_OAS3_FORMATS.inverse().get(oas3Format));
    }

    static Optional<String> convertRwadef4NumberFormatToOAS3(NumberFormat rwadef4Format) {
        return Optional.ofNullable(RWADEF4_TO_OAS3_FORMATS.get(rwadef4Format));
    }
}
