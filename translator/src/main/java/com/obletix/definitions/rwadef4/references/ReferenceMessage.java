/*
 * Enumerates the reference-resolution messages, each pairing an internal code with an i18n key
 * returned by the ConversionMessage getters; ReferenceResolver raises them when a target is
 * missing or of the wrong type.
 */
package com.obletix.definitions.rwadef4.references;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum ReferenceMessage implements ConversionMessage {
    /**
     * Each constant passes its code first and its i18n key second, which matches the constructor's
     * parameter order, not the field order.
     */
    INVALID_BROKEN_REFERENCE("INTERNAL_4_INVALID_BROKEN_REFERENCE", "RWADEF4_INVALID_BROKEN_REFERENCE"),
    REFERENCE_TO_AN_INVALID_TYPE("INTERNAL_4_REFERENCE_TO_AN_INVALID_TYPE", "RWADEF4_REFERENCE_TO_AN_INVALID_TYPE");

    private final String i18nKey;
    private final String code;

    /**
     * Creates a new ReferenceMessage.
     */
    ReferenceMessage(String code, String i18nKey) {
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
