/*
 * Reads a securedBy entry that is either a plain string or an object with one key, and wraps it as
 * SecuredByStringWrapper or SecuredByObjectWrapper. A JSON null is kept as null.
 */
package com.obletix.definitions.rwadef30.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;

import java.io.IOException;
import java.util.Map;

public class SecuredByDeserializer
        extends JsonDeserializer<SecuredBy> {

   SecuredByDeserializer() {
   }

   /**
    * A plain ObjectMapper with default settings, separate from the parser's codec, so any
    * configuration on that codec does not apply to the object content.
    */
   private final ObjectMapper mapper = new ObjectMapper();

   @Override
   public SecuredBy deserialize(JsonParser jp, DeserializationContext ctxt)
           throws IOException {

      JsonNode node = jp.getCodec().readTree(jp);

      if (node.isTextual()) {
         return new SecuredByStringWrapper(node.textValue());
      }

      ObjectNode objectNode = (ObjectNode) node;
      // Only the first field is read, so {"oauth": {...}} yields the key oauth with its content,
      // and any further fields are ignored. An empty object makes next() throw
      // NoSuchElementException, and a node that is neither text nor an object already fails the
      // cast above with ClassCastException.
      Map.Entry<String, JsonNode> entrySecuredBy = objectNode.fields().next();
      SecuredByObjectContent securedByObjectContent = mapper.treeToValue(entrySecuredBy.getValue(), SecuredByObjectContent.class);
      return new SecuredByObjectWrapper().set(entrySecuredBy.getKey(), securedByObjectContent);
   }

   @Override
   public SecuredBy getNullValue(DeserializationContext ctxt) throws JsonMappingException {
      return null;
   }
}
