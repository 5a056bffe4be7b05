package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The OAuth 2 grants, written by their lower camel case value. Each tells whether it needs an
 * authorization URI and a token URI; e.g. implicit needs only the authorization URI.
 */
public enum OAuth2Grant {
	/**
	 * The first flag says whether a scheme with this grant needs an authorization URI, the second
	 * whether it needs a token URI.
	 */
	AUTHORIZATION_CODE("authorizationCode", true, true),
	CLIENT_CREDENTIALS("clientCredentials", false, true),
	IMPLICIT("implicit", true, false),
	PASSWORD("password", false, true);

	/**
	 * Filled once when the class loads, so every constant can be found by its value.
	 */
	private static final Map<String, OAuth2Grant> GRANTS = new HashMap<>();

	static {
		for (OAuth2Grant grant : values()) {
			GRANTS.put(grant.value, grant);
		}
	}

	public final String value;
	public final boolean requiresAuthorizationUrl;
	public final boolean requiresTokenUrl;

	OAuth2Grant(String value, boolean requiresAuthorizationUrl, boolean requiresTokenUrl) {
		this.value = value;
		this.requiresAuthorizationUrl = requiresAuthorizationUrl;
		this.requiresTokenUrl = requiresTokenUrl;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

	/**
	 * @return the grant of that value, or null for an unknown value
	 */
	@JsonCreator
	public static OAuth2Grant fromValue(String lowerCamelCasedName) {
		// The match is exact: "AuthorizationCode" is unknown and gives null.
		return GRANTS.get(lowerCamelCasedName);
	}
}
