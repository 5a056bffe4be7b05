/*
 * Deep-copies maps and arbitrary objects by writing them to a JSON string with a shared Jackson
 * mapper and reading that string back. The copy holds freshly built objects, limited to what the
 * mapper can write as JSON.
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
        // Nested values come back as generic JSON types such as maps and lists, not as the
        // original classes. LinkedHashMap keeps the key order of the JSON.
        return objectMapper.readValue(mapAsJson, LinkedHashMap.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T cloneObject(T object) throws IOException {
        if (object==null) return null;
        ObjectMapper objectMapper = GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getJsonMapper();
        String objectAsJson = objectMapper.writeValueAsString(object);
        // Reading into Object.class turns a JSON object into a map and an array into a list, so
        // the cast is unchecked.
        return (T) objectMapper.readValue(objectAsJson, Object.class);
    }
}
