/*
 * Names the four OAuth 2.0 grant kinds of RAML 0.8 and maps a string to one by upper-casing it
 * first, so "code" yields CODE.
 */
package com.obletix.definitions.raml08;

/**
 * Authorization grant of RAML 0.8.
 */
public enum Raml08Oauth2AuthorizationGrant {
    CODE,
    TOKEN,
    CREDENTIALS,
    OWNER;

    public static Raml08Oauth2AuthorizationGrant fromLowerCaseString(String upperCaseStringValue) {
        return Raml08Oauth2AuthorizationGrant.valueOf(upperCaseStringValue.toUpperCase());
    }
}
