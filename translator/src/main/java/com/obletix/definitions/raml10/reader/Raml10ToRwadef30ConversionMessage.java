/*
 * Lists the warnings and errors that the RAML 1.0 reader can report. Each constant carries a
 * message code and an internationalisation key, and both are read through the ConversionMessage
 * getters. Every constant passes the same string for both values, so looking a message up by code
 * or by key reaches the same entry.
 */
package com.obletix.definitions.raml10.reader;

import com.obletix.definitions.utils.conversion.ConversionMessage;

public enum Raml10ToRwadef30ConversionMessage implements ConversionMessage
{
    MESSAGE_MISSING_OAUTH2_ATTRIBUTE_WARNING( "RAML1_MESSAGE_MISSING_OAUTH2_ATTRIBUTE_WARNING", "RAML1_MESSAGE_MISSING_OAUTH2_ATTRIBUTE_WARNING" ),
    UNSUPPORTED_GRANT( "RAML1_UNSUPPORTED_GRANT", "RAML1_UNSUPPORTED_GRANT" ),
    EMPTY_GRANT( "RAML1_EMPTY_GRANT", "RAML1_EMPTY_GRANT" ),
    UNKNOWN_SECURITY_SCHEME_TYPE( "RAML1_UNKNOWN_SECURITY_SCHEME_TYPE", "RAML1_UNKNOWN_SECURITY_SCHEME_TYPE" ),
    UNSUPPORTED_PROTOCOL( "RAML1_UNSUPPORTED_PROTOCOL", "RAML1_UNSUPPORTED_PROTOCOL" ),
    BAD_URI( "RAML1_BAD_URI", "RAML1_BAD_URI" ),
    UNDECLARED_URI_PARAMETER( "RAML1_UNDECLARED_URI_PARAMETER", "RAML1_UNDECLARED_URI_PARAMETER" ),
    DUPLICATES_IN_PATH( "RAML1_PATH_DUPLICATES_IGNORED", "RAML1_PATH_DUPLICATES_IGNORED" ),
    RESPONSE_INVALID_STATUS_CODE( "RAML1_RESPONSE_HAS_INVALID_STATUS_CODE", "RAML1_RESPONSE_HAS_INVALID_STATUS_CODE" ),
    ANY_TYPES( "RAML1_ANY_TYPES", "RAML1_ANY_TYPES" ),
    NIL_TYPES( "RAML1_NIL_TYPES", "RAML1_NIL_TYPES" ),
    UNKOWN_TYPES( "RAML1_UNKOWN_TYPES", "RAML1_UNKOWN_TYPES" ),
    UNKOWN_TYPE_REF( "RAML1_UNKOWN_TYPE_REF", "RAML1_UNKOWN_TYPE_REF" ),
    BAD_INTEGER_FORMAT( "RAML1_BAD_INTEGER_FORMAT", "RAML1_BAD_INTEGER_FORMAT" ),
    XML_SCHEMA_NOT_SUPPORTED( "RAML1_XML_SCHEMA_NOT_SUPPORTED", "RAML1_XML_SCHEMA_NOT_SUPPORTED" ),
    JSON_SCHEMA_ITEMS_ARRAY_NOT_SUPPORTED("RAML1_JSON_SCHEMA_ITEMS_ARRAY_NOT_SUPPORTED", "RAML1_JSON_SCHEMA_ITEMS_ARRAY_NOT_SUPPORTED"),
    JSON_SCHEMA_ITEMS_REF_VALUE_NOT_SUPPORTED("RAML1_JSON_SCHEMA_ITEMS_REF_VALUE_NOT_SUPPORTED", "RAML1_JSON_SCHEMA_ITEMS_REF_VALUE_NOT_SUPPORTED"),
    JSON_SCHEMA_PARSING_ERROR( "RAML1_ERROR_WHEN_PARSING_JSON_SCHEMA", "RAML1_ERROR_WHEN_PARSING_JSON_SCHEMA" );

    /**
     * Identifies the message. The constant name and the code need not match: DUPLICATES_IN_PATH
     * carries RAML1_PATH_DUPLICATES_IGNORED.
     */
    private final String code;
    private final String i18nKey;

    /**
     * Both values are set once when the enum class loads and are final, so the getters return the
     * same strings for the life of the program.
     */
    Raml10ToRwadef30ConversionMessage(String code, String i18nKey)
    {
        this.code = code;
        this.i18nKey = i18nKey;
    }

    /**
     * Returns the key used to look up the message text, not the text itself.
     */
    @Override
    public String getI18nKey()
    {
        return i18nKey;
    }

    @Override
    public String getCode()
    {
        return code;
    }
}
