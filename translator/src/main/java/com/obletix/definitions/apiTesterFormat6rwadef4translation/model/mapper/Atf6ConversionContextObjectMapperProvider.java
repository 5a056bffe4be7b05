/*
 * Supplies, through its one static instance, the media-type-specific ObjectMappers inherited from
 * GenericObjectMapperProvider that Atf6ConversionContextMapper uses.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation.model.mapper;

import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;

public class Atf6ConversionContextObjectMapperProvider extends GenericObjectMapperProvider {
    public static Atf6ConversionContextObjectMapperProvider ATF6_CONVERSION_CONTEXT_OBJECT_MAPPER_PROVIDER =  new Atf6ConversionContextObjectMapperProvider();

    private Atf6ConversionContextObjectMapperProvider() {}
}
