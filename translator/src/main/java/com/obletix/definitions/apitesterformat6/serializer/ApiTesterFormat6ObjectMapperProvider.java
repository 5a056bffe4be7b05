package com.obletix.definitions.apitesterformat6.serializer;

import com.obletix.definitions.utils.utilitary.GenericObjectMapperProvider;

/**
 * Singleton entry point for the mappers of API Tester Format 6 documents; the mappers are the
 * shared JSON and YAML ones.
 */
public class ApiTesterFormat6ObjectMapperProvider extends GenericObjectMapperProvider {

    public static ApiTesterFormat6ObjectMapperProvider API_TESTER_FORMAT_6_OBJECT_MAPPER_PROVIDER = new ApiTesterFormat6ObjectMapperProvider();

    /**
     * Private, so the static field above holds the only instance; other code reads it instead of
     * constructing.
     */
    private ApiTesterFormat6ObjectMapperProvider() {
    }
}
