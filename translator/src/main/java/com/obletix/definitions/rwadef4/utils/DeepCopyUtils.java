/*
 * Deep-copies values by writing them to a JSON string with the shared RWADEF4 JSON mapper and
 * reading that string straight back, so the copy is rebuilt from text.
 */
package com.obletix.definitions.rwadef4.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4ObjectMapperProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeepCopyUtils {
  public static <K, V> Map<K, V> cloneMap(Map<K, V> map) throws IOException {
    ObjectMapper objectMapper = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getJsonMapper();
    String mapAsJson = objectMapper.writeValueAsString(map);

    // Map keys pass through JSON as strings and come back as string keys of a new LinkedHashMap.
    return objectMapper.readValue(mapAsJson, LinkedHashMap.class);
  }

  public static <T> T cloneObject(T object) throws IOException {
    if (object == null) {
      return null;
    }
    ObjectMapper objectMapper = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getJsonMapper();
    String objectAsJson = objectMapper.writeValueAsString(object);

    // Reading into Object.class yields Jackson's untyped form of maps, lists and scalars, so the
    // unchecked cast matches only when T is such a type.
    return (T) objectMapper.readValue(objectAsJson, Object.class);
  }
}
