package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.media.Encoding;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helpers for the encoding objects of OpenAPI 3.0 media types.
 */
public class Oas3EncodingUtils {

    private Oas3EncodingUtils() {
    }

    /**
     * The content types of an encoding, whose contentType is a comma-separated list: e.g.
     * "image/png, image/jpeg" gives image/png and image/jpeg. Blank entries are left out.
     */
    public static List<String> splitContentTypes(Encoding encoding) {
        // A null contentType throws a NullPointerException, so only encodings that set one may be
        // passed. "a,,b" gives a and b, and a blank value gives an empty list.
        return Arrays.stream(encoding.getContentType().split(","))
                .map(String::trim)
                .filter(contentType -> !contentType.isEmpty())
                .collect(Collectors.toList());
    }
}
