/*
 * Holds static lookup tables that translate between Swagger 2.0 formats and OAuth2 flows and their
 * rwadef 3.0 counterparts. The tables are immutable, and a get for a key that is not listed
 * returns null.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;

import java.util.Map;

public class Swagger20Rwadef30Mappers {

    /**
     * This is a BiMap, so inverse() maps rwadef grants back to Swagger flows; the builder's
     * build() rejects a repeated value, which keeps both directions one-to-one. Resource-owner
     * password credentials is the only pairing whose names differ.
     */
    public static final BiMap<Swagger2Oauth2Flow, OAuth2Grant> SWAGGER_2_FLOWS_TO_RWADEF_3_GRANTS = new ImmutableBiMap.Builder<Swagger2Oauth2Flow, OAuth2Grant>()
            .put(Swagger2Oauth2Flow.AUTHORIZATION_CODE, OAuth2Grant.AUTHORIZATION_CODE)
            .put(Swagger2Oauth2Flow.CLIENT_CREDENTIALS, OAuth2Grant.CLIENT_CREDENTIALS)
            .put(Swagger2Oauth2Flow.IMPLICIT, OAuth2Grant.IMPLICIT)
            .put(Swagger2Oauth2Flow.RESOURCE_OWNER_PASSWORD_CREDENTIALS, OAuth2Grant.PASSWORD)
            .build();
    /**
     * Covers all six numeric formats, including FLOAT and DOUBLE; any other Swagger format yields
     * null here.
     */
    static final Map<Swagger20Format, NumberFormat> SWAGGER_2_TO_RWADEF_3_NUMBER_FORMATS = new ImmutableMap.Builder<Swagger20Format, NumberFormat>()
            .put(Swagger20Format.INT_8, NumberFormat.INT8)
            .put(Swagger20Format.INT_16, NumberFormat.INT16)
            .put(Swagger20Format.INT_32, NumberFormat.INT32)
            .put(Swagger20Format.INT_64, NumberFormat.INT64)
            .put(Swagger20Format.FLOAT, NumberFormat.FLOAT)
            .put(Swagger20Format.DOUBLE, NumberFormat.DOUBLE)
            .build();
    /**
     * Integer-only subset: FLOAT and DOUBLE are absent, so looking them up here returns null
     * instead of a format, which separates formats valid for integers from those valid only for
     * numbers.
     */
    static final Map<Swagger20Format, NumberFormat> SWAGGER_2_TO_RWADEF_3_INTEGER_FORMATS = new ImmutableMap.Builder<Swagger20Format, NumberFormat>()
            .put(Swagger20Format.INT_8, NumberFormat.INT8)
            .put(Swagger20Format.INT_16, NumberFormat.INT16)
            .put(Swagger20Format.INT_32, NumberFormat.INT32)
            .put(Swagger20Format.INT_64, NumberFormat.INT64)
            .build();
    /**
     * Converts in the opposite direction into Swagger20NumericFormat rather than Swagger20Format,
     * and it covers the same six values as the number table.
     */
    static final Map<NumberFormat, Swagger20NumericFormat> RWADEF_3_NUMBER_FORMATS_TO_SWAGGER_2 = new ImmutableMap.Builder<NumberFormat, Swagger20NumericFormat>()
            .put(NumberFormat.INT8, Swagger20NumericFormat.INT_8)
            .put(NumberFormat.INT16, Swagger20NumericFormat.INT_16)
            .put(NumberFormat.INT32, Swagger20NumericFormat.INT_32)
            .put(NumberFormat.INT64, Swagger20NumericFormat.INT_64)
            .put(NumberFormat.FLOAT, Swagger20NumericFormat.FLOAT)
            .put(NumberFormat.DOUBLE, Swagger20NumericFormat.DOUBLE)
            .build();
}
