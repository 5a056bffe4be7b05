/*
 * Conversion messages for RAML 0.8 to RWADef 2.0, each pairing a code with an i18n key; the one
 * entry uses the same string for both.
 */
package com.obletix.definitions.raml08;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Raml08ToRwadef20ConversionMessage implements ConversionMessage {
    PATH_WITH_DUPLICATES("RAML08_PATH_DUPLICATES_IGNORED", "RAML08_PATH_DUPLICATES_IGNORED"),

    ;

    private final String code;
    private final String i18nKey;

    Raml08ToRwadef20ConversionMessage(String code, String i18nKey) {
        this.code = code;
        this.i18nKey = i18nKey;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getCode() {
        return code;
    }
}
