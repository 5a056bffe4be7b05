/*
 * Lists the problems that the Swagger 2.0 to rwadef 3.0 import can report. Each constant pairs a
 * reported code with a translation key, and both are exposed through the ConversionMessage
 * interface. Callers report a problem by calling addMessage on a constant with the converter, an
 * element path and a severity, as the vendor-extension helper does for INVALID_TALEND_EXTENSION.
 * Every code starts with SWAGGER2_IMPORT_ and every key starts with SWAGGER2_RWADEF3_, which keeps
 * them apart from the export messages.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Swagger20ToRwadef30ConversionMessage implements ConversionMessage {
    /**
     * Each constant passes the code first and the translation key second, matching the
     * constructor's parameter order, so swapping the two strings would silently swap what getCode
     * and getI18nKey return.
     */
    ADDITIONAL_PROPERTIES(
            "SWAGGER2_IMPORT_ADDITIONAL_PROPERTIES",
            "SWAGGER2_RWADEF3_ADDITIONAL_PROPERTIES"),
    PARAMETER_DUPLICATES(
            "SWAGGER2_IMPORT_PARAMETER_DUPLICATES",
            "SWAGGER2_RWADEF3_PARAMETER_DUPLICATES"),
    PATH_PARAMETER_OVERRIDING(
            "SWAGGER2_IMPORT_PATH_PARAMETER_OVERRIDING",
            "SWAGGER2_RWADEF3_PATH_PARAMETER_OVERRIDING"),
    PATH_DUPLICATES(
            "SWAGGER2_IMPORT_PATH_DUPLICATES",
            "SWAGGER2_RWADEF3_PATH_DUPLICATES"),
    INVALID_PARAMETER(
            "SWAGGER2_IMPORT_INVALID_PARAMETER",
            "SWAGGER2_RWADEF3_INVALID_PARAMETER"),
    SECURITY_COMPOSITION(
            "SWAGGER2_IMPORT_SECURITY_COMPOSITION",
            "SWAGGER2_RWADEF3_SECURITY_COMPOSITION"),
    TOO_MANY_BODY_PARAMETERS(
            "SWAGGER2_IMPORT_TOO_MANY_BODY_PARAMETERS",
            "SWAGGER2_RWADEF3_TOO_MANY_BODY_PARAMETERS"),
    STATUS_CODE_OUT_OF_BOUND(
            "SWAGGER2_IMPORT_STATUS_CODE_OUT_OF_BOUND",
            "SWAGGER2_RWADEF3_STATUS_CODE_OUT_OF_BOUND"),
    UNRECOGNISED_STATUS_CODE(
            "SWAGGER2_IMPORT_UNRECOGNISED_STATUS_CODE",
            "SWAGGER2_RWADEF3_UNRECOGNISED_STATUS_CODE"),
    OBJECT_PARAMETER(
            "SWAGGER2_IMPORT_OBJECT_PARAMETER",
            "SWAGGER2_RWADEF3_OBJECT_PARAMETER"),
    FORM_AND_BODY(
            "SWAGGER2_IMPORT_FORM_AND_BODY",
            "SWAGGER2_RWADEF3_FORM_AND_BODY"),
    WEB_FORMS_FORMATS(
            "SWAGGER2_IMPORT_WEB_FORMS_FORMATS",
            "SWAGGER2_RWADEF3_WEB_FORMS_FORMATS"),
    INVALID_INTEGER_FORMAT(
            "SWAGGER2_IMPORT_INVALID_INTEGER_FORMAT",
            "SWAGGER2_RWADEF3_INVALID_INTEGER_FORMAT"),
    INVALID_TYPE_REFERENCE(
            "SWAGGER2_IMPORT_INVALID_TYPE_REFERENCE",
            "SWAGGER2_RWADEF3_INVALID_TYPE_REFERENCE"),
    /**
     * Raised as a warning when an x-talend or x-restlet vendor extension cannot be mapped strictly
     * onto its expected class, even if a lenient retry later succeeds.
     */
    INVALID_TALEND_EXTENSION(
            "SWAGGER2_IMPORT_INVALID_TALEND_EXTENSION",
            "SWAGGER2_RWADEF3_INVALID_TALEND_EXTENSION"),
    UNSUPPORTED_COMPOSED_MODELS(
            "SWAGGER2_IMPORT_UNSUPPORTED_COMPOSED_MODELS",
            "SWAGGER2_RWADEF3_UNSUPPORTED_COMPOSED_MODELS"),
    INVALID_OAUTH2_MISSING_GRANT(
            "SWAGGER2_IMPORT_INVALID_OAUTH2_MISSING_GRANT",
            "SWAGGER2_RWADEF3_INVALID_OAUTH2_MISSING_GRANT"),
    MALFORMED_TYPE_REFERENCE(
            "SWAGGER2_IMPORT_MALFORMED_TYPE_REFERENCE",
            "SWAGGER2_RWADEF3_MALFORMED_TYPE_REFERENCE");

    /**
     * Identifier returned by getCode; unlike the constant name, it carries the import prefix that
     * tells the two conversion directions apart.
     */
    private final String code;
    /**
     * Key returned by getI18nKey, kept separate from the code so that the two can follow different
     * naming schemes.
     */
    private final String i18nKey;

    /**
     * Enum constructors are implicitly private, so the constant list above is the only way to
     * create values.
     */
    Swagger20ToRwadef30ConversionMessage(String code, String i18nKey) {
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
