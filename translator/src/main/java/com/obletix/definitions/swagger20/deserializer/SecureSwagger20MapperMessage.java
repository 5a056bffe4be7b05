/*
 * Lists the conversion messages this mapper can raise, each pairing a code with an i18n key; its
 * single constant marks a reference resolution that failed on a connection error.
 */
package com.obletix.definitions.swagger20.deserializer;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum SecureSwagger20MapperMessage implements ConversionMessage {

    EXTERNAL_REFERENCE_PARSING_FAILURE("SWAGGER2_EXTERNAL_REFERENCE_PARSING_FAILURE",
            "SWAGGER2_EXTERNAL_REFERENCE_PARSING_FAILURE");

    private final String code;
    private final String i18nKey;

    SecureSwagger20MapperMessage(String code, String i18nKey) {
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
