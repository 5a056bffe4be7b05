package com.obletix.definitions.apitesterformat6;

/**
 * The scheme of a tester URI. The constants are named as URI schemes are written, so a scheme read
 * from a URL is found by its name.
 */
public enum UriScheme {
    http,
    https;

    /**
     * An alias of https, not a third constant; values() still gives two constants.
     */
    public static final UriScheme HTTPS_SCHEME = https;
}
