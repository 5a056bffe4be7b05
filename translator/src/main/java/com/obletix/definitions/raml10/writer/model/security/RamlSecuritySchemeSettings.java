/*
 * Holds a security scheme's settings: the two OAuth 1.0 endpoints, the authorization and access
 * token endpoints, the allowed grant types and the scopes. Grants are values of a nested enum that
 * Jackson writes and reads by their wire string. Each grant also records which URLs it needs. Both
 * list fields start empty, are left out of the output while empty, and are reset to an empty list
 * when set to null.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RamlSecuritySchemeSettings {

  public static enum  RamlOAuth2Grant {
    /**
     * Each constant's body sets its string and URL flags as the enum initializes, before the
     * static block indexes the constants by string. For example, CLIENT_CREDENTIALS needs a token
     * URL but no authorization URL.
     */
    AUTHORIZATION_CODE{{ value("authorization_code").requiresAuthorizationUrl(true).requiresTokenUrl(true); }},
    CLIENT_CREDENTIALS{{ value("client_credentials").requiresAuthorizationUrl(false).requiresTokenUrl(true); }},
    IMPLICIT{{ value("implicit").requiresAuthorizationUrl(true).requiresTokenUrl(true); }},
    PASSWORD{{ value("password").requiresAuthorizationUrl(false).requiresTokenUrl(true); }};

    /**
     * Maps a wire string such as "implicit" to its constant. It is filled once by the static block
     * below.
     */
    private static final Map<String, RamlOAuth2Grant> GRANTS = new HashMap<>();

    static {
      for (RamlOAuth2Grant grant : values()) {
        GRANTS.put(grant.value, grant);
      }
    }

    public String value;
    /**
     * Across the four grants, all need a token URL, and only authorization_code and implicit also
     * need an authorization URL. Callers read these flags through the accessors below.
     */
    public boolean requiresAuthorizationUrl;
    public boolean requiresTokenUrl;

    public boolean requiresAuthorizationUrl() {
      return requiresAuthorizationUrl;
    }

    public boolean requiresTokenUrl() {
      return requiresTokenUrl;
    }

    public  RamlOAuth2Grant value(String value) {
      this.value = value;
      return this;
    }

    public  RamlOAuth2Grant requiresAuthorizationUrl(boolean requiresAuthorizationUrl) {
      this.requiresAuthorizationUrl = requiresAuthorizationUrl;
    return this;
    }

    public  RamlOAuth2Grant requiresTokenUrl(boolean requiresTokenUrl) {
      this.requiresTokenUrl = requiresTokenUrl;
      return this;
    }

    @JsonValue
    public String getValue(){ return this.value; }

    @JsonCreator
    public static RamlOAuth2Grant fromValue(String lowerCamelCasedName){ return GRANTS.get(lowerCamelCasedName); }

  }

  /**
   * OAuth 1.0 only.
   */
  public String requestTokenUri;
  public String authorizationUri;
  public String accessTokenUri;
  /**
   * OAuth 1.0 only.
   */
  public String tokenCredentialsUri;
  /**
   * The list starts empty, so addAuthorizationGrant can append straight away, and NON_EMPTY keeps
   * it out of the output until something is added.
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public List<RamlOAuth2Grant> authorizationGrants = new ArrayList<>();
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public List<String> scopes = new ArrayList<>();

  public RamlSecuritySchemeSettings authorizationUri(String authorizationUri) {
    this.authorizationUri = authorizationUri;
    return this;
  }

  public RamlSecuritySchemeSettings accessTokenUri(String accessTokenUri) {
    this.accessTokenUri = accessTokenUri;
    return this;
  }

  public RamlSecuritySchemeSettings requestTokenUri(String requestTokenUri) {
    this.requestTokenUri = requestTokenUri;
    return this;
  }

  public RamlSecuritySchemeSettings tokenCredentialsUri(String tokenCredentialsUri) {
    this.tokenCredentialsUri = tokenCredentialsUri;
    return this;
  }

  @JsonSetter("authorizationGrants")
  public RamlSecuritySchemeSettings authorizationGrants(List<RamlOAuth2Grant> authorizationGrants) {
    // Null is replaced with an empty list. A non-null list is stored by reference, so later
    // additions change the caller's list.
    this.authorizationGrants = authorizationGrants == null ? new ArrayList<>() : authorizationGrants;
    return this;
  }


  @JsonSetter("scopes")
  public RamlSecuritySchemeSettings scopes(List<String> scopes) {
    this.scopes = scopes == null ? new ArrayList<>() : scopes;
    return this;
  }

  public RamlSecuritySchemeSettings addAuthorizationGrant(RamlOAuth2Grant auth2Grant) {
    // The setter already replaces null, so this check covers a null assigned directly to the
    // public field. A duplicate grant is appended again, not rejected.
    if (this.authorizationGrants == null) {
      this.authorizationGrants = new ArrayList<>();
    }
    this.authorizationGrants.add(auth2Grant);
    return this;
  }
}
