/*
 * Holds two setters that put one named entry into an ApiResponse's headers or a Content's media
 * types, for code that applies map entries through a BiConsumer.
 */
package com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes;

import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class OasSetters {

    /**
     * The headers map is created on first use as a LinkedHashMap, so insertion order is kept and a
     * repeated header name replaces the earlier value.
     */
    public static BiConsumer<ApiResponse, Map.Entry<String, Header>> OAS_RESPONSE_HEADER_SETTER = (response, headerEntry) -> {
        if (response.getHeaders() == null) {
            response.setHeaders(new LinkedHashMap<>());
        }
        response.getHeaders().put(headerEntry.getKey(), headerEntry.getValue());
    };

    public static BiConsumer<Content, Map.Entry<String, MediaType>> OAS_CONTENT_MEDIATYPE_SETTER = (content, bodyEntry) ->
            content.addMediaType(bodyEntry.getKey(), bodyEntry.getValue());
}
