/*
 * Lets Jackson read an Endpoint by handing the parser back to its own codec, and turns a JSON null
 * endpoint into an empty Endpoint instead of null.
 */
package com.obletix.definitions.rwadef30.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.obletix.definitions.rwadef30.model.Endpoint;

import java.io.IOException;

public class EndpointDeserializer
        extends JsonDeserializer<Endpoint> {

   @Override
   public Endpoint deserialize(JsonParser jp,
                               DeserializationContext ctxt)
           throws IOException {
      return jp.getCodec().readValue(jp,
                                     Endpoint.class);
   }

   @Override
   public Endpoint getNullValue(DeserializationContext ctxt) throws JsonMappingException {
      // Jackson calls this for a JSON null token, so callers get an Endpoint with no fields set
      // rather than a null reference.
      return new Endpoint();
   }

}
