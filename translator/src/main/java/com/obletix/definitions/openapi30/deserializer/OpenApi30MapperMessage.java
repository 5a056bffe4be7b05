/*
 * Enumerates mapper messages for the ConversionMessage contract; its single constant reports a
 * failure to parse an external reference, and it uses the same string as both code and i18n key.
 */
package com.obletix.definitions.openapi30.deserializer;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum OpenApi30MapperMessage implements ConversionMessage {

    EXTERNAL_REFERENCE_PARSING_FAILURE("OPENAPI30_EXTERNAL_REFERENCE_PARSING_FAILURE", "OPENAPI30_EXTERNAL_REFERENCE_PARSING_FAILURE");

    private final String code;
    private final String i18nKey;

    OpenApi30MapperMessage(String code, String i18nKey) {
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
