/*
 * Message keys shared by converters; each constant carries a code and an i18n key, and the
 * inherited ConversionMessage methods add it to a TranslationResult under that code.
 */
package com.obletix.definitions.utils.conversion;

public enum GenericConversionMessage implements ConversionMessage{

    UNABLE_TO_COPY_EXAMPLE("UTILS_UNABLE_TO_COPY_EXAMPLE",
            "UTILS_UNABLE_TO_COPY_EXAMPLE"),
    DUPLICATED_NAME("UTILS_DUPLICATED_NAME",
            "UTILS_DUPLICATED_NAME");

    private final String code;
    private final String i18nKey;

    GenericConversionMessage(String code, String i18nKey){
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
