/*
 * Describes a security scheme by its type, description, request details and settings. These are
 * written in that key order, and null or empty parts are left out. A nested enum maps each known
 * scheme kind to its display string, so Jackson writes and reads a kind by that string.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "type", "description", "describedBy", "settings" })
public class RamlSecurityScheme {

  public String                           type;
  public String                           description;
  public RamlSecuritySchemeDescribedBy    describedBy;
  public RamlSecuritySchemeSettings       settings;

  public enum RamlSchemeType {
    /**
     * Each constant sets its string in its own body, which runs while the constant is built. That
     * happens before the static block below indexes the constants by string, so the lookup sees
     * every value filled in.
     */
    BASIC { { value("Basic Authentication"); } },
    DIGEST{ { value("Digest Authentication"); } },
    OAUTH1{ { value("OAuth 1.0"); } },
    OAUTH2{ { value("OAuth 2.0"); } },
    PASS_THROUGH{ { value("Pass Through"); } };

    public String value;
    /**
     * Maps each display string to its constant. Each of the five constants has a distinct string,
     * so none overwrites another.
     */
    private static final Map<String, RamlSchemeType> TYPES = new HashMap<>();

    static {
      for (RamlSchemeType grant : values())
        TYPES.put(grant.value, grant);
    }

    public RamlSchemeType value(String value) {
      this.value = value;
      return this;
    }
    @JsonValue
    public String getValue(){ return this.value; }

    @JsonCreator
    public static RamlSchemeType fromValue(String lowerCamelCasedName){ return TYPES.get(lowerCamelCasedName); }

  }

  public RamlSecurityScheme type(String type) {
    this.type = type;
    return this;
  }

  public RamlSecurityScheme description(String description) {
    this.description = description;
    return this;
  }

  public RamlSecurityScheme describedBy(RamlSecuritySchemeDescribedBy describedBy) {
    this.describedBy = describedBy;
    return this;
  }

  public RamlSecurityScheme settings(RamlSecuritySchemeSettings settings) {
    this.settings = settings;
    return this;
  }
}
