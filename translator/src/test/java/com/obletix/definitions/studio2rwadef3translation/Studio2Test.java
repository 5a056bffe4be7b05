/*
 * Checks reading of studio2 definitions from JSON and YAML, both from a file path and from a
 * stream, and their conversion into RWADEF 3.0 by Studio2Rwadef30Converter. Fixture files come
 * from the studio2 folder on the test classpath; one test builds its input in code instead.
 * messages() renders each conversion message as "field: text" in English, so tests compare where a
 * message points and what it says, in order.
 */
package com.obletix.definitions.studio2rwadef3translation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.studio2rwadef3translation.model.S2Method;
import com.obletix.definitions.studio2rwadef3translation.model.S2Property;
import com.obletix.definitions.studio2rwadef3translation.model.S2Representation;
import com.obletix.definitions.studio2rwadef3translation.model.S2SecurityScheme;
import com.obletix.definitions.studio2rwadef3translation.model.Studio2Definition;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.studio2rwadef3translation.Studio2Rwadef30Converter.convertStudio2IntoRwadef30;
import static com.obletix.definitions.studio2rwadef3translation.deserializer.Studio2Mapper.STUDIO2_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class Studio2Test {

    private static Path resource(String name) throws Exception {
        // getResource returns null for a missing file, so the test then fails with a
        // NullPointerException from toURI rather than with an assertion.
        return Paths.get(Studio2Test.class.getResource("/studio2/" + name).toURI());
    }

    private static List<String> messages(TranslationResult<Definition> result) {
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .map(message -> message.field + ": " + message.message)
                .collect(Collectors.toList());
    }

    @Test
    void readsJsonAndYamlFromPathAndStream() throws Exception {
        // The same file is read twice, once by path and once by stream, and the loop checks that
        // both give the same model.
        Studio2Definition fromPath = STUDIO2_MAPPER.fromPath(resource("petstore.json")).getResult();
        Studio2Definition fromStream;
        try (InputStream stream = Files.newInputStream(resource("petstore.json"))) {
            fromStream = STUDIO2_MAPPER.fromStream(stream, MediaType.JSON).getResult();
        }
        for (Studio2Definition definition : Arrays.asList(fromPath, fromStream)) {
            assertEquals("MIT", definition.license.name);
            assertEquals("https://example.com/mit", definition.license.url);
            assertEquals("Pet store", definition.contract.name);
            assertEquals(S2SecurityScheme.SchemeType.OAUTH2, definition.contract.securitySchemes.get("oauth").type);
            // The reader keeps 600 in the response order even though it is no valid code; the
            // converter later drops it with a message.
            assertEquals(Arrays.asList(200, 600),
                    definition.contract.resources.get("/pets/{id}").operations.get(S2Method.GET).responsesOrder);
            // References are still in the representations form here; conversion rewrites them into
            // the #/types form checked below.
            assertEquals("#/representations/Pet", definition.contract.resources.get("/pets/{id}")
                    .operations.get(S2Method.GET).responses.get(200).outputPayload.type);
        }

        Studio2Definition yamlFromPath = STUDIO2_MAPPER.fromPath(resource("minimal.yaml")).getResult();
        Studio2Definition yamlFromStream;
        try (InputStream stream = Files.newInputStream(resource("minimal.yaml"))) {
            yamlFromStream = STUDIO2_MAPPER.fromStream(stream, MediaType.YAML).getResult();
        }
        for (Studio2Definition definition : Arrays.asList(yamlFromPath, yamlFromStream)) {
            assertEquals("2.0", definition.version);
            assertEquals("Apache 2.0", definition.license.name);
            assertEquals("Minimal", definition.contract.name);
        }
    }

    @Test
    void convertsADefinitionIntoRwadef30() throws Exception {
        TranslationResult<Definition> result =
                convertStudio2IntoRwadef30(STUDIO2_MAPPER.fromPath(resource("petstore.json")).getResult());
        Definition definition = result.getResult();

        assertEquals("Pet store", definition.info.name);
        assertEquals("Sells pets", definition.info.description);
        assertEquals("1.2", definition.info.version);
        assertEquals("https://example.com/terms", definition.info.termsOfService);
        assertEquals("MIT", definition.info.license.name);
        assertEquals("https://example.com/mit", definition.info.license.url);

        Contract contract = definition.contract;
        // The endpoint keys are compared as a list, so exactly one endpoint must come out.
        assertEquals(Collections.singletonList("https://api.example.com/v1"), Arrays.asList(contract.endpoints.keySet().toArray()));
        assertEquals(SecurityScheme.SchemeType.BASIC, contract.securitySchemes.get("basic").type);
        assertEquals("Login", contract.securitySchemes.get("basic").description);
        assertEquals(SecurityScheme.SchemeType.OAUTH2, contract.securitySchemes.get("oauth").type);
        assertEquals(Collections.singletonList(SecuritySchemeSettings.OAuth2Grant.IMPLICIT),
                contract.securitySchemes.get("oauth").settings.authorizationGrants);
        // The cast assumes every securedBy entry is a SecuredByStringWrapper; the order basic then
        // oauth is checked as well.
        assertEquals(Arrays.asList("basic", "oauth"), contract.securedBy.stream()
                .map(securedBy -> ((SecuredByStringWrapper) securedBy).value).collect(Collectors.toList()));

        // Representations become types, with properties and references.
        ObjectDataType pet = assertInstanceOf(ObjectDataType.class, contract.types.get("Pet"));
        assertEquals("A pet", pet.description);
        assertEquals("Pets", pet.section);
        // The property keeps its 64-bit format, and its required flag is Boolean.TRUE.
        IntegerDataType id = assertInstanceOf(IntegerDataType.class, pet.properties.get("id"));
        assertEquals(NumberFormat.INT64, id.format);
        assertEquals(Boolean.TRUE, id.required);
        assertInstanceOf(StringDataType.class, assertInstanceOf(ArrayDataType.class, pet.properties.get("tags")).items);
        // owner keeps its own description next to the reference, which was rewritten from the
        // representations form.
        assertEquals("#/types/Owner", pet.properties.get("owner").type);
        assertEquals("Who owns it", pet.properties.get("owner").description);
        assertInstanceOf(FileDataType.class, contract.types.get("Photo"));

        // Resources, operations, parameters and responses.
        Resource resource = contract.resources.get("/pets/{id}");
        assertEquals("Pet", resource.name);
        IntegerDataType pathVariable = assertInstanceOf(IntegerDataType.class, resource.pathVariables.get("id"));
        assertEquals(NumberFormat.INT32, pathVariable.format);
        // A path variable not marked required keeps null rather than false.
        assertNull(pathVariable.required);
        // The key order is compared, so operations must come out as get then put.
        assertEquals(Arrays.asList(Method.get, Method.put), Arrays.asList(resource.operations.keySet().toArray()));
        Operation get = resource.operations.get(Method.get);
        assertEquals("Get a pet", get.name);
        assertEquals(Collections.singletonList("Pets"), get.tags);
        BooleanDataType full = assertInstanceOf(BooleanDataType.class, get.queryParameters.get("full"));
        // The example value is kept as the string "true", not as a boolean.
        assertEquals("true", full.examples.get(0).value);
        // X-Trace had no type in the input and is imported as a string, which the first message
        // reports.
        assertInstanceOf(StringDataType.class, get.headers.get("X-Trace"));
        // Only 200 remains; 600 is dropped and reported in the second message.
        assertEquals(Collections.singletonList(200), Arrays.asList(get.responses.keySet().toArray()));
        assertEquals("The pet", get.responses.get(200).description);
        assertEquals("#/types/Pet", get.responses.get(200).bodies.get(0).type);
        assertEquals(Collections.singletonList("application/json"), get.responses.get(200).bodies.get(0).mediaTypes);
        ArrayDataType putBody = assertInstanceOf(ArrayDataType.class, resource.operations.get(Method.put).bodies.get(0));
        assertEquals("#/types/Pet", putBody.items.type);
        assertEquals(Collections.singletonList("application/json"), putBody.mediaTypes);

        // Sections and texts, with the Studio 2 references turned into RWADEF 3 ones.
        assertEquals("All about pets", contract.sections.get("Pets").description);
        // Resource references escape each slash of the path as ~1, as JSON Pointer does, so
        // /pets/{id} becomes ~1pets~1{id}.
        assertEquals(Arrays.asList("#/types/Pet", "#/resources/~1pets~1{id}"), contract.sections.get("Pets").elementOrder);
        assertEquals("Welcome", contract.texts.get("Intro").title);
        assertEquals("Hello", contract.texts.get("Intro").content);
        assertEquals("#/texts/Intro", contract.unsortedElementOrder.get(0));

        assertEquals(Arrays.asList(
                "/pets/{id}.GET.headers.X-Trace: Invalid parameter type: null, replaced by string parameter",
                "/pets/{id}.GET: Invalid response code: 600",
                "/pets/{id}.GET.200: Response name will be ignored, content: ok"), messages(result));
    }

    @Test
    void warnsOnPropertiesOfARawRepresentationAndOnANullEndpoint() {
        Studio2Definition studio2Definition = new Studio2Definition()
                .endpointsOrder(Arrays.asList(null, "https://example.com"));
        studio2Definition.contract.representations.put("Blob", new S2Representation()
                .raw(true)
                .propertiesOrder(Collections.singletonList("size"))
                .properties(Collections.singletonMap("size", new S2Property().type("integer"))));

        TranslationResult<Definition> result = convertStudio2IntoRwadef30(studio2Definition);

        // A raw representation that has properties is still imported as an object type with those
        // properties, and a message is added.
        ObjectDataType blob = assertInstanceOf(ObjectDataType.class, result.getResult().contract.types.get("Blob"));
        assertInstanceOf(IntegerDataType.class, blob.properties.get("size"));
        // The null endpoint is skipped and only the valid one remains.
        assertEquals(Collections.singletonList("https://example.com"),
                Arrays.asList(result.getResult().contract.endpoints.keySet().toArray()));
        assertEquals(Arrays.asList(
                "types.Blob: Properties on raw representation, imported as object",
                "endpoints: Invalid endpoint: null"), messages(result));
        // messages() leaves out the type, so the level of the first message is checked here
        // directly.
        assertEquals(ValidationMessage.Type.warning, result.internationalize(Locale.ENGLISH).getMessages().get(0).type);
    }
}
