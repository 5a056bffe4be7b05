/*
 * Checks that Swagger 2.0 definitions are read, printed and validated, and that the secure mapper
 * enforces its limits on external references. Each definition is built as YAML text by api, with a
 * Pet schema written into a file beside it in the temporary folder, and assertPetResolved confirms
 * the referenced schema was merged in. The secure mapper factories differ in the folder boundary
 * and in whether local URLs may be read; a refusal surfaces as a RuntimeException whose cause
 * names the file or URL denial. Other tests run both validators, the plain mapper, the utility
 * classes and the message texts.
 */
package com.obletix.definitions.swagger20;

import com.fasterxml.jackson.databind.JsonNode;
import com.obletix.common.i18n.I18nMessages;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20MapperMessage;
import com.obletix.definitions.swagger20.deserializer.Swagger20Mapper;
import com.obletix.definitions.swagger20.validator.SecureSwagger2Validator;
import com.obletix.definitions.swagger20.validator.Swagger2Validator;
import com.obletix.definitions.swagger20.validator.Swagger2ValidatorMessage;
import com.obletix.definitions.translator.utils.swagger2.SecureSwagger2Utils;
import com.obletix.definitions.translator.utils.swagger2.Swagger2Utils;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.exceptions.IllegalResourceUrlAccess;
import com.obletix.definitions.utils.files.IllegalResourceFileAccess;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.ApiDefinitionException;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.sun.net.httpserver.HttpServer;

import io.swagger.models.ModelImpl;
import io.swagger.models.RefModel;
import io.swagger.models.Swagger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Swagger20Test {

    /** A definition whose only response refers to the Pet schema at {0}. */
    private static String api(String petRef) {
        // Indentation in the concatenated YAML is significant; the reference is quoted so a
        // relative path, an absolute path or a URL fits.
        return "swagger: \"2.0\"\n"
                + "info:\n  title: Pets\n  version: \"1.0\"\n"
                + "paths:\n  /pets:\n    get:\n      responses:\n        \"200\":\n"
                + "          description: A pet\n          schema:\n            $ref: \"" + petRef + "\"\n";
    }

    /**
     * Pet is a top-level key, so a fragment of #/Pet selects this schema from the file.
     */
    private static final String PET = "Pet:\n  type: object\n  properties:\n    name:\n      type: string\n";

    /**
     * A minimal valid definition in JSON, with one path and one response.
     */
    private static final String JSON_API = "{\"swagger\":\"2.0\",\"info\":{\"title\":\"Pets\",\"version\":\"1.0\"},"
            + "\"paths\":{\"/pets\":{\"get\":{\"responses\":{\"200\":{\"description\":\"ok\"}}}}}}";

    /**
     * Three faults: an unknown root property foo, a path pets without a leading slash, and fetch
     * used as an HTTP method.
     */
    private static final String INVALID_JSON_API = "{\"swagger\":\"2.0\",\"foo\":1,\"info\":{\"title\":\"Pets\",\"version\":\"1.0\"},"
            + "\"paths\":{\"pets\":{\"get\":{\"responses\":{\"200\":{\"description\":\"ok\"}}}},"
            + "\"/owners\":{\"fetch\":{\"responses\":{\"200\":{\"description\":\"ok\"}}}}}}";

    @TempDir
    Path dir;

    private Path write(String name, String content) throws Exception {
        Path path = dir.resolve(name);
        // Parent folders are created first, so nested names such as api/api.yaml can be written.
        Files.createDirectories(path.getParent());
        return Files.writeString(path, content);
    }

    /** The referenced Pet schema was read and joined to the definitions, the response now points at it. */
    private static void assertPetResolved(Swagger swagger) {
        // The cast fails if Pet was left as a reference instead of being merged into the
        // definitions.
        assertEquals("object", ((ModelImpl) swagger.getDefinitions().get("Pet")).getType());
        RefModel schema = (RefModel) swagger.getPath("/pets").getGet().getResponses().get("200").getResponseSchema();
        assertEquals("#/definitions/Pet", schema.get$ref());
    }

    @Test
    void secureMapperReadsFromPathUrlStringAndStreamAndPrintsJsonAndYaml() throws Exception {
        // The definition and the schema share the api folder, so the relative reference stays
        // inside any boundary.
        Path api = write("api/api.yaml", api("./pet.yaml#/Pet"));
        write("api/pet.yaml", PET);

        // Each factory variant must resolve the sibling reference, whether it is read by path or
        // by file URL.
        assertPetResolved(SecureSwagger20Mapper.SWAGGER20_MAPPER.fromPath(api).getResult());
        assertPetResolved(SecureSwagger20Mapper.createMapper(dir).fromPath(api).getResult());
        assertPetResolved(SecureSwagger20Mapper.createMapper(false).fromUrl(api.toUri().toURL()).getResult());
        assertPetResolved(SecureSwagger20Mapper.createMapper(dir, true).fromUrl(api.toUri().toURL()).getResult());
        assertPetResolved(SecureSwagger20Mapper.createInsecureMapper().fromPath(api).getResult());

        SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper();
        Swagger fromString = mapper.fromString(JSON_API).getResult();
        // A stream has no name to infer the format from, so the media type is passed explicitly.
        Swagger fromStream = mapper.fromStream(new ByteArrayInputStream(JSON_API.getBytes(StandardCharsets.UTF_8)), MediaType.JSON).getResult();
        assertEquals("Pets", fromString.getInfo().getTitle());
        assertEquals(fromString.getPaths().keySet(), fromStream.getPaths().keySet());

        String json = mapper.print(fromString, MediaType.JSON);
        String yaml = mapper.print(fromString, MediaType.YAML);
        assertTrue(json.startsWith("{"), json);
        // JSON output starts with a brace and YAML output with the document marker.
        assertTrue(yaml.startsWith("---"), yaml);
        assertEquals("ok", mapper.fromString(yaml).getResult().getPath("/pets").getGet().getResponses().get("200").getDescription());
        // Printing, parsing and printing JSON again gives the same text.
        assertEquals(json, mapper.print(mapper.fromString(json).getResult(), MediaType.JSON));
    }

    @Test
    void secureMapperReadsAnHttpUrlWithItsRelativeReferencesOnlyWhenLocalUrlsAreAllowed() throws Exception {
        Map<String, String> files = Map.of("/api.yaml", api("./pet.yaml#/Pet"), "/pet.yaml", PET);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing path maps to an empty body, which the handler answers with 404 and no
            // content.
            byte[] body = files.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api.yaml");
            // With local URLs allowed, both the definition and its relative pet.yaml are fetched
            // from the server.
            assertPetResolved(SecureSwagger20Mapper.createMapper(true).fromUrl(url).getResult());

            // The definition itself is read, but its reference to a local URL is refused.
            RuntimeException refused = assertThrows(RuntimeException.class, () -> SecureSwagger20Mapper.createMapper().fromUrl(url));
            // The reference resolves to the same loopback server, which the default mapper
            // refuses.
            assertInstanceOf(IllegalResourceUrlAccess.class, refused.getCause());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void secureMapperRefusesFilesOutsideTheBoundary() throws Exception {
        // The ../ reference leaves the api folder for the pet.yaml written directly in the
        // temporary folder.
        Path api = write("api/api.yaml", api("../pet.yaml#/Pet"));
        write("pet.yaml", PET);

        // By default the boundary is the definition's folder.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> SecureSwagger20Mapper.createMapper().fromPath(api));
        assertInstanceOf(IllegalResourceFileAccess.class, refused.getCause());
        // Reading through a file URL checks the same folder boundary as reading by path.
        refused = assertThrows(RuntimeException.class, () -> SecureSwagger20Mapper.createMapper(true).fromUrl(api.toUri().toURL()));
        assertInstanceOf(IllegalResourceFileAccess.class, refused.getCause());
        // A definition without a location may not read files at all.
        String inline = api(dir.resolve("pet.yaml") + "#/Pet");
        // The absolute path of pet.yaml is placed in the text itself.
        refused = assertThrows(RuntimeException.class, () -> SecureSwagger20Mapper.createMapper(true).fromString(inline));
        assertInstanceOf(IllegalResourceFileAccess.class, refused.getCause());

        // A wider boundary, or the insecure mapper, lets the same reference through.
        assertPetResolved(SecureSwagger20Mapper.createMapper(dir).fromPath(api).getResult());
        assertPetResolved(SecureSwagger20Mapper.createInsecureMapper().fromPath(api).getResult());
    }

    @Test
    void secureMapperRefusesALocalUrlUnlessAllowed() {
        // Port 1 on loopback is expected to refuse connections, so only the access rule decides
        // which exception comes first.
        String api = api("http://127.0.0.1:1/pet.yaml#/Pet");

        RuntimeException refused = assertThrows(RuntimeException.class, () -> SecureSwagger20Mapper.createMapper().fromString(api));
        assertInstanceOf(IllegalResourceUrlAccess.class, refused.getCause());

        // Allowed, the URL is tried: the refused connection is reported as a message of the definition.
        ApiDefinitionException unreachable = assertThrows(ApiDefinitionException.class,
                () -> SecureSwagger20Mapper.createMapper(true).fromString(api));
        // The failed fetch is reported through the first message of the exception, keyed by the
        // external reference failure.
        assertEquals(SecureSwagger20MapperMessage.EXTERNAL_REFERENCE_PARSING_FAILURE.getI18nKey(), unreachable.getMessages().get(0).getKey());
    }

    @Test
    void swagger20MapperReadsAndPrints() throws Exception {
        Path api = write("api.yaml", api("./pet.yaml#/Pet"));
        write("pet.yaml", PET);

        // The plain mapper has no boundary options and resolves the sibling reference.
        Swagger swagger = Swagger20Mapper.SWAGGER20_MAPPER.fromPath(api).getResult();
        assertPetResolved(swagger);
        assertPetResolved(Swagger20Mapper.SWAGGER20_MAPPER.fromUrl(api.toUri().toURL()).getResult());
        String yaml = Swagger20Mapper.SWAGGER20_MAPPER.print(swagger, MediaType.YAML);
        // The definitions survive a YAML print and re-read.
        assertEquals(swagger.getDefinitions().keySet(), Swagger20Mapper.SWAGGER20_MAPPER.fromString(yaml).getResult().getDefinitions().keySet());
        assertEquals("Pets", Swagger20Mapper.SWAGGER20_MAPPER.fromStream(
                new ByteArrayInputStream(JSON_API.getBytes(StandardCharsets.UTF_8)), MediaType.JSON).getResult().getInfo().getTitle());
    }

    @Test
    void validatorsReportNothingForAValidDefinition() throws Exception {
        Path json = write("api.json", JSON_API);
        Path yaml = write("api.yaml", api("./pet.yaml#/Pet"));
        write("pet.yaml", PET);

        // Both validators take a path and must return an empty message list for JSON and YAML
        // alike, even with an external reference.
        for (Function<Path, TranslationResult<JsonNode>> validate : List.<Function<Path, TranslationResult<JsonNode>>>of(
                Swagger2Validator::validate, SecureSwagger2Validator::validate)) {
            assertEquals(List.of(), validate.apply(json).getMessages());
            assertEquals(List.of(), validate.apply(yaml).getMessages());
        }
    }

    @Test
    void validatorsReportAnInvalidPathAndAnInvalidHttpMethod() throws Exception {
        Path json = write("invalid.json", INVALID_JSON_API);

        for (TranslationResult<JsonNode> result : List.of(Swagger2Validator.validate(json), SecureSwagger2Validator.validate(json))) {
            List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
            // toMap throws on a duplicate code, so this also checks that each fault is reported
            // once; a null field would show as the text null.
            Map<String, String> fieldByCode = messages.stream().collect(Collectors.toMap(m -> m.code, m -> String.valueOf(m.field)));
            // Each fault is reported at its own field: the bad path under paths, the bad method
            // under its path, and the unknown property at the root.
            assertEquals(Map.of(
                    Swagger2ValidatorMessage.INVALID_PATH_ERROR.getCode(), ".paths",
                    Swagger2ValidatorMessage.INVALID_HTTP_METHOD_ERROR.getCode(), ".paths./owners",
                    Swagger2ValidatorMessage.FIELD_VALIDATION_ERROR.getCode(), "[root]"), fieldByCode);
            messages.forEach(m -> assertEquals(ValidationMessage.Type.error, m.type));
            ValidationMessage rootMessage = messages.stream().filter(m -> "[root]".equals(m.field)).findFirst().orElseThrow();
            // The root message is compared word for word, including the list of disallowed
            // properties.
            assertEquals("This field does not follow the Swagger 2.0 schema: object has properties which are not allowed by the schema: [\"foo\"]",
                    rootMessage.message);
        }
    }

    @Test
    void utilsReadAndPrint() throws Exception {
        Path api = write("api.yaml", api("./pet.yaml#/Pet"));
        write("pet.yaml", PET);
        URL url = api.toUri().toURL();

        assertPetResolved(Swagger2Utils.fromUrl(url));
        assertPetResolved(SecureSwagger2Utils.fromUrl(url));
        Swagger swagger = SecureSwagger2Utils.fromString(JSON_API);
        assertEquals("Pets", Swagger2Utils.fromString(JSON_API).getInfo().getTitle());

        ByteArrayOutputStream json = new ByteArrayOutputStream();
        // JSON is printed without a media type and read back without one, while YAML is given
        // explicitly on both sides.
        SecureSwagger2Utils.print(swagger, json);
        ByteArrayOutputStream yaml = new ByteArrayOutputStream();
        Swagger2Utils.print(swagger, yaml, MediaType.YAML);
        assertEquals(swagger.getPaths().keySet(), Swagger2Utils.fromInputStream(new ByteArrayInputStream(json.toByteArray())).getPaths().keySet());
        assertEquals(swagger.getPaths().keySet(), SecureSwagger2Utils.fromInputStream(new ByteArrayInputStream(yaml.toByteArray()), MediaType.YAML).getPaths().keySet());
        // The two outputs differ, showing that the media type changes the written format.
        assertNotEquals(json.toString(), yaml.toString());
    }

    @Test
    void everyMessageKeyHasAText() {
        // Both enums are cast to ConversionMessage, and each key must give a non-blank English
        // text with one placeholder argument.
        Stream.of(SecureSwagger20MapperMessage.values(), Swagger2ValidatorMessage.values())
                .flatMap(Stream::of)
                .map(ConversionMessage.class::cast)
                .forEach(message -> {
                    String text = I18nMessages.getMessage(Locale.ENGLISH, message.getI18nKey(), "x");
                    assertFalse(text.isBlank(), message.getI18nKey());
                });
    }
}
