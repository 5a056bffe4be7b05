/*
 * Supplies Jackson mappers set up for studio definitions: the base configuration, plus reading an
 * empty JSON array as null where an object is expected.
 */
package com.obletix.definitions.studio2rwadef3translation.deserializer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.utils.utilitary.GenericObjectMapperProvider;

public class Studio2ObjectMapperProvider extends GenericObjectMapperProvider {

  /**
   * Shared instance that Studio2Mapper uses.
   */
  public static Studio2ObjectMapperProvider STUDIO2_OBJECT_MAPPER_PROVIDER = new Studio2ObjectMapperProvider();

  private Studio2ObjectMapperProvider() {
  }

  @Override
  protected ObjectMapper configure(ObjectMapper objectMapper) {
    // Enabling after super keeps every base setting.
    return super.configure(objectMapper)
      .enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
  }
}
