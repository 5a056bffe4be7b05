package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How callers authenticate. Which fields are set depends on the type: an API key has a name (the
 * header or query parameter that carries it) and a placement; an OAuth 2.0 scheme has one grant,
 * the URLs that grant uses, and its scopes (scope name to description). Instances do not change
 * once built; the static factories build each kind.
 */
@JsonPropertyOrder({
        "type",
        "description",
        "name",
        "placement",
        "grant",
        "authorizationUrl",
        "tokenUrl",
        "scopes"
})
public class SecurityScheme {

    // PASS_THROUGH has no factory below; only the constructor builds a scheme of that type.
    public enum SchemeType {
        API_KEY,
        BASIC,
        DIGEST,
        PASS_THROUGH,
        OAUTH1,
        OAUTH2,
        CUSTOM
    }

    public enum ApiKeyPlacement {
        HEADER,
        QUERY
    }

    public enum OAuth2Grant {
        AUTHORIZATION_CODE,
        IMPLICIT,
        RESOURCE_OWNER_PASSWORD_CREDENTIALS,
        CLIENT_CREDENTIALS
    }

    public final SchemeType type;
    public final String description;
    public final String name;
    public final ApiKeyPlacement placement;
    public final OAuth2Grant grant;
    public final String authorizationUrl;
    public final String tokenUrl;
    /**
     * Never null: a missing map becomes an empty one, left out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public final Map<String, String> scopes;

    // No check ties the fields to the type, so any combination is accepted. The factories below
    // set only the fields of their kind and leave the others null.
    @JsonCreator
    public SecurityScheme(@JsonProperty("type") SchemeType type,
                          @JsonProperty("description") String description,
                          @JsonProperty("name") String name,
                          @JsonProperty("placement") ApiKeyPlacement placement,
                          @JsonProperty("grant") OAuth2Grant grant,
                          @JsonProperty("authorizationUrl") String authorizationUrl,
                          @JsonProperty("tokenUrl") String tokenUrl,
                          @JsonProperty("scopes") Map<String, String> scopes) {
        this.type = type;
        this.description = description;
        this.name = name;
        this.placement = placement;
        this.grant = grant;
        this.authorizationUrl = authorizationUrl;
        this.tokenUrl = tokenUrl;
        // Copied so that later changes to the caller's map are not seen here.
        this.scopes = Collections.unmodifiableMap(scopes == null ? new LinkedHashMap<>() : new LinkedHashMap<>(scopes));
    }

    public static SecurityScheme basic(String description) {
        // Basic, digest, OAuth 1.0 and custom schemes carry only type and description.
        return new SecurityScheme(SchemeType.BASIC, description, null, null, null, null, null, null);
    }

    public static SecurityScheme digest(String description) {
        return new SecurityScheme(SchemeType.DIGEST, description, null, null, null, null, null, null);
    }

    public static SecurityScheme oauth1(String description) {
        return new SecurityScheme(SchemeType.OAUTH1, description, null, null, null, null, null, null);
    }

    public static SecurityScheme custom(String description) {
        return new SecurityScheme(SchemeType.CUSTOM, description, null, null, null, null, null, null);
    }

    /**
     * @param name the name of the header that carries the key
     */
    public static SecurityScheme headerApiKey(String name, String description) {
        // Only name and HEADER placement are set; grant and URLs stay null and scopes is empty.
        return new SecurityScheme(SchemeType.API_KEY, description, name, ApiKeyPlacement.HEADER, null, null, null, null);
    }

    /**
     * @param name the name of the query parameter that carries the key
     */
    public static SecurityScheme queryApiKey(String name, String description) {
        // Same as headerApiKey, but with QUERY placement.
        return new SecurityScheme(SchemeType.API_KEY, description, name, ApiKeyPlacement.QUERY, null, null, null, null);
    }

    /**
     * An OAuth 2.0 scheme whose grant is not known.
     */
    public static SecurityScheme oAuth2WithoutFlow(String description) {
        // Grant and URLs stay null and scopes is empty.
        return new SecurityScheme(SchemeType.OAUTH2, description, null, null, null, null, null, null);
    }

    // Of the four grants, only authorization code sets both URLs. Implicit sets only
    // authorizationUrl, while password and client credentials set only tokenUrl. Null scopes
    // become an empty map.
    public static SecurityScheme oAuth2AuthorizationCode(String authorizationUrl, String tokenUrl, Map<String, String> scopes,
                                                         String description) {
        return new SecurityScheme(SchemeType.OAUTH2, description, null, null, OAuth2Grant.AUTHORIZATION_CODE, authorizationUrl,
                tokenUrl, scopes);
    }

    public static SecurityScheme oAuth2Implicit(String authorizationUrl, Map<String, String> scopes, String description) {
        return new SecurityScheme(SchemeType.OAUTH2, description, null, null, OAuth2Grant.IMPLICIT, authorizationUrl, null, scopes);
    }

    public static SecurityScheme oAuth2ResourceOwnerPasswordCredentials(String tokenUrl, Map<String, String> scopes,
                                                                        String description) {
        return new SecurityScheme(SchemeType.OAUTH2, description, null, null, OAuth2Grant.RESOURCE_OWNER_PASSWORD_CREDENTIALS, null,
                tokenUrl, scopes);
    }

    public static SecurityScheme oAuth2ClientCredentials(String tokenUrl, Map<String, String> scopes, String description) {
        return new SecurityScheme(SchemeType.OAUTH2, description, null, null, OAuth2Grant.CLIENT_CREDENTIALS, null, tokenUrl, scopes);
    }
}
