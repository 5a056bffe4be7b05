/*
 * Names the two web form media types and lets callers check a media type string against them or
 * list all of their strings.
 */
package com.obletix.definitions.utils.validation;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public enum WebFormMediaType {
    URLENCODED("application/x-www-form-urlencoded"),
    MULTIPART("multipart/form-data");

    private final String mediaType;

    WebFormMediaType(final String mediaType) {
        this.mediaType = mediaType;
    }

    public static boolean isWebFormMediaType(String mediaType) {
        // Matching is exact and case-sensitive through Objects.equals. A null argument gives
        // false, and a value carrying extra parameters does not match.
        return Arrays.stream(values()).anyMatch(enumItem -> Objects.equals(enumItem.mediaType, mediaType));
    }

    public static List<String> listWebFormMediaType() {
        // Builds a new list in declaration order, URLENCODED's string first, then MULTIPART's.
        return Arrays.stream(values()).map(item -> item.mediaType).collect(Collectors.toList());
    }
}
