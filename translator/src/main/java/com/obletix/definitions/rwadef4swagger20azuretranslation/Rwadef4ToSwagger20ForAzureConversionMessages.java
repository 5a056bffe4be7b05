/*
 * Defines the one conversion message for this translation, pairing a machine-readable code with a
 * key for looking up localized text.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Rwadef4ToSwagger20ForAzureConversionMessages implements ConversionMessage {

    /**
     * The duplicated-name adaptation adds this constant as an error once for each query parameter
     * whose name clashes with a path variable.
     */
    DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS("AZURE_SWAGGER2_EXPORT_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS",
            "RWADEF4_AZURE_SWAGGER2_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS");

    private final String code;
    private final String i18nKey;

    Rwadef4ToSwagger20ForAzureConversionMessages(String code, String i18nKey) {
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
