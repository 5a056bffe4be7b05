/*
 * Chooses the concrete DataType subclass for a JSON object by its textual "type" field. A name
 * known to Rwadef4Type maps to that type's concreteType, and a valid JSON reference becomes a
 * ReferenceDataType that carries the reference text. Anything else yields null.
 */
package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.Rwadef4Type;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import java.io.IOException;
import java.util.Optional;

public class DataTypeDeserializer extends JsonDeserializer<DataType<?>> {

	@Override
	public DataType<?> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonNode node = jp.getCodec().readTree(jp);

		// Input that is not an object, such as an array or a scalar, deserializes to null instead
		// of failing.
		if (node == null || !node.isObject()) {
			return null;
		}

		ObjectNode objectNode = (ObjectNode) node;

		JsonNode typeNode = objectNode.get("type");

		// A missing or non-string "type", such as a number, gives no way to pick a class, so the
		// result is null.
		if (typeNode == null || !typeNode.isTextual()) {
			return null;
		}

		String typeAsText = typeNode.asText();

		Optional<Rwadef4Type> type = Rwadef4Type.getType(typeAsText);

		if (type.isPresent()) {
			return jp.getCodec().treeToValue(node, type.get().concreteType);
		}
		else if (JsonReference.isValidJsonReference(typeAsText)) {
			return jp.getCodec().treeToValue(node, ReferenceDataType.class).type(typeAsText);
		}

		return null;
	}
}
