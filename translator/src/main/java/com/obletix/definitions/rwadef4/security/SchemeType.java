package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of security scheme, written by their lower camel case value (e.g. "passThrough").
 */
public enum SchemeType {
	BASIC("basic"),
	DIGEST("digest"),
	BEARER("bearer"),
	OAUTH1("oauth1"),
	OAUTH2("oauth2"),
	OPEN_ID("openId"),
	PASS_THROUGH("passThrough"),
	CUSTOM("custom");

	/**
	 * Filled once when the class loads, so every constant can be found by its value.
	 */
	private static final Map<String, SchemeType> TYPES = new HashMap<>();

	static {
		for (SchemeType type : values()) {
			TYPES.put(type.value, type);
		}
	}

	public final String value;

	SchemeType(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

	/**
	 * @return the type of that value, or null for an unknown value
	 */
	@JsonCreator
	public static SchemeType fromValue(String lowerCamelCasedName) {
		// The match is exact and case-sensitive: "OAuth2" gives null, and so does a null value.
		return TYPES.get(lowerCamelCasedName);
	}
}
