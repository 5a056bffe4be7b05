/*
 * Checks three helpers against fixed inputs: comparing dotted version strings, writing and parsing
 * JSON references, and reading JSON schemas into Schema objects, with draft 3 input turned into
 * draft 4 form. Each test calls static helpers or constructors, then asserts on returned values,
 * public fields or thrown exceptions. The tests share no state and can run in any order.
 */
package com.obletix.definitions.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonschema.schema.Schema;
import com.obletix.definitions.utils.jsonschema.v3Tov4.JsonSchemaUtils;
import com.obletix.definitions.utils.utilitary.VersionComparatorUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @Test
    void versionsCompareNumberByNumber() {
        // Parts are compared as numbers, so 10 beats 9 here, although "1.10" sorts before "1.9" as
        // text.
        assertTrue(VersionComparatorUtils.compare("1.10", "1.9") > 0);
        // The shorter version counts as equal when the longer one only adds a zero part.
        assertEquals(0, VersionComparatorUtils.compare("3.0", "3.0.0"));
        assertTrue(VersionComparatorUtils.is("3.0.1").lowerThan("3.0.2"));
        assertTrue(VersionComparatorUtils.is("3.0.2").greaterThanOrEquals("3.0.2"));
        // A part that is not a plain number, such as "0-beta", throws instead of comparing.
        assertThrows(NumberFormatException.class, () -> VersionComparatorUtils.compare("1.0-beta", "1.0"));
    }

    @Test
    void jsonReferencesEscapeAndEncodeTheirFragments() {
        JsonReference reference = new JsonReference("paths", "/pets/{id}", "a~b");
        String text = reference.toString();

        // In each segment "/" becomes "~1", "~" becomes "~0", and braces are percent-encoded; the
        // segments then follow "#/".
        assertEquals("#/paths/~1pets~1%7Bid%7D/a~0b", text);
        // Parsing the written text gives back an equal reference, so escaping and encoding
        // round-trip.
        assertEquals(reference, JsonReference.parse(text));
        assertTrue(reference.isChildOf("#/paths"));
        assertFalse(JsonReference.isValidJsonReference("#/a//b"));
        // Only "~0" and "~1" are valid escapes, and "#/a//b" fails on its empty segment.
        assertFalse(JsonReference.isValidJsonReference("#/a~2"));
        assertThrows(IllegalArgumentException.class, () -> JsonReference.parse("pets"));
    }

    @Test
    void draft3SchemasAreReadAsDraft4() {
        String draft3 = "{\"$schema\": \"http://json-schema.org/draft-03/schema#\", \"type\": \"object\","
                + " \"properties\": {"
                + "  \"id\": {\"type\": \"integer\", \"required\": true, \"divisibleBy\": 2},"
                + "  \"tags\": {\"type\": \"array\", \"items\": {\"type\": \"string\", \"maxLength\": 5}}},"
                + " \"additionalProperties\": false}";

        // Draft 3 "required": true on a property moves into the parent's required list, and
        // "divisibleBy" becomes "multipleOf".
        Schema schema = JsonSchemaUtils.parseJsonSchema("pet", draft3);

        assertEquals("http://json-schema.org/draft-04/schema#", schema.$schema);
        assertEquals(Collections.singletonList("id"), schema.required);
        assertEquals(new BigDecimal("2"), schema.properties.get("id").multipleOf);
        assertEquals("string", schema.properties.get("tags").items.asSingleItems().getSchema().type);
        assertEquals(5, schema.properties.get("tags").items.asSingleItems().getSchema().maxLength.intValue());
        // The property-level flag is cleared once it has moved to the parent.
        assertNull(schema.properties.get("id").required);
    }

    @Test
    void draft4SchemasKeepTupleItemsAndRefuseUnknownTypes() {
        Schema schema = JsonSchemaUtils.parseJsonSchema(null,
                "{\"type\": \"array\", \"items\": [{}, {\"$ref\": \"#/definitions/pet\"}],"
                        + " \"additionalItems\": {\"type\": \"string\"}}");

        // An array under "items" stays in tuple form, with one schema for each position.
        assertEquals(2, schema.items.asArrayItems().getSchemas().length);
        assertEquals("#/definitions/pet", schema.items.asArrayItems().getSchemas()[1].$ref);

        // Unreadable JSON gives a null result and an error message instead of an exception.
        TranslationResult<Schema> invalid = JsonSchemaUtils.parseJsonSchemaAndEmitMessages("broken", "{\"type\": ");
        assertNull(invalid.getResult());
        ValidationMessage message = invalid.internationalize(Locale.ENGLISH).getMessages().get(0);
        assertEquals(ValidationMessage.Type.error, message.type);
        assertTrue(message.message.startsWith("The JSON schema could not be read: "));

        // A type name outside the known JSON types makes the throwing variant fail.
        assertThrows(IllegalArgumentException.class,
                () -> JsonSchemaUtils.parseJsonSchema(null, "{\"type\": \"pet\"}"));
        assertEquals(Arrays.asList("a"), JsonSchemaUtils.parseJsonSchema(null,
                "{\"type\": \"object\", \"required\": [\"a\"]}").required);
    }
}
