/*
 * Enumerates the two conversion messages reported when converting rwadef4 definitions to API
 * tester format 6, each giving a message code and an i18n key through ConversionMessage.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Rwadef4ToApiTesterFormat6ConversionMessage implements ConversionMessage {
    INVALID_TESTER_URI("ATF6_EXPORT_INVALID_TESTER_URI", "RWADEF4_ATF6_INVALID_TESTER_URI"),
    INVALID_DATATYPE_VALUE("ATF6_EXPORT_INVALID_DATATYPE_VALUE", "RWADEF4_ATF6_INVALID_DATATYPE_VALUE");




    private final String i18nKey;
    private final String code;

    /**
     * The code comes first and the i18n key second, the reverse of the field order.
     */
    Rwadef4ToApiTesterFormat6ConversionMessage(String code, String i18nKey) {
        this.i18nKey = i18nKey;
        this.code = code;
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
