/*
 * Holds the messages the Studio 2 to RWADEF 3 conversion reports through the ConversionMessage
 * interface, which reads each constant's code and text key.
 */
package com.obletix.definitions.studio2rwadef3translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

/**
 * The messages of the Studio 2 to RWADEF 3 conversion, each an internal code and the key of its
 * text.
 */
public enum Studio2Rwadef30ConversionMessage implements ConversionMessage {

    INVALID_ENDPOINT("STUDIO2_TO_3_INVALID_ENDPOINT", "STUDIO2_RWADEF3_INVALID_ENDPOINT"),
    INVALID_PARAMETER_TYPE("STUDIO2_TO_3_INVALID_PARAMETER_TYPE", "STUDIO2_RWADEF3_INVALID_PARAMETER_TYPE"),
    PROPERTIES_ON_RAW_REPRESENTATION("STUDIO2_TO_3_PROPERTIES_ON_RAW_REPRESENTATION", "STUDIO2_RWADEF3_PROPERTIES_ON_RAW_REPRESENTATION"),
    INVALID_RESPONSE_CODE("STUDIO2_TO_3_INVALID_RESPONSE_CODE", "STUDIO2_RWADEF3_INVALID_RESPONSE_CODE"),
    IGNORED_RESPONSE_NAME("STUDIO2_TO_3_IGNORED_RESPONSE_NAME", "STUDIO2_RWADEF3_IGNORED_RESPONSE_NAME");

    private final String code;
    private final String i18nKey;

    /**
     * The first argument is the code and the second the i18n key, so INVALID_ENDPOINT reports code
     * "STUDIO2_TO_3_INVALID_ENDPOINT" and key "STUDIO2_RWADEF3_INVALID_ENDPOINT".
     */
    Studio2Rwadef30ConversionMessage(String code, String i18nKey) {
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
