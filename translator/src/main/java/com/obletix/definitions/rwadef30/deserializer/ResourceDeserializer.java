/*
 * Reads a Resource by passing the parser back to its codec, and replaces a JSON null resource with
 * a freshly built, empty Resource.
 */
package com.obletix.definitions.rwadef30.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.obletix.definitions.rwadef30.model.Resource;

import java.io.IOException;

public class ResourceDeserializer
        extends JsonDeserializer<Resource> {

   @Override
   public Resource deserialize(JsonParser jp,
                               DeserializationContext ctxt)
           throws IOException {
      return jp.getCodec().readValue(jp,
                                     Resource.class);
   }

   @Override
   public Resource getNullValue(DeserializationContext ctxt) throws JsonMappingException {
      // Used by Jackson when the token is JSON null, so a null resource never reaches the model as
      // a null reference.
      return new Resource();
   }

}
