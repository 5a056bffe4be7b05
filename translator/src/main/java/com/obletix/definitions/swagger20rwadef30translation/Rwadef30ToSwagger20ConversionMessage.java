/*
 * Lists the problems that the rwadef 3.0 to Swagger 2.0 export can report, mostly about security
 * schemes, request bodies, web forms and examples. Each constant pairs a reported code starting
 * with SWAGGER2_EXPORT_ with a translation key starting with RWADEF3_SWAGGER2_, and both are
 * exposed through ConversionMessage.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Rwadef30ToSwagger20ConversionMessage implements ConversionMessage {
    /**
     * Arguments are the code followed by the translation key, in the same order as the constructor
     * parameters.
     */
    MULTIPLE_API_KEY_PARAMETERS(
            "SWAGGER2_EXPORT_MULTIPLE_API_KEY_PARAMETERS",
            "RWADEF3_SWAGGER2_MULTIPLE_API_KEY_PARAMETERS"),
    MISSING_SECURITY_SCHEME_TYPE(
            "SWAGGER2_EXPORT_MISSING_SECURITY_SCHEME_TYPE",
            "RWADEF3_SWAGGER2_MISSING_SECURITY_SCHEME_TYPE"),
    NO_OAUTH2_GRANT(
            "SWAGGER2_EXPORT_NO_OAUTH2_GRANT",
            "RWADEF3_SWAGGER2_NO_OAUTH2_GRANT"),
    TOO_MANY_OAUTH2_GRANTS(
            "SWAGGER2_EXPORT_TOO_MANY_OAUTH2_GRANTS",
            "RWADEF3_SWAGGER2_TOO_MANY_OAUTH2_GRANTS"),
    REQUIRED_OAUTH2_URL(
            "SWAGGER2_EXPORT_REQUIRED_OAUTH2_URL",
            "RWADEF3_SWAGGER2_REQUIRED_OAUTH2_URL"),
    MULTIPLE_EXAMPLES(
            "SWAGGER2_EXPORT_MULTIPLE_EXAMPLES",
            "RWADEF3_SWAGGER2_MULTIPLE_EXAMPLES"),
    /**
     * This shares its constant name with the import enum's ADDITIONAL_PROPERTIES, but its code and
     * key differ, so only the enum type or the code tells the two directions apart.
     */
    ADDITIONAL_PROPERTIES(
            "SWAGGER2_EXPORT_ADDITIONAL_PROPERTIES",
            "RWADEF3_SWAGGER2_ADDITIONAL_PROPERTIES"),
    MULTIPLE_BODIES(
            "SWAGGER2_EXPORT_MULTIPLE_BODIES",
            "RWADEF3_SWAGGER2_MULTIPLE_BODIES"),
    MISSING_BODY_MEDIATYPE(
            "SWAGGER2_EXPORT_MISSING_BODY_MEDIATYPE",
            "RWADEF3_SWAGGER2_MISSING_BODY_MEDIATYPE"),
    VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES(
            "SWAGGER2_EXPORT_VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES",
            "RWADEF3_SWAGGER2_VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES"),
    INVALID_WEB_FORM_PAYLOAD(
            "SWAGGER2_EXPORT_INVALID_WEB_FORM_PAYLOAD",
            "RWADEF3_SWAGGER2_INVALID_WEB_FORM_PAYLOAD"),
    UNAUTHORIZED_TYPE(
            "SWAGGER2_EXPORT_UNAUTHORIZED_TYPE",
            "RWADEF3_SWAGGER2_UNAUTHORIZED_TYPE"),
    INVALID_API_KEY_SCHEME(
            "SWAGGER2_EXPORT_INVALID_API_KEY_SCHEME",
            "RWADEF3_SWAGGER2_INVALID_API_KEY_SCHEME"),
    WARNING_TEMPLATE_INVALID_URL(
            "SWAGGER2_EXPORT_WARNING_TEMPLATE_INVALID_URL",
            "RWADEF3_SWAGGER2_WARNING_TEMPLATE_INVALID_URL"),
    IGNORED_SECURITY_SCHEME(
            "SWAGGER2_EXPORT_IGNORED_SECURITY_SCHEME",
            "RWADEF3_SWAGGER2_IGNORED_SECURITY_SCHEME");

    /**
     * Reported identifier; its prefix marks the message as belonging to the export direction.
     */
    private final String code;
    /**
     * Translation key, kept separate from the code so the displayed text can be looked up
     * independently of the identifier.
     */
    private final String i18nKey;

    Rwadef30ToSwagger20ConversionMessage(String code, String i18nKey) {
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
