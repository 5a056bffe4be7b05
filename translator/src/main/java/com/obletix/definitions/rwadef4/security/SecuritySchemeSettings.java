/*
 * Holds the settings of a security scheme: plain URI and format strings, a grant list, and a
 * UuidMap of scopes whose parent is this element. Scopes get their keys either from Jackson,
 * through the scopes setter, or from attachScope, which generates one. Either way UuidMap.put
 * makes the map their parent, so a scope's reference reads .../settings/scopes/{uuid}. Empty grant
 * lists and scope maps are left out when written.
 */
package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The settings of a security scheme: the OAuth 2 URIs, grants and scopes, the OpenID Connect URL
 * or the bearer token format.
 */
@JsonPropertyOrder({"authorizationUri", "accessTokenUri", "refreshUrl", "authorizationGrants", "scopes", "openIdConnectUrl", "bearerFormat"})
public class SecuritySchemeSettings implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	public String authorizationUri;

	public String accessTokenUri;

	public String refreshUrl;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<OAuth2Grant> authorizationGrants = new ArrayList<>();

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Scope> scopes = new UuidMap<>(this, "scopes", "Scope");

	public String openIdConnectUrl;

	public String bearerFormat;

	public SecuritySchemeSettings authorizationUri(String authorizationUri) {
		this.authorizationUri = authorizationUri;
		return this;
	}

	public SecuritySchemeSettings accessTokenUri(String accessTokenUri) {
		this.accessTokenUri = accessTokenUri;
		return this;
	}

	public SecuritySchemeSettings refreshUrl(String refreshUrl) {
		this.refreshUrl = refreshUrl;
		return this;
	}

	@JsonSetter("authorizationGrants")
	public SecuritySchemeSettings authorizationGrants(List<OAuth2Grant> authorizationGrants) {
		// The field is never null after this setter, which turns null into an empty list; a
		// non-null list is kept itself, not copied, so later changes to it show here.
		this.authorizationGrants = authorizationGrants == null ? new ArrayList<>() : authorizationGrants;
		return this;
	}

	@JsonSetter("scopes")
	public SecuritySchemeSettings scopes(Map<UUID, Scope> scopes) {
		// The map is cleared and refilled rather than replaced, so it keeps this element as parent
		// and "scopes" as its step. A null argument throws NullPointerException.
		this.scopes.clear();
		this.scopes.putAll(scopes);
		return this;
	}

	public SecuritySchemeSettings attachScope(Scope scope) {
		this.scopes.attachChild(scope);
		return this;
	}

	public SecuritySchemeSettings openIdConnectUrl(String openIdConnectUrl) {
		this.openIdConnectUrl = openIdConnectUrl;
		return this;
	}

	public SecuritySchemeSettings bearerFormat(String bearerFormat) {
		this.bearerFormat = bearerFormat;
		return this;
	}

	@Override
	public void setParent(DefinitionElement parent) {
		this.parent = parent;
	}

	@Override
	public DefinitionElement getParent() {
		return parent;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// The technical step, found by reflection on SecurityScheme's fields, is also "settings".
		return Optional.of("settings");
	}
}
