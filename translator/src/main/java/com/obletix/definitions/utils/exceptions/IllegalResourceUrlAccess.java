package com.obletix.definitions.utils.exceptions;

/**
 * Should be thrown by custom {@link java.net.URLConnection}
 * implementations to prevent the loading of unauthorised file.
 */
public class IllegalResourceUrlAccess extends RuntimeException {

    /**
     * Unchecked, so a URLConnection can throw it from methods that only declare IOException.
     */
    public IllegalResourceUrlAccess(String message) {
        super(message);
    }
}
