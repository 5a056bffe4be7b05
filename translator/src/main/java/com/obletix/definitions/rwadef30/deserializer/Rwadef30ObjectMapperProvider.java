package com.obletix.definitions.rwadef30.deserializer;

import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;

/**
 * The single entry point to the mappers that read and print RWADEF 3 definitions; the lookup by
 * media type is inherited.
 */
public class Rwadef30ObjectMapperProvider extends GenericObjectMapperProvider {

    /**
     * The only instance, since the constructor is private; Rwadef30Mapper reads and prints through
     * it.
     */
    public static final Rwadef30ObjectMapperProvider RWADEF30_OBJECT_MAPPER_PROVIDER = new Rwadef30ObjectMapperProvider();

    private Rwadef30ObjectMapperProvider() {
    }
}
