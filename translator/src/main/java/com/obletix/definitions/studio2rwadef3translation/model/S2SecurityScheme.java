/*
 * Describes a security scheme by kind, description and summary; kinds are written as lower camel
 * case strings and read back from them.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.CaseFormat;

public class S2SecurityScheme {
  public SchemeType type;
  public String description;
  public String summary;

  public enum SchemeType {
    BASIC, DIGEST, OAUTH1, OAUTH2, PASS_THROUGH, CUSTOM;

    @JsonValue
    public String getValue() {
      // PASS_THROUGH becomes passThrough, and OAUTH2 becomes oauth2.
      return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, this.name());
    }

    @JsonCreator
    public static SchemeType fromLowerCamelCase(String lowerCamelCasedName) {
      // Reverses getValue, so passThrough gives PASS_THROUGH; an unknown name throws.
      return SchemeType.valueOf(CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE,
        lowerCamelCasedName)
      );
    }
  }

}
