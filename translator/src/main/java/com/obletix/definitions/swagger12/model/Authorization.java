package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * An authorization scheme of the resource listing. The type is "basicAuth", "apiKey" (the key is
 * passed as the header or query parameter keyname) or "oauth2" (with its scopes and grant types).
 */
@JsonPropertyOrder({
        "type",
        "passAs",
        "keyname",
        "scopes",
        "grantTypes"
})
public class Authorization {
    // Values expected in type; nothing here checks that type holds one of them.
    public static final String BASIC_AUTH = "basicAuth";
    public static final String API_KEY = "apiKey";
    public static final String OAUTH2 = "oauth2";

    public String type;
    public String passAs;
    public String keyname;
    // Written only when the list is non-empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Scope> scopes = new ArrayList<>();
    public GrantTypes grantTypes;

    @JsonPropertyOrder({
            "implicit",
            "authorization_code"
    })
    public static class GrantTypes {
        public ImplicitGrant implicit;
        // Written under the snake_case name the format uses, unlike the other camelCase fields.
        @JsonProperty("authorization_code")
        public AuthorizationCodeGrant authorizationCode;
    }

    public static class ImplicitGrant {
        public OAuth2Endpoint loginEndpoint;
    }

    @JsonPropertyOrder({
            "tokenRequestEndpoint",
            "tokenEndpoint"
    })
    public static class AuthorizationCodeGrant {
        public OAuth2Endpoint tokenRequestEndpoint;
        public OAuth2Endpoint tokenEndpoint;
    }

    public static class OAuth2Endpoint {
        public String url;

        // For Jackson
        public OAuth2Endpoint() {
        }

        public OAuth2Endpoint(String url) {
            this.url = url;
        }
    }
}
