/*
 * Holds a security scheme's settings: authorization and access token URIs, the allowed OAuth2
 * grants and a map from scope name to scope text. Setters return the same object for chaining; the
 * list and map setters turn null into an empty collection, and empty collections are left out of
 * output. The nested OAuth2Grant enum ties each grant's text to whether it needs an authorization
 * URL and a token URL, and converts between that text and the constant when reading or writing.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecuritySchemeSettings {

    public String authorizationUri;
    public String accessTokenUri;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<OAuth2Grant> authorizationGrants = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, String> scopes = new LinkedHashMap<>();

    public SecuritySchemeSettings authorizationUri(String authorizationUri) {
        this.authorizationUri = authorizationUri;
        return this;
    }

    public SecuritySchemeSettings accessTokenUri(String accessTokenUri) {
        this.accessTokenUri = accessTokenUri;
        return this;
    }

    @JsonSetter("authorizationGrants")
    public SecuritySchemeSettings authorizationGrants(final List<OAuth2Grant> authorizationGrants) {
        // Null from input becomes an empty list, so addAuthorizationGrant and other callers get a
        // non-null list.
        this.authorizationGrants = authorizationGrants == null ? new ArrayList<>() : authorizationGrants;
        return this;
    }

    @JsonSetter("scopes")
    public SecuritySchemeSettings scopes(final Map<String, String> scopes) {
        this.scopes = scopes == null ? new LinkedHashMap<>() : scopes;
        return this;
    }

    public SecuritySchemeSettings addAuthorizationGrant(OAuth2Grant auth2Grant) {
        // The field is public and can be set to null directly, so a list is created here before
        // adding.
        if (authorizationGrants == null) {
            authorizationGrants = new ArrayList<>();
        }
        // There is no duplicate check, so adding the same grant twice stores it twice.
        authorizationGrants.add(auth2Grant);
        return this;
    }

    public enum OAuth2Grant {
        AUTHORIZATION_CODE {{
            // Each constant records its text and which URLs it needs; for example, implicit needs
            // the authorization URL but not the token URL, while password needs only the token
            // URL.
            value("authorizationCode").requiresAuthorizationUrl(true).requiresTokenUrl(true);
        }},
        CLIENT_CREDENTIALS {{
            value("clientCredentials").requiresAuthorizationUrl(false).requiresTokenUrl(true);
        }},
        IMPLICIT {{
            value("implicit").requiresAuthorizationUrl(true).requiresTokenUrl(false);
        }},
        PASSWORD {{
            value("password").requiresAuthorizationUrl(false).requiresTokenUrl(true);
        }};

        private static final Map<String, OAuth2Grant> GRANTS;
        public String value;
        public boolean requiresAuthorizationUrl;
        public boolean requiresTokenUrl;

        static {
            // Filled once after every constant has its text, keyed by that exact text.
            GRANTS = new HashMap<>();
            for (OAuth2Grant grant : values()) {
                GRANTS.put(grant.value, grant);
            }
        }

        public OAuth2Grant value(String value) {
            this.value = value;
            return this;
        }

        public OAuth2Grant requiresAuthorizationUrl(boolean requiresAuthorizationUrl) {
            this.requiresAuthorizationUrl = requiresAuthorizationUrl;
            return this;
        }

        public OAuth2Grant requiresTokenUrl(boolean requiresTokenUrl) {
            this.requiresTokenUrl = requiresTokenUrl;
            return this;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static OAuth2Grant fromValue(String lowerCamelCasedName) {
            // Unknown or differently cased text, such as "ClientCredentials", gives null rather
            // than an exception.
            return GRANTS.get(lowerCamelCasedName);
        }
    }
}
