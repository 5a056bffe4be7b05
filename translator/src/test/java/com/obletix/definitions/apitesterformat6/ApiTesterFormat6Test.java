/*
 * Tests the format 6 mapper and the related message texts. The first test builds a small project
 * tree by hand, prints it as JSON and checks the nodes. It then reads the JSON back and prints it
 * again, expecting identical text. Other tests read a conversion context from a file, refuse a
 * truncated one, and resolve the English text of every conversion message.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.Rwadef4ToApiTesterFormat6ConversionMessage;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.model.Atf6ConversionContext;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obletix.definitions.apiTesterFormat6rwadef4translation.model.mapper.Atf6ConversionContextMapper.ATF6_CONVERSION_CONTEXT_MAPPER;
import static com.obletix.definitions.apitesterformat6.serializer.ApiTesterFormat6Mapper.API_TESTER_FORMAT_6_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiTesterFormat6Test {

    /**
     * Fixed ids let the tests compare the printed strings exactly.
     */
    private static final UUID PROJECT_ID = UUID.fromString("3f2b6c1e-8a4d-4f51-9c0e-1b2d3e4f5a6b");
    private static final UUID REQUEST_ID = UUID.fromString("0c9e8d7f-6a5b-4c3d-8e1f-2a3b4c5d6e7f");

    /**
     * Builds a project with one service, one request under it and one environment. The request has
     * two Content-Type headers of which only the first is enabled, and a form with a text item and
     * a file item, so the JSON covers enabled flags, enum names and each entity kind.
     */
    private static ApiTesterFormat smallProject() {
        HttpRequest request = new HttpRequest()
                .setId(REQUEST_ID)
                .setName("Add a pet")
                .setMethod(new HttpMethodDefinition().setName("POST").setCustom(false).setRequestBody(true))
                .setUri(new Uri().setScheme(UriScheme.HTTPS_SCHEME).setHost("${\"BaseUrl\"}").setPath("/pets/{id}")
                        .setQuery(new UriQuery().setDelimiter('&')
                                .setItems(Collections.singletonList(new UriQueryParam().setName("dry").setValue("true").setEnabled(true)))))
                .setUriEditor(true)
                .setHeaders(Arrays.asList(
                        new RequestHeader().setName("Content-Type").setValue("multipart/form-data").setEnabled(true),
                        new RequestHeader().setName("Content-Type").setValue("application/json")))
                .setBody(new RequestBody().setBodyType(RequestBodyType.Form).setFormBody(new Form()
                        .setEncoding("multipart/form-data")
                        .setItems(Arrays.asList(
                                new FormItem().setName("name").setEnabled(true).setType(FormItemType.Text).setValue("Rex"),
                                new FormItem().setName("photo").setType(FormItemType.File)))));
        ApiTesterFormat format = new ApiTesterFormat();
        format.entities.add(new EntityTreeNode()
                .setEntity(new Project().setName("Pets 1.0").setImportedFrom(PROJECT_ID))
                .addChildren(Collections.singletonList(new EntityTreeNode()
                        .setEntity(new Service().setName("Pets"))
                        .setChildren(Collections.singletonList(new EntityTreeNode(request))))));
        // Variables are added under "v1" then "v2"; the test later checks that this order survives
        // printing.
        format.environments.add(new Environment().setName("Pets 1.0")
                .setImportedFrom(new ImportedFrom().setProjectId(PROJECT_ID))
                .addVariable("v1", new EnvironmentVariable().setName("BaseUrl").setValue("https://pets.test/v1").setEnabled(true).setPrivate(false))
                .addVariable("v2", new EnvironmentVariable().setName("KeyHeaderX-key").setValue("").setEnabled(true).setPrivate(true)));
        return format;
    }

    @Test
    void mapperPrintsTheProjectAsJsonAndReadsItBack() throws IOException {
        String json = API_TESTER_FORMAT_6_MAPPER.print(smallProject(), MediaType.JSON);

        JsonNode root = new ObjectMapper().readTree(json);
        // path() returns a missing node instead of null, so chained lookups keep going; a wrong
        // path shows up as a failed comparison rather than a NullPointerException.
        JsonNode project = root.path("entities").get(0);
        // The "type" field names the kind of entity; read-back depends on it to rebuild a Project
        // rather than a plain entity.
        assertEquals("Project", project.path("entity").path("type").asText());
        assertEquals(PROJECT_ID.toString(), project.path("entity").path("importedFrom").asText());
        // Null fields are left out.
        assertFalse(project.path("entity").has("description"));
        JsonNode service = project.path("children").get(0);
        assertEquals("Service", service.path("entity").path("type").asText());
        JsonNode request = service.path("children").get(0).path("entity");
        assertEquals("HttpRequest", request.path("type").asText());
        assertEquals(REQUEST_ID.toString(), request.path("id").asText());
        assertEquals("POST", request.path("method").path("name").asText());
        assertTrue(request.path("method").path("requestBody").asBoolean());
        // The enum constant HTTPS_SCHEME is printed as "https", and on reading it comes back as
        // UriScheme.https.
        assertEquals("https", request.path("uri").path("scheme").asText());
        assertEquals("/pets/{id}", request.path("uri").path("path").asText());
        // The char delimiter is printed as the one-character string "&" and read back as the char
        // '&'.
        assertEquals("&", request.path("uri").path("query").path("delimiter").asText());
        assertEquals("dry", request.path("uri").path("query").path("items").get(0).path("name").asText());
        // The second header never had setEnabled called, so it reads as false.
        assertFalse(request.path("headers").get(1).path("enabled").asBoolean());
        assertEquals("Form", request.path("body").path("bodyType").asText());
        assertEquals("File", request.path("body").path("formBody").path("items").get(1).path("type").asText());
        JsonNode variables = root.path("environments").get(0).path("variables");
        assertEquals(Arrays.asList("v1", "v2"), fieldNames(variables));
        assertTrue(variables.path("v2").path("private").asBoolean());

        // The kinds of entity are kept when the document is read back.
        TranslationResult<ApiTesterFormat> read = API_TESTER_FORMAT_6_MAPPER.fromString(json);
        EntityTreeNode readProject = read.getResult().entities.get(0);
        assertInstanceOf(Project.class, readProject.entity);
        HttpRequest readRequest = (HttpRequest) readProject.children.get(0).children.get(0).entity;
        assertEquals(UriScheme.https, readRequest.uri.scheme);
        assertEquals('&', readRequest.uri.query.delimiter);
        assertTrue(read.getResult().environments.get(0).variables.get("v2").isPrivate);
        // Printing what was read must give exactly the same text, so field order, omitted nulls
        // and variable order hold through a round trip.
        assertEquals(json, API_TESTER_FORMAT_6_MAPPER.print(read.getResult(), MediaType.JSON));
    }

    /**
     * Collects the field names in the order they appear in the JSON object.
     */
    private static List<String> fieldNames(JsonNode node) {
        List<String> names = new ArrayList<>();
        node.fieldNames().forEachRemaining(names::add);
        return names;
    }

    @Test
    void conversionContextIsReadFromAFileAndAMalformedOneIsRefused(@TempDir Path folder) throws IOException {
        UUID baseUrlId = UUID.fromString("7d1c2b3a-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
        Path file = folder.resolve("context.json");
        // The extra "unknown" field shows that properties the context type doesn't have are
        // ignored rather than refused.
        Files.write(file, ("{\"projectId\": \"" + PROJECT_ID + "\", \"baseUrlId\": \"" + baseUrlId
                + "\", \"unknown\": 1}").getBytes());

        Atf6ConversionContext context = ATF6_CONVERSION_CONTEXT_MAPPER.fromPath(file);

        assertEquals(PROJECT_ID, context.projectId);
        assertEquals(baseUrlId, context.baseUrlId);
        // A field absent from the file stays null.
        assertNull(context.defaultBaseUrl);

        Path malformed = folder.resolve("broken.json");
        // Truncated JSON must surface as MalformedDefinitionException rather than as a raw parse
        // error.
        Files.write(malformed, "{\"projectId\": ".getBytes());
        assertThrows(MalformedDefinitionException.class, () -> ATF6_CONVERSION_CONTEXT_MAPPER.fromPath(malformed));
    }

    @Test
    void everyConversionMessageHasAText() {
        // Starts with no messages and gathers one global warning for each conversion message, each
        // with "petId" as its parameter.
        TranslationResult<Object> result = TranslationResult.empty();
        for (Rwadef4ToApiTesterFormat6ConversionMessage message : Rwadef4ToApiTesterFormat6ConversionMessage.values()) {
            message.addGlobalMessage(result, ValidationMessage.Type.warning, "petId");
        }

        // Resolves every message to its English text with the parameter filled in.
        List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();

        // Messages keep the order in which they were added, which is the declaration order from
        // values(), so index 0 is the first constant.
        assertEquals("ATF6_EXPORT_INVALID_TESTER_URI", messages.get(0).code);
        // The parameter "petId" lands in the spot where a base URL would be named.
        assertEquals("The base URL petId is not a valid URI, so the request uses https://example.com instead.", messages.get(0).message);
        assertEquals("The value of 'petId' could not be written as text, so it was left empty.", messages.get(1).message);
    }
}
