/*
 * Defines the single message the RWADef4 to Swagger 2.0 for Azure conversion can report, pairing a
 * message code with a different internationalization key. The adaptation that finds a required
 * query parameter sharing a required path variable's name adds it as an error.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

/**
 * Enumeration of the messages that can occur during the translation from RWADef4 to Swagger 2.0 for Azure
 */
public enum Rwadef4ToSwagger20ForAzureConversionMessages implements ConversionMessage {
    DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS("AZURE_SWAGGER2_EXPORT_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS", "RWADEF4_AZURE_SWAGGER2_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS");

    private final String code;
    private final String i18nKey;

    Rwadef4ToSwagger20ForAzureConversionMessages(String code, String i18nKey){
        this.code = code;
        this.i18nKey = i18nKey;
    }

    @Override
    public String getI18nKey(){
        return i18nKey;
    }


    @Override
    public String getCode() {
        return code;
    }
}
