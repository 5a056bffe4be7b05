package com.obletix.definitions.swagger12.util;

import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;

/**
 * The single entry point to the mappers that read and write Swagger 1.2 files; the lookup by
 * media type is inherited.
 */
public class Swagger12ObjectMapperProvider extends GenericObjectMapperProvider {

    public static final Swagger12ObjectMapperProvider SWAGGER12_OBJECT_MAPPER_PROVIDER = new Swagger12ObjectMapperProvider();

    /**
     * Private so SWAGGER12_OBJECT_MAPPER_PROVIDER stays the only instance of this class.
     */
    private Swagger12ObjectMapperProvider() {
    }
}
