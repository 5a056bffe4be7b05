/*
 * Enumerates the messages reported when converting a Rwadef4 definition to ApiTesterFormat6, each
 * pairing a stable code with the key used to look up its localized text, both exposed through the
 * ConversionMessage interface.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Rwadef4ToApiTesterFormat6ConversionMessage implements ConversionMessage {
    INVALID_TESTER_URI("ATF6_EXPORT_INVALID_TESTER_URI", "RWADEF4_ATF6_INVALID_TESTER_URI"),
    INVALID_DATATYPE_VALUE("ATF6_EXPORT_INVALID_DATATYPE_VALUE", "RWADEF4_ATF6_INVALID_DATATYPE_VALUE");

    private final String code;
    private final String i18nKey;

    Rwadef4ToApiTesterFormat6ConversionMessage(String code, String i18nKey) {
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
