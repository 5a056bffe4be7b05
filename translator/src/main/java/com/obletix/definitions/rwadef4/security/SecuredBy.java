package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * A security requirement: the JSON reference of a security scheme and, for OAuth 2, the JSON
 * references of the scopes required. Null scopes means no scope list at all.
 */
@JsonPropertyOrder({"scheme", "scopes"})
public class SecuredBy {

	// The JSON reference of the scheme this requirement uses.
	public String scheme;

	// The list is kept as given, not copied, so later changes to it show here.
	public List<String> scopes;

	public SecuredBy scheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public SecuredBy scopes(List<String> scopes) {
		this.scopes = scopes;
		return this;
	}

	/**
	 * The requirement that no authentication is needed; in a securedBy list it is kept as a null
	 * item.
	 */
	public static class NoAuthentication extends SecuredBy {
	}
}
