/*
 * Defines the conversion messages for Swagger 1.2 mapping. Each constant pairs a code with an i18n
 * key, here the same string, and the mapper raises it when an API declaration file cannot be
 * loaded.
 */
package com.obletix.definitions.swagger12.util;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Swagger12MapperMessage implements ConversionMessage {

    INVALID_API_DECLARATION("SWAGGER12_INVALID_API_DECLARATION", "SWAGGER12_INVALID_API_DECLARATION");

    private final String code;

    private final String i18nKey;

    Swagger12MapperMessage(String code, String i18nKey) {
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
