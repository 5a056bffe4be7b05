/*
 * Lists the message kinds the Swagger 2.0 validator reports: a global failure to run the schema
 * check, a failing field, an invalid HTTP method, an invalid path, and an unexpected error. Each
 * constant's code and i18n key are identical strings, and the two getters return them unchanged.
 */
package com.obletix.definitions.swagger20.validator;

import com.obletix.definitions.utils.conversion.LegacyConversionMessage;

/**
 * Validation messages raised while validating a Swagger 2.0 definition.
 */
public enum Swagger2ValidatorMessage implements LegacyConversionMessage {
  GLOBAL_PROCESSING_ERROR("SWAGGER2_CANT_VALIDATE_SCHEMA", "SWAGGER2_CANT_VALIDATE_SCHEMA"),
  FIELD_VALIDATION_ERROR("SWAGGER2_ERROR_VALIDATING_FIELD", "SWAGGER2_ERROR_VALIDATING_FIELD"),
  INVALID_HTTP_METHOD_ERROR("SWAGGER2_ERROR_MESSAGE_INVALID_HTTP_METHOD_RULE", "SWAGGER2_ERROR_MESSAGE_INVALID_HTTP_METHOD_RULE"),
  INVALID_PATH_ERROR("SWAGGER2_ERROR_MESSAGE_INVALID_PATH_RULE", "SWAGGER2_ERROR_MESSAGE_INVALID_PATH_RULE"),
  UNEXPECTED_ERROR("SWAGGER2_UNEXPECTED_ERROR", "SWAGGER2_UNEXPECTED_ERROR");

  private final String code;
  private final String i18nKey;

  Swagger2ValidatorMessage(String code, String i18nKey) {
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
