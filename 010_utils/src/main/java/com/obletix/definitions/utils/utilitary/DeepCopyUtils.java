/*
 * Copies maps and objects by writing them to a JSON string with the shared mapper and reading that
 * string back. The result shares no references with the input and holds whatever types the mapper
 * builds when it reads untyped JSON.
 */
package com.obletix.definitions.utils.utilitary;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeepCopyUtils {
    public static <K, V> Map<K, V> cloneMap(Map<K, V> map) throws IOException {
        ObjectMapper objectMapper = GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getJsonMapper();
        String mapAsJson = objectMapper.writeValueAsString(map);
        return objectMapper.readValue(mapAsJson, LinkedHashMap.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T cloneObject(T object) throws IOException {
        // Null is returned directly rather than serialized.
        if (object == null) {
            return null;
        }

        ObjectMapper objectMapper = GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getJsonMapper();
        String mapAsJson = objectMapper.writeValueAsString(object);
        return (T) objectMapper.readValue(mapAsJson, Object.class);
    }
}
