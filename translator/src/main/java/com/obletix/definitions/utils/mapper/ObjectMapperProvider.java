/*
 * Selects a Jackson mapper by media type; implementations supply the JSON and YAML mappers that
 * getMapper routes to.
 */
package com.obletix.definitions.utils.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.utils.utilitary.MediaType;

public interface ObjectMapperProvider {

    default ObjectMapper getMapper(MediaType mediaType) {
        switch (mediaType) {
            case JSON:
                return getJsonMapper();
            case YAML:
                return getYamlMapper();
            default:
                // A null mediaType fails earlier, at the switch, with a NullPointerException.
                throw new IllegalArgumentException(String.format("Unsupported media type: %s", mediaType));
        }
    }

    ObjectMapper getJsonMapper();

    ObjectMapper getYamlMapper();
}
