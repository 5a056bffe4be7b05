package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Serializer for example.
 */
public class ExampleSerializer extends JsonSerializer<Object> {

    /**
     * Serialize the provided value to JSON output.
     * @param example value to serialize.
     * @param jsonGenerator serialization utils.
     * @param serializerProvider serialization utils.
     * @throws IOException in case of dysfunction during serialization.
     */
    @Override
    public void serialize(final Object example, final JsonGenerator jsonGenerator, final SerializerProvider serializerProvider) throws IOException {
        // The null case is handled here, so the byte-array cast and the generic write never
        // receive null.
        if (example == null) {
            jsonGenerator.writeNull();
            return;
        }

        // byte arrays are written as UTF-8 text
        if (example instanceof byte[]) {
            // Without this, Jackson would write a byte array as Base64; decoding as UTF-8 keeps
            // textual examples readable, while malformed bytes become replacement characters.
            jsonGenerator.writeString(new String((byte[]) example, StandardCharsets.UTF_8));

            return;
        }

        jsonGenerator.writeObject(example);
    }
}
