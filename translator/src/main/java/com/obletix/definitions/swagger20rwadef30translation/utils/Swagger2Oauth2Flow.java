package com.obletix.definitions.swagger20rwadef30translation.utils;

import java.util.Arrays;

/**
 * The OAuth 2.0 flows of Swagger 2.0, by their name in the "flow" field, with the URLs each flow
 * requires.
 */
public enum Swagger2Oauth2Flow {
    /**
     * The two flags are, in order, whether the flow needs an authorization URL and whether it
     * needs an access token URL. Only accessCode needs both.
     */
    IMPLICIT("implicit", true, false),
    RESOURCE_OWNER_PASSWORD_CREDENTIALS("password", false, true),
    CLIENT_CREDENTIALS("application", false, true),
    AUTHORIZATION_CODE("accessCode", true, true);

    public final String swaggerName;
    public final boolean isAuthorizationUrlRequired;
    public final boolean isAccessTokenUrlRequired;

    Swagger2Oauth2Flow(String swaggerName, boolean isAuthorizationUrlRequired, boolean isAccessTokenUrlRequired) {
        this.swaggerName = swaggerName;
        this.isAuthorizationUrlRequired = isAuthorizationUrlRequired;
        this.isAccessTokenUrlRequired = isAccessTokenUrlRequired;
    }

    /**
     * Returns null for an unknown or missing name.
     */
    public static Swagger2Oauth2Flow getSwagger2Oauth2FlowByName(String swaggerName) {
        // equals is called on each constant's name, so a null argument matches nothing instead of
        // throwing.
        return Arrays.stream(values())
                .filter(flow -> flow.swaggerName.equals(swaggerName))
                .findFirst()
                .orElse(null);
    }
}
