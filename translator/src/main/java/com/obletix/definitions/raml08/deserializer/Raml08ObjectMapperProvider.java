/*
 * Offers a single shared Jackson mapper provider limited to YAML, handing YAML requests to the
 * generic parent and refusing every other media type.
 */
package com.obletix.definitions.raml08.deserializer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;

/**
 * {@link com.fasterxml.jackson.databind.ObjectMapper} provider.
 */
public class Raml08ObjectMapperProvider extends GenericObjectMapperProvider {
    /**
     * The constructor is private, so this field is the way to obtain an instance.
     */
    public static Raml08ObjectMapperProvider RAML08_OBJECT_MAPPER_PROVIDER = new Raml08ObjectMapperProvider();

    private Raml08ObjectMapperProvider() {
    }

    @Override
    public ObjectMapper getMapper(MediaType mediaType) {
        // A null media type makes this switch throw a NullPointerException before any case runs.
        switch (mediaType) {
            case YAML:
                return super.getMapper(mediaType);
            default:
                throw new IllegalArgumentException(String.format("Unsupported media type: %s", mediaType));
        }
    }
}
