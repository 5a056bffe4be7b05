/*
 * Decides whether a JSON object is an ExampleReference or an inline Example by checking for a
 * textual "reference" field. It then binds the whole tree to the chosen class.
 */
package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;

import java.io.IOException;

public class ExampleDeserializer extends JsonDeserializer<ExampleOrReference> {

	@Override
	public ExampleOrReference deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

		JsonNode node = jp.getCodec().readTree(jp);

		// Anything that is not a JSON object becomes null.
		if (node == null || !node.isObject()) {
			return null;
		}

		ObjectNode objectNode = (ObjectNode) node;

		JsonNode referenceNode = objectNode.get("reference");

		// A "reference" that is missing or not a string, such as a number, falls through to a full
		// Example.
		if (referenceNode != null && referenceNode.isTextual()) {
			return jp.getCodec().treeToValue(node, ExampleReference.class);
		}
		else {
			return jp.getCodec().treeToValue(node, Example.class);
		}
	}
}
