/*
 * Tests RWADEF30_MAPPER on 3.0 definitions. A full fixture is read from a path with no messages
 * and checked field by field. It is then printed as JSON and YAML and read back from a string, a
 * stream and a URL; each read-back must print the identical JSON. Other tests check that a 3.0.0
 * fixture is raised to the highest released version through successive migrations, that a missing
 * specVersion throws MalformedDefinitionException, and that missing or circular type references
 * become warnings with a fallback type. The messages helper turns a result's messages into English
 * text, so expectations can be written as plain strings.
 */
package com.obletix.definitions.rwadef30;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;
import com.obletix.definitions.rwadef30.model.utils.DatetimeFormat;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper.RWADEF30_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef30MapperTest {

    /**
     * Fixtures live under /rwadef30/ on the test classpath; converting through the URI decodes
     * escaped characters in the location.
     */
    private static Path resource(String name) throws URISyntaxException {
        return Paths.get(Rwadef30MapperTest.class.getResource("/rwadef30/" + name).toURI());
    }

    /**
     * internationalize(Locale.ENGLISH) fills in the message text and only that text is kept, so
     * severities have to be checked separately on getMessages.
     */
    private static List<String> messages(TranslationResult<Definition> result) {
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .map(message -> message.message)
                .collect(Collectors.toList());
    }

    @Test
    void readsPrintsAndReadsBackADefinitionInJsonAndYaml() throws Exception {
        TranslationResult<Definition> read = RWADEF30_MAPPER.fromPath(resource("petstore.yaml"));
        // An empty list means the fixture reads without any warning or error, so any new message
        // from the mapper fails here first.
        assertEquals(Collections.emptyList(), messages(read));
        Definition definition = read.getResult();

        assertEquals("3.0.2", definition.specVersion);
        assertEquals("shop@example.com", definition.info.contact.email);
        // The keys are collected in iteration order, so this also asserts that the endpoints map
        // keeps the order of the file.
        assertEquals(Arrays.asList("https://api.example.com/v1", "https://test.example.com/v1"),
                definition.contract.endpoints.keySet().stream().collect(Collectors.toList()));
        // At contract level securedBy uses the plain-name form; the resource below uses the object
        // form, which carries scopes.
        assertInstanceOf(SecuredByStringWrapper.class, definition.contract.securedBy.get(0));
        // Element orders use JSON-pointer style, where "~1" escapes "/" inside the resource path,
        // as RFC 6901 defines.
        assertEquals(Arrays.asList("#/texts/intro", "#/resources/~1pets~1{petId}", "#/types/Pet"),
                definition.contract.sections.get("Pets").elementOrder);

        Resource pet = definition.contract.resources.get("/pets/{petId}");
        // The object form pairs the scheme name, returned by getKey, with settings whose scopes
        // list is checked next.
        SecuredByObjectWrapper oauth = (SecuredByObjectWrapper) pet.securedBy.get(0);
        assertEquals("oauth", oauth.getKey());
        assertEquals(Collections.singletonList("read"), oauth.getValue().scopes);
        // Path variables are typed data types; the cast throws ClassCastException if petId is not
        // read as an integer type.
        IntegerDataType petId = (IntegerDataType) pet.pathVariables.get("petId");
        assertEquals(NumberFormat.INT64, petId.format);
        assertEquals(BigInteger.ONE, petId.minimum);
        Operation get = pet.operations.get(Method.get);
        assertTrue(get.headers.get("X-Trace").isRequired());
        // "fields" is read as an array whose items resolve to a string type.
        assertInstanceOf(StringDataType.class, ((ArrayDataType) get.queryParameters.get("fields")).items);
        // A reference takes the class of the type it points at and keeps the reference as type.
        ObjectDataType petBody = (ObjectDataType) get.responses.get(200).bodies.get(0);
        assertEquals("#/types/Pet", petBody.type);
        // Index 1 is the second body of PUT; bodies keep file order, so reordering the fixture
        // changes which type is found here.
        assertInstanceOf(FileDataType.class, pet.operations.get(Method.put).bodies.get(1));

        ObjectDataType petType = (ObjectDataType) definition.contract.types.get("Pet");
        assertEquals(false, petType.isAdditionalProperties());
        assertEquals("dog", ((StringDataType) definition.contract.types.get("Category")).defaultValue);
        // Like the response body, a property that refers to a type keeps the reference in type,
        // yet takes the class of its target, a string type here.
        assertEquals("#/types/Category", petType.properties.get("category").type);
        assertInstanceOf(StringDataType.class, petType.properties.get("category"));
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 0.50 would not equal 0.5.
        assertEquals(0, ((NumberDataType) petType.properties.get("weight")).minimum.compareTo(new java.math.BigDecimal("0.5")));
        assertEquals(false, ((BooleanDataType) petType.properties.get("vaccinated")).defaultValue);
        assertEquals(DatetimeFormat.RFC3339, ((DatetimeDataType) petType.properties.get("lastVisit")).format);
        assertInstanceOf(TimeDataType.class, petType.properties.get("feedingTime"));
        assertTrue(((ArrayDataType) petType.properties.get("tags")).isUniqueItems());
        // Example values stay untyped and are read as a map by key.
        assertEquals("Rex", ((java.util.Map<?, ?>) petType.examples.get(0).value).get("name"));

        // This JSON print is the reference form for every read-back below.
        String json = RWADEF30_MAPPER.print(definition, MediaType.JSON);
        TranslationResult<Definition> fromJson = RWADEF30_MAPPER.fromString(json);
        assertEquals(Collections.emptyList(), messages(fromJson));
        // Equal text shows that the JSON read-print cycle is stable.
        assertEquals(json, RWADEF30_MAPPER.print(fromJson.getResult(), MediaType.JSON));

        String yaml = RWADEF30_MAPPER.print(definition, MediaType.YAML);
        // The YAML text is passed as the failure message, so a failing check shows what was
        // printed; the default must come out quoted.
        assertTrue(yaml.contains("enum:"), yaml);
        assertTrue(yaml.contains("default: \"dog\""), yaml);
        // Reads the YAML back through the stream entry point with its media type stated, then
        // compares its JSON print with the reference.
        Definition fromStream = RWADEF30_MAPPER.fromStream(
                new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)), MediaType.YAML).getResult();
        assertEquals(json, RWADEF30_MAPPER.print(fromStream, MediaType.JSON));

        // A file URL built from the same fixture path exercises fromUrl.
        Definition fromUrl = RWADEF30_MAPPER.fromUrl(resource("petstore.yaml").toUri().toURL()).getResult();
        assertEquals(json, RWADEF30_MAPPER.print(fromUrl, MediaType.JSON));
    }

    @Test
    void upgradesA300DefinitionThroughEachMigration() throws Exception {
        TranslationResult<Definition> read = RWADEF30_MAPPER.fromPath(resource("old-3.0.0.yaml"));
        Definition definition = read.getResult();

        // A 3.0.0 input is not left at its version; it must end at HIGHEST_SPEC_VERSION_RELEASED.
        assertEquals(Definition.HIGHEST_SPEC_VERSION_RELEASED, definition.specVersion);
        // 3.0.0 to 3.0.1: the element orders are built from the sections the elements name.
        assertEquals(Arrays.asList("#/texts/intro", "#/resources/~1items"),
                definition.contract.sections.get("Guide").elementOrder);
        // Elements that name no section end up in unsortedElementOrder instead.
        assertEquals(Arrays.asList("#/texts/empty", "#/types/Item"), definition.contract.unsortedElementOrder);
        // 3.0.1 to 3.0.2: an empty text content becomes null.
        assertNull(definition.contract.texts.get("intro").content);
        // Migration by itself adds no messages.
        assertEquals(Collections.emptyList(), messages(read));
    }

    @Test
    void aDefinitionWithoutSpecVersionIsMalformed() {
        // The input is valid JSON, yet lacking specVersion it still throws, so the version is
        // required before any mapping.
        assertThrows(MalformedDefinitionException.class,
                () -> RWADEF30_MAPPER.fromString("{\"info\": {\"name\": \"No version\"}}"));
    }

    @Test
    void aReferenceToAMissingTypeFallsBackWithAMessage() {
        // Two broken references: a top-level type that is entirely a reference, and an object
        // property that refers to a type.
        TranslationResult<Definition> read = RWADEF30_MAPPER.fromString(String.join("\n",
                "specVersion: 3.0.2",
                "contract:",
                "  types:",
                "    Alias:",
                "      type: '#/types/Missing'",
                "    Owner:",
                "      type: object",
                "      properties:",
                "        pet:",
                "          type: '#/types/Ghost'"));

        // The alias message quotes the full reference, while the property message quotes only the
        // type name; the expected order is the declaration order of the types.
        assertEquals(Arrays.asList(
                "The type '#/types/Missing' is neither a known type nor a declared type, so a default type is used instead.",
                "The type 'Ghost' is neither a known type nor a declared type, so a default type is used instead."),
                messages(read));
        // Severity is read from the raw messages without internationalizing; a missing type is a
        // warning, not an error.
        assertEquals(ValidationMessage.Type.warning, read.getMessages().get(0).getSeverity());
        Definition definition = read.getResult();
        // The fallback differs by place: the top-level alias becomes an object, while the property
        // becomes a string.
        assertInstanceOf(ObjectDataType.class, definition.contract.types.get("Alias"));
        assertEquals("object", definition.contract.types.get("Alias").type);
        assertInstanceOf(StringDataType.class, ((ObjectDataType) definition.contract.types.get("Owner")).properties.get("pet"));
    }

    @Test
    void aCircularTypeReferenceIsReplacedByAnObjectWithAMessage() {
        // Two types, each a reference to the other.
        TranslationResult<Definition> read = RWADEF30_MAPPER.fromString(String.join("\n",
                "specVersion: 3.0.2",
                "contract:",
                "  types:",
                "    A:",
                "      type: '#/types/B'",
                "    B:",
                "      type: '#/types/A'"));

        // One message per cycle member, each listing the cycle starting from itself: A then B, and
        // B then A.
        assertEquals(Arrays.asList(
                "The type references 'A', 'B' lead back to where they started, so the type was replaced by an object.",
                "The type references 'B', 'A' lead back to where they started, so the type was replaced by an object."),
                messages(read));
        // Both members are replaced, not only the first one the check reaches.
        assertEquals("object", read.getResult().contract.types.get("A").type);
        assertEquals("object", read.getResult().contract.types.get("B").type);
    }
}
