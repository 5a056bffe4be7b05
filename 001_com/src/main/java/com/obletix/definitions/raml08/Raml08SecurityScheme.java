/*
 * Tells which RAML 0.8 security scheme a type string belongs to, builds raml-model schemes of a
 * given kind, and converts OAuth 2 grant names between RAML and the definition model. Each
 * constant holds a display type and a regex. test matches against the regex, and instantiate
 * copies the type into a new org.raml.model.SecurityScheme. The static GRANTS bimap serves both
 * directions of grant conversion.
 */
package com.obletix.definitions.raml08;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.obletix.definitions.rwadef.model.SecurityScheme.OAuth2Grant;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;

/**
 * Defines the raml 08 security schemes.
 * And provide a way to evaluate if some security scheme element is a specific one.
 */
public enum Raml08SecurityScheme {
    OAUTH_1("OAuth 1.0", null),
    OAUTH_2("OAuth 2.0", null),
    BASIC("Basic Authentication", null),
    DIGEST("Digest Authentication", null),
    /**
     * No fixed type, so any type beginning with "x-" matches, e.g. "x-token"; instantiate on this
     * constant sets a null type.
     */
    CUSTOM(null, "x\\-.*");

    private final String type;
    private final String regex;

    Raml08SecurityScheme(String type, String regex) {
        this.type = type;
        // A null regex falls back to the type itself, so the standard schemes match their exact
        // type string used as a pattern.
        this.regex = regex == null ? type : regex;
    }
    public org.raml.model.SecurityScheme instantiate() {
        org.raml.model.SecurityScheme instance = new org.raml.model.SecurityScheme();
        instance.setType(getType());
        return instance;
    }
    /**
     * String.matches needs the whole string to fit, so "x-custom" passes CUSTOM but "my-x-custom"
     * does not; values EvalUtils.isNullOrEmpty flags return false before matching.
     */
    public boolean test(String actualType) {
        return !EvalUtils.isNullOrEmpty(actualType) && actualType.matches(regex);
    }
    protected String getType() {
        return type;
    }

    /**
     * ImmutableBiMap rejects duplicate keys or values at build time, which keeps inverse() a valid
     * one-to-one lookup.
     */
    private static final BiMap<String, OAuth2Grant> GRANTS = new ImmutableBiMap.Builder<String, OAuth2Grant>()
            .put("code", OAuth2Grant.AUTHORIZATION_CODE)
            .put("token", OAuth2Grant.IMPLICIT)
            .put("owner", OAuth2Grant.RESOURCE_OWNER_PASSWORD_CREDENTIALS)
            .put("credentials", OAuth2Grant.CLIENT_CREDENTIALS)
            .build();


    /**
     * Reverse lookup, e.g. AUTHORIZATION_CODE gives "code"; any grant with no entry throws, and
     * elementPath only appears in the message.
     */
    public static String toRamlGrant(OAuth2Grant grant, ElementPath elementPath){
        final String result = GRANTS.inverse().get(grant);
        if (result == null)
            throw new RuntimeException(String.format("No grant found for '%s'. Through reference chain %s", grant, elementPath));
        return result; 
    }
    
    /**
     * Forward lookup is case sensitive, e.g. "token" gives IMPLICIT while "Token" throws.
     */
    public static OAuth2Grant toDefinitionGrant(String grant, ElementPath elementPath){
        final OAuth2Grant result = GRANTS.get(grant);
        if (result == null)
            throw new RuntimeException(String.format("No grant found for '%s'. Through reference chain %s", grant, elementPath));
        return result;
    }
}
