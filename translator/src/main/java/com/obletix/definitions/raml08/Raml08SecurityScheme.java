/*
 * Lists the RAML 0.8 security scheme kinds, each with a type label and a regex that a scheme name
 * must match, and turns one into a RAML model scheme carrying that label. It also converts OAuth
 * 2.0 grants between RAML strings and model grants through one shared two-way map.
 */
package com.obletix.definitions.raml08;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;

/**
 * Security scheme of RAML 0.8.
 */
public enum Raml08SecurityScheme {
    OAUTH_1("OAuth 1.0", null),
    OAUTH_2("OAuth 2.0", null),
    BASIC("Basic Authentication", null),
    DIGEST("Digest Authentication", null),
    CUSTOM(null, "x\\-.*");

    private final String type;
    private final String regex;

    Raml08SecurityScheme(String type, String regex) {
        this.type = type;
        // With no regex given, the label itself is the pattern, so test("Basic Authentication")
        // matches BASIC.
        this.regex = regex == null ? type : regex;
    }

    public org.raml.model.SecurityScheme instantiate() {
        org.raml.model.SecurityScheme instance = new org.raml.model.SecurityScheme();
        instance.setType(getType());
        return instance;
    }

    public boolean test(String name) {
        // Null and empty names never match; String.matches needs the whole name to fit, so
        // "x-token" matches CUSTOM but "my-x-token" does not.
        return !EvalUtils.isNullOrEmpty(name) && name.matches(regex);
    }

    protected String getType() {
        return type;
    }

    /**
     * Both conversion methods read this one BiMap, so each grant string has exactly one model
     * grant and back; building it fails if a grant is given twice.
     */
    private static final BiMap<String, SecurityScheme.OAuth2Grant> GRANTS =
        new ImmutableBiMap.Builder<String, SecurityScheme.OAuth2Grant>()
            .put("code", SecurityScheme.OAuth2Grant.AUTHORIZATION_CODE)
            .put("token", SecurityScheme.OAuth2Grant.IMPLICIT)
            .put("owner", SecurityScheme.OAuth2Grant.RESOURCE_OWNER_PASSWORD_CREDENTIALS)
            .put("credentials", SecurityScheme.OAuth2Grant.CLIENT_CREDENTIALS).build();

    public static String toRamlGrant(SecurityScheme.OAuth2Grant definitionGrant, ElementPath definitionPath) {
        // Inverse lookup, e.g. IMPLICIT gives "token"; a grant missing from the map raises an
        // error naming the element path.
        String result = GRANTS.inverse().get(definitionGrant);
        if (null == result) {
            throw new RuntimeException(String.format("No grant found for '%s'. Through reference chain %s",
                definitionGrant, definitionPath));
        }
        return result;
    }

    public static SecurityScheme.OAuth2Grant toDefinitionGrant(String ramlGrant, ElementPath ramlElementPath) {
        // Lookup is case-sensitive: "code" gives AUTHORIZATION_CODE, but "Code" raises an error.
        SecurityScheme.OAuth2Grant result = GRANTS.get(ramlGrant);
        if (null == result) {
            throw new RuntimeException(String.format("No grant found for '%s'. Through reference chain %s", ramlGrant, ramlElementPath));
        }
        return result;
    }
}
