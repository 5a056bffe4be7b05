/*
 * Tests RAML 0.8 reading through the secure mapper, the validators and the utility classes, with a
 * focus on where an !include may read from. Before each test the pets API and its included JSON
 * schema are written side by side in dir/api. Tests that need URLs start a loopback HTTP server
 * through serve, and stopServer stops it after the test if one was started. The mapper is tried
 * with and without a folder boundary, as an insecure variant, and with local URLs allowed or not.
 * The validators must report one error for an invalid file and none for a valid one. A printed
 * RAML, once reread, must print the same text again.
 */
package com.obletix.definitions.raml08;

import com.obletix.common.i18n.I18nMessages;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.raml08.deserializer.SecureRaml08Mapper;
import com.obletix.definitions.raml08.validator.RamlValidator;
import com.obletix.definitions.raml08.validator.SecureRaml08Validator;
import com.obletix.definitions.translator.utils.raml08.Raml08Utils;
import com.obletix.definitions.translator.utils.raml08.SecureRaml08Utils;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.raml.model.Raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Raml08Test {

    /**
     * The included schema text. assertReadsThePetsApi expects it verbatim as the consolidated pet
     * schema.
     */
    private static final String PET_SCHEMA = "{\"type\": \"object\", \"properties\": {\"name\": {\"type\": \"string\"}}}";
    /**
     * Includes pet.json by a relative name, so reading it needs the definition's own location.
     */
    private static final String API = "#%RAML 0.8\n"
            + "title: Pets\n"
            + "schemas:\n"
            + "  - pet: !include pet.json\n"
            + "/pets:\n"
            + "  get:\n"
            + "    responses:\n"
            + "      200:\n"
            + "        body:\n"
            + "          application/json:\n"
            + "            schema: pet\n";

    @TempDir
    Path dir;

    private HttpServer server;

    /**
     * Runs before each test, so every test finds api.raml and pet.json in dir/api.
     */
    @BeforeEach
    void writeDefinition() throws Exception {
        Files.createDirectories(dir.resolve("api"));
        Files.writeString(dir.resolve("api/api.raml"), API);
        Files.writeString(dir.resolve("api/pet.json"), PET_SCHEMA);
    }

    @AfterEach
    void stopServer() {
        // Only some tests call serve, so the server may still be null here.
        if (server != null) {
            server.stop(0);
        }
    }

    private URL serve(String... namesAndContents) throws Exception {
        // Takes names and contents in alternating order, and each name gets its own context that
        // answers 200 with its content. Serving "api.raml" and "pet.json" returns the api.raml
        // URL, so a relative include resolves to the other context.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            // The bytes are made outside the handler, so each context captures its own array.
            byte[] body = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + namesAndContents[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + namesAndContents[0]);
    }

    private static void assertReadsThePetsApi(Raml raml) {
        assertEquals("Pets", raml.getTitle());
        // The include is replaced by the text of pet.json in the consolidated schemas.
        assertEquals(PET_SCHEMA, raml.getConsolidatedSchemas().get("pet"));
        assertEquals("pet", raml.getResource("/pets").getAction("GET").getResponses().get("200")
                .getBody().get("application/json").getSchema());
    }

    @Test
    void mapperReadsAPathAStreamAndAUrlWithIncludedSchemas() throws Exception {
        Path api = dir.resolve("api/api.raml");
        assertReadsThePetsApi(SecureRaml08Mapper.createMapper(dir).fromPath(api).getResult());
        assertReadsThePetsApi(SecureRaml08Mapper.createInsecureMapper().fromPath(api).getResult());
        // The default mapper, given a path, opens that path's folder to includes.
        assertReadsThePetsApi(SecureRaml08Mapper.RAML08_MAPPER.fromPath(api).getResult());
        // From a stream, a file location opens its own folder to the includes.
        try (InputStream stream = Files.newInputStream(api)) {
            // The second argument is the file's URI, which serves as the location that relative
            // includes resolve against.
            assertReadsThePetsApi(SecureRaml08Mapper.RAML08_MAPPER.fromStream(stream, api.toUri().toString()).getResult());
        }

        URL url = serve("api.raml", API, "pet.json", PET_SCHEMA);
        // With local URLs allowed, the served include is read both without a folder boundary and
        // with one at dir.
        assertReadsThePetsApi(SecureRaml08Mapper.createMapper(true).fromUrl(url).getResult());
        assertReadsThePetsApi(SecureRaml08Mapper.createMapper(dir, true).fromUrl(url).getResult());
    }

    @Test
    void secureMapperRefusesAnIncludeOutsideTheBoundary() throws Exception {
        Files.writeString(dir.resolve("secret.json"), PET_SCHEMA);
        // ../secret.json leads out of the api folder but stays inside dir.
        String outside = API.replace("!include pet.json", "!include ../secret.json");
        Path api = dir.resolve("api/outside.raml");
        Files.writeString(api, outside);

        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> SecureRaml08Mapper.createMapper(dir.resolve("api")).fromPath(api));
        // The refusal reads as a resource that was not found, naming the include as written.
        assertEquals("resource not found: ../secret.json", refused.getMessage());
        // An absolute file URL is held to the same boundary.
        String absolute = API.replace("!include pet.json", "!include " + dir.resolve("secret.json").toUri());
        // The definition is read from a stream whose location lies inside the boundary, yet the
        // absolute URL to secret.json is still refused.
        assertThrows(RuntimeException.class, () -> SecureRaml08Mapper.createMapper(dir.resolve("api"))
                .fromStream(new ByteArrayInputStream(absolute.getBytes(StandardCharsets.UTF_8)), api.toUri().toString()));
        // Without a boundary, a path opens its own folder only.
        assertThrows(RuntimeException.class, () -> SecureRaml08Mapper.RAML08_MAPPER.fromPath(api));

        // The unbounded mapper and one bounded at dir both reach the file one level up.
        assertEquals(PET_SCHEMA, SecureRaml08Mapper.createInsecureMapper().fromPath(api).getResult()
                .getConsolidatedSchemas().get("pet"));
        assertEquals(PET_SCHEMA, SecureRaml08Mapper.createMapper(dir).fromPath(api).getResult()
                .getConsolidatedSchemas().get("pet"));
    }

    @Test
    void secureMapperRefusesALocalUrlUnlessAllowed() throws Exception {
        URL url = serve("api.raml", API, "pet.json", PET_SCHEMA);
        // Neither the default mapper nor one with only a folder boundary reads from this machine.
        assertThrows(RuntimeException.class, () -> SecureRaml08Mapper.RAML08_MAPPER.fromUrl(url));
        assertThrows(RuntimeException.class, () -> SecureRaml08Mapper.createMapper(dir).fromUrl(url));
        // A local include is refused too, even in a definition read from a file.
        String included = API.replace("!include pet.json", "!include " + new URL(url, "pet.json"));
        Path api = dir.resolve("api/remote.raml");
        Files.writeString(api, included);
        assertThrows(RuntimeException.class, () -> SecureRaml08Mapper.createMapper(dir).fromPath(api));
        // Allowing local URLs lets the same file-based definition read its include from the
        // server.
        assertReadsThePetsApi(SecureRaml08Mapper.createMapper(dir, true).fromPath(api).getResult());

        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> SecureRaml08Utils.fromUrl(url));
        // SecureRaml08Utils reports the refusal with its own message about an invalid definition.
        assertTrue(wrapped.getMessage().startsWith("The provided RAML definition is not valid"));
    }

    @Test
    void validatorsReportAnInvalidDefinitionAndNothingForAValidOne() throws Exception {
        Path invalid = dir.resolve("api/invalid.raml");
        Files.writeString(invalid, "#%RAML 0.8\n"
                + "title: Pets\n"
                + "/pets:\n"
                + "  get:\n"
                + "    queryParameters:\n"
                + "      limit:\n"
                + "        type: long\n");
        Path valid = dir.resolve("api/api.raml");

        // Both validators, the secure one bounded at dir, must report the same single error.
        for (TranslationResult<String> result : Arrays.asList(RamlValidator.validate(invalid),
                SecureRaml08Validator.validate(invalid, dir))) {
            List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
            assertEquals(1, messages.size(), messages.toString());
            assertEquals("RAML08_VALIDATION_ERROR", messages.get(0).code);
            assertEquals(ValidationMessage.Type.error, messages.get(0).type);
            assertEquals("Line: 7, column: 15", messages.get(0).field);
            assertEquals("type must be either string, integer, number, date, file or boolean", messages.get(0).message);
        }
        assertEquals(0, RamlValidator.validate(valid).getMessages().size());
        // The valid file's include lies within dir, so the secure validator reports nothing.
        assertEquals(0, SecureRaml08Validator.validate(valid, dir).getMessages().size());
    }

    @Test
    void secureValidatorReportsARefusedInclude() throws Exception {
        Path valid = dir.resolve("api/api.raml");
        // The boundary dir/other holds neither file, so the include of pet.json is refused and
        // reported by its full path.
        List<ValidationMessage> messages = SecureRaml08Validator.validate(valid, dir.resolve("other"))
                .internationalize(Locale.ENGLISH).getMessages();
        assertEquals(1, messages.size(), messages.toString());
        assertEquals("Include cannot be resolved " + dir.resolve("api/pet.json"), messages.get(0).message);
    }

    @Test
    void utilsReadAndPrintARaml() throws Exception {
        // The valid file is read as a stream together with its URI, so pet.json can be included.
        Raml raml = Raml08Utils.fromInputStream(Files.newInputStream(dir.resolve("api/api.raml")),
                dir.resolve("api/api.raml").toUri().toString());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Raml08Utils.print(raml, printed);
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.startsWith("#%RAML 0.8"), text);
        assertTrue(text.contains("title: Pets"), text);

        // The printed text is reread with no location, so the schema must already be inline for
        // the pets checks to pass.
        Raml reread = SecureRaml08Utils.fromInputStream(new ByteArrayInputStream(printed.toByteArray()));
        assertReadsThePetsApi(reread);
        ByteArrayOutputStream printedAgain = new ByteArrayOutputStream();
        SecureRaml08Utils.print(reread, printedAgain);
        // Printing the reread model gives the same text again, so printing is stable across a
        // round trip.
        assertEquals(text, printedAgain.toString(StandardCharsets.UTF_8));
    }

    @Test
    void builtMessageKeysHaveTexts() {
        // The validation message key passes its argument through as the whole text.
        assertEquals("Not a valid JSON schema: pet.json",
                I18nMessages.getMessage(Locale.ENGLISH, RamlValidator.RamlValidatorMessage.VALIDATION_ERROR,
                        "Not a valid JSON schema: pet.json"));
        // The duplicate-path message takes the kept path and a list of the paths left out.
        assertEquals("The path '/pets/{id}' is the same as '/pets/{name}' apart from the names of its path variables,"
                        + " so those were left out.",
                I18nMessages.getMessage(Locale.ENGLISH, Raml08ToRwadef20ConversionMessage.PATH_WITH_DUPLICATES,
                        "/pets/{id}", Arrays.asList("/pets/{name}")));
    }
}
