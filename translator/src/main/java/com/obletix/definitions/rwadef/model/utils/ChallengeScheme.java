package com.obletix.definitions.rwadef.model.utils;

/**
 * The authentication protocols an endpoint can ask callers to use (see
 * Endpoint.authenticationProtocol, which holds the name).
 */
public enum ChallengeScheme {
    HTTP_BASIC("HTTP_BASIC"),
    HTTP_DIGEST("HTTP_DIGEST"),
    HTTP_OAUTH("HTTP_OAUTH"),
    CUSTOM("CUSTOM");

    private final String name;

    /**
     * Every name equals its constant's name(), for example "HTTP_BASIC".
     */
    ChallengeScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
