/*
 * Defines the seven messages that the AWS-oriented RWADEF4 to OAS3 adaptations report, and each
 * pairs a code with an i18n key. Adaptations call addMessage on a constant, passing a result, a
 * functional path and a severity. Every code starts with OAS3_AWS_IMPORT_ and every key starts
 * with OAS3_AWS_RWADEF4_, and both then end with the constant's own name.
 */
package com.obletix.definitions.rwadef4oas3awstranslation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Rwadef4ToOas3ForAwsConversionMessages implements ConversionMessage {

    UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE(
            "OAS3_AWS_IMPORT_UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE",
            "OAS3_AWS_RWADEF4_UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE"
    ),

    WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE(
            "OAS3_AWS_IMPORT_WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE",
            "OAS3_AWS_RWADEF4_WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE"
    ),

    UNSUPPORTED_MEDIA_TYPE_RANGE(
            "OAS3_AWS_IMPORT_UNSUPPORTED_MEDIA_TYPE_RANGE",
            "OAS3_AWS_RWADEF4_UNSUPPORTED_MEDIA_TYPE_RANGE"
    ),

    UNSUPPORTED_DEFAULT_RESPONSE(
            "OAS3_AWS_IMPORT_UNSUPPORTED_DEFAULT_RESPONSE",
            "OAS3_AWS_RWADEF4_UNSUPPORTED_DEFAULT_RESPONSE"
    ),

    UNSUPPORTED_RESPONSE_RANGE(
            "OAS3_AWS_IMPORT_UNSUPPORTED_RESPONSE_RANGE",
            "OAS3_AWS_RWADEF4_UNSUPPORTED_RESPONSE_RANGE"
    ),

    UNSUPPORTED_SECURITY_SCHEMES(
            "OAS3_AWS_IMPORT_UNSUPPORTED_SECURITY_SCHEMES",
            "OAS3_AWS_RWADEF4_UNSUPPORTED_SECURITY_SCHEMES"
    ),

    DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS(
            "OAS3_AWS_IMPORT_DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS",
            "OAS3_AWS_RWADEF4_DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS"
    );

    /**
     * Returned by getCode. The separate i18nKey below is returned by getI18nKey, and both values
     * are fixed per constant.
     */
    private final String code;
    private final String i18nKey;

    Rwadef4ToOas3ForAwsConversionMessages(String code, String i18nKey) {
        this.code = code;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getI18nKey() {
        return i18nKey;
    }

    @Override
    public String getCode() {
        return code;
    }
}
