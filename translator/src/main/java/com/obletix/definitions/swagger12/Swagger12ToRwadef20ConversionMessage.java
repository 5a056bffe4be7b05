/*
 * Lists the messages the Swagger 1.2 to RWADef 2.0 conversion can report: an unreadable API
 * definition, API declarations that are not mapped, and missing API declarations. For each
 * constant here, the code and the internationalization key are the same string.
 */
package com.obletix.definitions.swagger12;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Swagger12ToRwadef20ConversionMessage implements ConversionMessage {

    UNABLE_TO_READ_API_DEFINITION(
            "SWAGGER12_UNABLE_TO_READ_API_DEFINITION",
            "SWAGGER12_UNABLE_TO_READ_API_DEFINITION"),

    API_DECLARATIONS_NOT_MAPPED(
            "SWAGGER12_API_DECLARATIONS_NOT_MAPPED",
            "SWAGGER12_API_DECLARATIONS_NOT_MAPPED"),

    API_DECLARATIONS_MISSING(
            "SWAGGER12_API_DECLARATIONS_MISSING",
            "SWAGGER12_API_DECLARATIONS_MISSING");

    private final String code;
    private final String i18nKey;

    Swagger12ToRwadef20ConversionMessage(String code, String i18nKey) {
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
