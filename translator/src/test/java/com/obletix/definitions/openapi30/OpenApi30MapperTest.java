/*
 * Tests the OpenAPI 3.0 mapper on four kinds of input: a path, a URL, a string and a stream. They
 * also check that external $ref targets resolve only inside a folder boundary, that references to
 * this machine are refused unless the mapper allows them, and that a model prints back as YAML and
 * JSON. Each test writes its files under a fresh temporary folder. A loopback HTTP server is
 * started before every test and stopped after it, and it serves the files found under that
 * folder's web subfolder. Helpers build a minimal definition whose only response schema is a given
 * $ref, and they fetch the Pet schema that a resolved reference is expected to add to the
 * components.
 */
package com.obletix.definitions.openapi30;

import com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.files.IllegalResourceFileAccess;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.ApiDefinitionException;
import com.sun.net.httpserver.HttpServer;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OpenApi30MapperTest {

    /**
     * A standalone schema file holding one Pet object with a single string property, name.
     * References reach it through the fragment #/Pet.
     */
    private static final String PET = "Pet:\n  type: object\n  properties:\n    name: {type: string}\n";

    /**
     * JUnit creates this folder anew for each test and deletes it afterwards. Definitions and
     * served files both live under it.
     */
    @TempDir
    Path root;

    /**
     * Each test gets its own server on its own port, because startServer creates it and stopServer
     * stops it.
     */
    private HttpServer server;

    /**
     * Runs before each test. Binding to port 0 lets the system pick a free port, which serverUrl
     * later reads back through getAddress.
     */
    @BeforeEach
    void startServer() throws Exception {
        // Serves the definitions of the URL tests on this machine only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request path is mapped to a file under root/web by dropping the leading slash, so
        // /pet.yaml reads root/web/pet.yaml.
        server.createContext("/", exchange -> {
            Path file = root.resolve("web").resolve(exchange.getRequestURI().getPath().substring(1));
            // A missing file leaves the body empty and gets status 404 on the next line.
            byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            // A length of -1 tells HttpServer that no body follows. An existing but empty file is
            // therefore also sent without a body, though with status 200.
            exchange.sendResponseHeaders(Files.exists(file) ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client is not left waiting for more
            // bytes.
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        // A delay of zero stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private String serverUrl(String file) {
        // Joins the loopback host, the port chosen when the server started and the file name. The
        // port differs per test, so URLs must be built after startServer has run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    private static String definitionWithPetRef(String ref) {
        // A 3.0.1 definition titled Pets whose GET /pets response 200 has an application/json
        // schema made only of the given $ref. Any schema content therefore has to come through
        // that reference.
        return "openapi: 3.0.1\ninfo: {title: Pets, version: '1'}\npaths:\n  /pets:\n    get:\n      responses:\n"
                + "        '200':\n          description: ok\n          content:\n            application/json:\n"
                + "              schema: {$ref: '" + ref + "'}\n";
    }

    private static Path write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        // Missing parent folders are created first. The written path is returned, so a test can
        // hand it straight to the mapper.
        return Files.writeString(file, content);
    }

    private static Schema<?> petSchema(OpenAPI openAPI) {
        // A resolved external schema is expected to land under components/schemas with the name
        // Pet.
        return openAPI.getComponents().getSchemas().get("Pet");
    }

    private static boolean causedBy(Throwable thrown, Class<? extends Throwable> type) {
        // Walks the cause chain outward from the thrown exception and returns false once the chain
        // ends without a match. A test therefore passes whether the expected type is thrown
        // directly or wrapped in other exceptions.
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void readsYamlFromAPathAndResolvesAFileRefInsideItsFolder() throws Exception {
        // The schema sits in a subfolder of the definition's folder, so it is inside the default
        // boundary.
        write(root.resolve("api/schemas/pet.yaml"), PET);
        Path definition = write(root.resolve("api/api.yaml"), definitionWithPetRef("./schemas/pet.yaml#/Pet"));

        OpenAPI openAPI = OpenApi30Mapper.createMapper().fromPath(definition).getResult();

        assertEquals("Pets", openAPI.getInfo().getTitle());
        // The external reference is replaced by a local one pointing to the component it was
        // loaded into.
        assertEquals("#/components/schemas/Pet", openAPI.getPaths().get("/pets").getGet().getResponses().get("200")
                .getContent().get("application/json").getSchema().get$ref());
        // The property of the loaded schema keeps its type, which shows the file's content was
        // read and not just named.
        assertEquals("string", ((Schema<?>) petSchema(openAPI).getProperties().get("name")).getType());
    }

    @Test
    void fileRefsOutsideTheBoundaryAreRefusedUnlessInsecure() throws Exception {
        // shared is a sibling of api, so ../shared leads out of the definition's folder while
        // staying inside root.
        write(root.resolve("shared/pet.yaml"), PET);
        Path definition = write(root.resolve("api/api.yaml"), definitionWithPetRef("../shared/pet.yaml#/Pet"));

        // The default boundary is the folder of the definition: the file exists but is not read.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> OpenApi30Mapper.createMapper().fromPath(definition));
        // If the cause chain lacks the expected type, the exception's text is shown as the failure
        // message.
        assertTrue(causedBy(refused, IllegalResourceFileAccess.class), refused.toString());
        // The same through a file URL, whose boundary is its folder too.
        URL definitionUrl = definition.toUri().toURL();
        // Read through a file URL with local URLs not allowed, the same reference is still refused
        // with IllegalResourceFileAccess in its cause chain.
        assertTrue(causedBy(assertThrows(RuntimeException.class, () -> OpenApi30Mapper.createMapper(false).fromUrl(definitionUrl)),
                IllegalResourceFileAccess.class));

        // A configured boundary above both folders lets it in, and the insecure mapper has none.
        assertEquals(1, petSchema(OpenApi30Mapper.createMapper(root).fromPath(definition).getResult()).getProperties().size());
        // The insecure mapper applies no boundary and reads the file outside the definition's
        // folder.
        assertEquals(1, petSchema(OpenApi30Mapper.createInsecureMapper().fromPath(definition).getResult()).getProperties().size());

        // A definition read from a string has no folder: no file may be read, even one inside it.
        String fromCurrentFolder = definitionWithPetRef("./pom.xml#/Pet");
        // ./pom.xml would resolve inside the working folder, yet it is still refused. The refusal
        // comes from having no folder at all, not from where the file lies.
        assertTrue(causedBy(assertThrows(RuntimeException.class, () -> OpenApi30Mapper.OPEN_API_30_MAPPER.fromString(fromCurrentFolder)),
                IllegalResourceFileAccess.class));
    }

    @Test
    void readsFromAUrlAndResolvesARefBesideIt() throws Exception {
        write(root.resolve("web/pet.yaml"), PET);
        write(root.resolve("web/api.yaml"), definitionWithPetRef("pet.yaml#/Pet"));
        // Both files are served from root/web, so the relative reference pet.yaml resolves against
        // the definition's URL to the same server.
        URL definitionUrl = new URL(serverUrl("api.yaml"));

        // true allows URLs on this machine, so both the definition and the referenced pet.yaml are
        // read.
        OpenAPI openAPI = OpenApi30Mapper.createMapper(true).fromUrl(definitionUrl).getResult();

        assertEquals("Pets", openAPI.getInfo().getTitle());
        // The schema came through the second HTTP request, which the single Pet property confirms.
        assertEquals(1, petSchema(openAPI).getProperties().size());
        // Without local URLs, the reference to this machine is not read.
        assertTrue(causedBy(assertThrows(RuntimeException.class, () -> OpenApi30Mapper.createMapper().fromUrl(definitionUrl)),
                ConnectException.class));
    }

    @Test
    void urlRefsToALocalAddressAreRefusedUnlessAllowed() throws Exception {
        write(root.resolve("web/pet.yaml"), PET);
        // The $ref is an absolute URL to this server, inside a definition read from a string.
        String definition = definitionWithPetRef(serverUrl("pet.yaml#/Pet"));

        ApiDefinitionException refused = assertThrows(ApiDefinitionException.class,
                () -> OpenApi30Mapper.OPEN_API_30_MAPPER.fromString(definition));
        // The message is put into English before it is compared. It names the reference URL
        // without its #/Pet fragment, so only a prefix is checked.
        String message = refused.internationalizeMessages(Locale.ENGLISH).get(0).message;
        assertTrue(message.startsWith("An external reference could not be read: Unable to load URL ref: " + serverUrl("pet.yaml")), message);
        // With local URLs refused and a root boundary, a reference to port 1, where nothing
        // listens, also ends in ApiDefinitionException.
        assertThrows(ApiDefinitionException.class, () -> OpenApi30Mapper.createMapper(root, false)
                .fromString(definitionWithPetRef("http://127.0.0.1:1/x.yaml#/Pet")));

        // The server is up: allowed, the same reference is read.
        OpenAPI openAPI = OpenApi30Mapper.createMapper(root, true).fromString(definition).getResult();
        // The same definition string that was refused above now yields the Pet schema with its one
        // property.
        assertEquals(1, petSchema(openAPI).getProperties().size());
    }

    @Test
    void readsJsonFromAStreamAndRefusesADocumentWithoutOpenapi() {
        // A JSON definition with an empty paths object. It is read from UTF-8 bytes with the media
        // type given explicitly, since a stream carries no file name to judge by.
        String json = "{\"openapi\": \"3.0.1\", \"info\": {\"title\": \"Streamed\", \"version\": \"2\"}, \"paths\": {}}";

        OpenAPI openAPI = OpenApi30Mapper.OPEN_API_30_MAPPER
                .fromStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), MediaType.JSON).getResult();

        assertEquals("Streamed", openAPI.getInfo().getTitle());
        // A Swagger 2.0 document has no openapi field and is refused as malformed rather than read
        // as 3.0.
        assertThrows(MalformedDefinitionException.class,
                () -> OpenApi30Mapper.OPEN_API_30_MAPPER.fromString("swagger: '2.0'\ninfo: {title: t, version: '1'}\n"));
    }

    @Test
    void printsJsonAndYamlKeepingExamplesDatesAndExtensions() {
        // Each schema covers one kind of example: a date with a default and an enum, a date-time
        // with an offset, and a byte string. The parameter lists its keys out of the usual order
        // and carries an x-note extension.
        String yaml = "openapi: 3.0.1\ninfo: {title: t, version: '1'}\npaths:\n  /p:\n    get:\n      parameters:\n"
                + "        - {schema: {type: string}, x-note: kept, required: true, name: q, in: query}\n"
                + "      responses:\n        '200': {description: ok}\ncomponents:\n  schemas:\n"
                + "    Day: {type: string, format: date, example: '2020-01-02', default: '2020-01-03', enum: ['2020-01-03']}\n"
                + "    Moment: {type: string, format: date-time, example: '2020-01-02T10:00:00+02:00'}\n"
                + "    Token: {type: string, format: byte, example: hello}\n"
                + "  securitySchemes:\n    key: {name: api_key, in: header, type: apiKey}\n";
        OpenAPI openAPI = OpenApi30Mapper.OPEN_API_30_MAPPER.fromString(yaml).getResult();

        // Printed YAML starts with the document marker and quotes its string values.
        String printedYaml = OpenApi30Mapper.OPEN_API_30_MAPPER.print(openAPI, MediaType.YAML);
        assertTrue(printedYaml.startsWith("---\nopenapi: \"3.0.1\""), printedYaml);
        // Parameter keys are printed in the order name, in, required, not in the order they were
        // written in the input.
        assertTrue(printedYaml.contains("- name: \"q\"\n        in: \"query\"\n        required: true\n"), printedYaml);
        assertTrue(printedYaml.contains("x-note: \"kept\""), printedYaml);
        // The security scheme likewise prints type before name and in.
        assertTrue(printedYaml.contains("key:\n      type: \"apiKey\"\n      name: \"api_key\"\n      in: \"header\""), printedYaml);

        String printedJson = OpenApi30Mapper.OPEN_API_30_MAPPER.print(openAPI, MediaType.JSON);
        // The printed JSON is parsed again, so the enum can be compared after a full round trip.
        Map<String, Schema> schemas = OpenApi30Mapper.OPEN_API_30_MAPPER.fromString(printedJson).getResult().getComponents().getSchemas();
        // The date and date-time examples and the date default are printed as the strings given in
        // the input, not as reformatted values.
        assertTrue(printedJson.contains("\"example\" : \"2020-01-02\""), printedJson);
        assertTrue(printedJson.contains("\"default\" : \"2020-01-03\""), printedJson);
        assertTrue(printedJson.contains("\"example\" : \"2020-01-02T10:00:00+02:00\""), printedJson);
        // A byte-format example is printed as its original text.
        assertTrue(printedJson.contains("\"example\" : \"hello\""), printedJson);
        assertEquals(openAPI.getComponents().getSchemas().get("Day").getEnum(), schemas.get("Day").getEnum());
        // After parsing, the x-note extension is held on the parameter as a map.
        assertInstanceOf(Map.class, openAPI.getPaths().get("/p").getGet().getParameters().get(0).getExtensions());
    }
}
