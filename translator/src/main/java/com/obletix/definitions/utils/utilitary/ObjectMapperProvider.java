/*
 * Picks the object mapper to use for a given media type.
 */
package com.obletix.definitions.utils.utilitary;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface ObjectMapperProvider {
    ObjectMapper getMapper(MediaType mediaType);
}
