/*
 * Decides whether a JSON object is a ResponseReference or an inline Response by checking for a
 * textual "reference" field. It then binds the whole tree to the chosen class.
 */
package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;

import java.io.IOException;

public class ResponseDeserializer extends JsonDeserializer<ResponseOrReference> {

	@Override
	public ResponseOrReference deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonNode node = jp.getCodec().readTree(jp);

		// Anything that is not a JSON object becomes null.
		if (node == null || !node.isObject()) {
			return null;
		}

		ObjectNode objectNode = (ObjectNode) node;

		JsonNode referenceNode = objectNode.get("reference");

		// A "reference" that is missing or not a string falls through to a full Response.
		if (referenceNode != null && referenceNode.isTextual()) {
			return jp.getCodec().treeToValue(node, ResponseReference.class);
		}
		else {
			return jp.getCodec().treeToValue(node, Response.class);
		}
	}
}
