/*
 * Checks two paths through the RAML 1.0 support. The first converts an RWADEF 3.0 fixture into the
 * RAML writer model, prints it as YAML and parses it back with the RAML parser. The second reads
 * RAML whose main document pulls in a type by include and a library by `uses`, through the secure
 * mapper, the insecure mapper and both utility classes. Before each test a fresh temporary folder
 * gets `api/api.raml`, `api/pet.raml` and `api/lib.raml`. Tests that need HTTP start a loopback
 * server through `serve`, and it is stopped after each test.
 */
package com.obletix.definitions.raml10;

import com.obletix.common.i18n.I18nMessages;
import com.obletix.definitions.raml10.deserializer.SecureRaml10Mapper;
import com.obletix.definitions.raml10.reader.Raml10ToRwadef30ConversionMessage;
import com.obletix.definitions.raml10.writer.Rwadef30ToRaml10Converter;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.raml10.writer.model.example.RamlFullExample;
import com.obletix.definitions.raml10.writer.model.example.RamlStrictValueExample;
import com.obletix.definitions.raml10.writer.model.types.RamlObjectDataType;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.utils.raml10.Raml10Utils;
import com.obletix.definitions.translator.utils.raml10.SecureRaml10Utils;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.common.Annotable;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;
import org.raml.v2.api.model.v10.security.SecurityScheme;

import static com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper.RWADEF30_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Raml10Test {

    /**
     * The main document declares a library under the prefix `lib`, pulls `Pet` in by include and
     * returns `lib.Tag` as its JSON body, so reading it needs both referenced files resolved next
     * to it.
     */
    private static final String API = "#%RAML 1.0\n"
            + "title: Pets\n"
            + "uses:\n"
            + "  lib: lib.raml\n"
            + "types:\n"
            + "  Pet: !include pet.raml\n"
            + "/pets:\n"
            + "  get:\n"
            + "    responses:\n"
            + "      200:\n"
            + "        body:\n"
            + "          application/json:\n"
            + "            type: lib.Tag\n";
    /**
     * The DataType fragment header is what lets this file be included as a type declaration; it
     * has one string property `name`.
     */
    private static final String PET = "#%RAML 1.0 DataType\n"
            + "type: object\n"
            + "properties:\n"
            + "  name: string\n";
    /**
     * A library fragment whose only type, `Tag`, is a string.
     */
    private static final String LIB = "#%RAML 1.0 Library\n"
            + "types:\n"
            + "  Tag: string\n";

    /**
     * JUnit creates a new folder per test, so files written by one test are never seen by another;
     * the definition sits in `api` so tests can put copies one level above it.
     */
    @TempDir
    Path dir;

    /**
     * Only `serve` sets this, so it stays null in tests that never start a server.
     */
    private HttpServer server;

    @BeforeEach
    void writeDefinition() throws Exception {
        // `Files.writeString` does not create parent folders, so the `api` folder must exist
        // first.
        Files.createDirectories(dir.resolve("api"));
        Files.writeString(dir.resolve("api/api.raml"), API);
        Files.writeString(dir.resolve("api/pet.raml"), PET);
        Files.writeString(dir.resolve("api/lib.raml"), LIB);
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private URL serve(String... namesAndContents) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            // The bytes are taken once per pair outside the handler, so each context serves its
            // own content; the length sent must be the byte count, not the character count.
            byte[] body = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + namesAndContents[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        // Only the first name is returned; the other files are reached through the definition's
        // relative references.
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + namesAndContents[0]);
    }

    /**
     * Each assertion depends on a different file: the title on the main document, `Pet` and its
     * property on the include, `Tag` on the library. The response body, written as `lib.Tag`, must
     * read back as `Tag`.
     */
    private static void assertReadsThePetsApi(Api api) {
        assertEquals("Pets", api.title().value());
        ObjectTypeDeclaration pet = (ObjectTypeDeclaration) api.types().get(0);
        assertEquals("Pet", pet.name());
        assertEquals("name", pet.properties().get(0).name());
        assertEquals("Tag", api.uses().get(0).types().get(0).name());
        assertEquals("Tag", api.resources().get(0).methods().get(0).responses().get(0).body().get(0).type());
    }

    private static InputStream stream(String text) {
        // Encoded as UTF-8 so the bytes match what `serve` and the files hold.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    // Writing RWADEF 3 as RAML 1.0

    private static TranslationResult<RamlDefinition> convert(Function<Definition, TranslationResult<RamlDefinition>> converter) throws Exception {
        // The fixture lives on the test classpath; `toURI` turns the resource URL into a path even
        // when it contains escaped characters.
        Path path = Paths.get(Raml10Test.class.getResource("/raml10/store.yaml").toURI());
        TranslationResult<Definition> read = RWADEF30_MAPPER.fromPath(path);
        // The fixture must read without any message, so conversion assertions never start from a
        // partly read definition; the messages become the failure text.
        assertEquals(0, read.getMessages().size(), read.getMessages().toString());
        return converter.apply(read.getResult());
    }

    private static Api writeAndReadBack(TranslationResult<RamlDefinition> result) throws Exception {
        // The YAML mapper prints only the model, so the RAML 1.0 header line is prepended before
        // parsing.
        String raml = "#%RAML 1.0\n" + GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getYamlMapper()
                .writeValueAsString(result.getResult());
        // No location is passed, so the printed RAML has to stand on its own.
        return SecureRaml10Mapper.RAML10_MAPPER.fromStream(stream(raml), null).getResult();
    }

    private static <T> T named(List<T> elements, Function<T, String> name, String wanted) {
        // Only the first match is returned; `wanted.equals` tolerates a null name. A miss fails
        // with every name present, which shows what the conversion produced instead.
        return elements.stream().filter(element -> wanted.equals(name.apply(element))).findFirst()
                .orElseThrow(() -> new AssertionError(wanted + " not in " + elements.stream().map(name).collect(Collectors.toList())));
    }

    private static List<String> annotationNames(Annotable annotable) {
        // Takes the name of each annotation's declared type, in the order the parser reports them.
        return annotable.annotations().stream().map(annotation -> annotation.annotation().name()).collect(Collectors.toList());
    }

    @Test
    void writesRwadef30AsRaml10ThatTheParserReadsBack() throws Exception {
        TranslationResult<RamlDefinition> result = convert(Rwadef30ToRaml10Converter::convertRwadef30IntoRaml10);
        // An example that fits its type is written as a bare value, one that does not as a non-strict example.
        RamlObjectDataType item = (RamlObjectDataType) result.getResult().types.get("Item");
        // `cheap` fits its type and stays a bare value, while `cheap1` and `madeOn` become full
        // examples marked non-strict.
        assertInstanceOf(RamlStrictValueExample.class, item.properties.get("price").examples.get("cheap"));
        assertFalse(((RamlFullExample) item.properties.get("price").examples.get("cheap1")).strict);
        assertFalse(((RamlFullExample) item.properties.get("madeOn").example).strict);

        // Everything after this checks the model as the RAML parser sees it, not the writer model.
        Api api = writeAndReadBack(result);

        assertEquals("Store", api.title().value());
        assertEquals("https://api.example.com/v2", api.baseUri().value());
        assertEquals(Arrays.asList("HTTPS", "HTTP"), api.protocols());
        // Seven schemes in declaration order: two of them are OAuth 2.0, and the custom one comes
        // back as `x-custom`.
        assertEquals(Arrays.asList("Basic Authentication", "Digest Authentication", "OAuth 1.0", "OAuth 2.0", "OAuth 2.0",
                        "Pass Through", "x-custom"),
                api.securitySchemes().stream().map(SecurityScheme::type).collect(Collectors.toList()));
        SecurityScheme code = named(api.securitySchemes(), SecurityScheme::name, "code");
        assertEquals(Arrays.asList("authorization_code", "implicit"), code.settings().authorizationGrants());
        assertEquals("basic", api.securedBy().get(0).name());

        Resource items = api.resources().get(0);
        assertEquals("/items/{id}", items.relativeUri().value());
        assertEquals("code", items.securedBy().get(0).name());
        assertEquals("integer", items.uriParameters().get(0).type());
        // Methods are found by name, so the checks do not depend on the order in which they were
        // written.
        Method get = named(items.methods(), Method::method, "get");
        // The cast shows the query parameter `since` was written as a datetime type; its format
        // must be `rfc2616`.
        assertEquals("rfc2616", ((DateTimeTypeDeclaration) named(get.queryParameters(), TypeDeclaration::name, "since")).format());
        assertEquals(Arrays.asList("200", "404"), get.responses().stream().map(r -> r.code().value()).collect(Collectors.toList()));
        assertEquals("Item", get.responses().get(0).body().get(0).type());
        Method put = named(items.methods(), Method::method, "put");
        assertEquals(Arrays.asList("application/json", "multipart/form-data"),
                put.body().stream().map(TypeDeclaration::name).collect(Collectors.toList()));
        assertEquals("machine", put.securedBy().get(0).name());
        assertEquals("string", named(items.methods(), Method::method, "post").body().get(0).type());

        ObjectTypeDeclaration itemType = (ObjectTypeDeclaration) named(api.types(), TypeDeclaration::name, "Item");
        // Property types in declaration order: `Kind` refers to a named type, and the rest cover
        // each built-in kind.
        assertEquals(Arrays.asList("string", "Kind", "number", "integer", "boolean", "date-only", "datetime", "time-only", "file", "array"),
                itemType.properties().stream().map(TypeDeclaration::type).collect(Collectors.toList()));
        // The whole example text is the failure message, so a wrong example can be read at once.
        assertTrue(itemType.example().value().contains("Hammer"), itemType.example().value());
        // Without the Talend option nothing declares an annotation type; the next test checks the
        // opposite.
        assertEquals(0, api.annotationTypes().size());
    }

    @Test
    void writesSectionsAndTextsAsTalendAnnotationsThatTheParserReadsBack() throws Exception {
        // The same fixture, converted with Talend annotations.
        Api api = writeAndReadBack(convert(Rwadef30ToRaml10Converter::convertRwadef30IntoRaml10WithTalendAnnotations));

        // One annotation type, `x-talend`, is declared and then applied at the API, resource and
        // type levels.
        assertEquals("x-talend", api.annotationTypes().get(0).name());
        assertEquals(List.of("x-talend"), annotationNames(api));
        assertEquals(List.of("x-talend"), annotationNames(api.resources().get(0)));
        assertEquals(List.of("x-talend"), annotationNames(named(api.types(), TypeDeclaration::name, "Item")));
        // The property names of the API's structured annotation value, joined in order, so both
        // their presence and their order are checked.
        String definitionAnnotation = api.annotations().get(0).structuredValue().properties().stream()
                .map(property -> property.name()).collect(Collectors.joining(","));
        assertEquals("sections,texts", definitionAnnotation);
    }

    // Reading RAML 1.0 with includes and libraries

    @Test
    void mapperAndUtilsReadIncludesAndLibrariesInsideTheBoundary() throws Exception {
        // Seven entry points are checked against the same file.
        Path api = dir.resolve("api/api.raml");
        URL fileUrl = api.toUri().toURL();
        // From a stream, a file location opens its own folder to the includes.
        assertReadsThePetsApi(SecureRaml10Mapper.RAML10_MAPPER.fromStream(Files.newInputStream(api), fileUrl.toString()).getResult());
        // The boundary is the temporary root, which holds the `api` folder and so both referenced
        // files.
        assertReadsThePetsApi(SecureRaml10Mapper.createMapper(dir).fromUrl(fileUrl).getResult());
        // The insecure mapper applies no boundary at all.
        assertReadsThePetsApi(SecureRaml10Mapper.createInsecureMapper().fromUrl(fileUrl).getResult());
        assertReadsThePetsApi(SecureRaml10Utils.fromInputStream(Files.newInputStream(api), fileUrl.toString()));
        assertReadsThePetsApi(SecureRaml10Utils.fromUrl(fileUrl));
        assertReadsThePetsApi(Raml10Utils.fromInputStream(Files.newInputStream(api), fileUrl.toString()));
        assertReadsThePetsApi(Raml10Utils.fromUrl(fileUrl));

        // An XML example is checked through the parser's XML schema support.
        Api xml = Raml10Utils.fromInputStream(stream("#%RAML 1.0\ntitle: Pets\ntypes:\n  Pet:\n    properties:\n      name: string\n"
                + "/pets:\n  get:\n    body:\n      application/xml:\n        type: Pet\n        example: <Pet><name>Rex</name></Pet>\n"), null);
        assertEquals("<Pet><name>Rex</name></Pet>", xml.resources().get(0).methods().get(0).body().get(0).example().value());

        // `body: 3: 4` is not valid YAML, so parsing fails.
        MalformedDefinitionException invalid = assertThrows(MalformedDefinitionException.class,
                () -> Raml10Utils.fromInputStream(stream("#%RAML 1.0\ntitle: Pets\n/pets:\n  get:\n    body: 3: 4\n"), null));
        // The message must begin with this prefix, followed by the parser's own text.
        assertTrue(invalid.getMessage().startsWith("Invalid RAML 1.0 definition: "), invalid.getMessage());
    }

    @Test
    void secureMapperRefusesAnIncludeOrALibraryOutsideTheBoundary() throws Exception {
        // Copies placed beside `api`: outside a boundary set at `api`, but inside one set at the
        // root.
        Files.writeString(dir.resolve("pet.raml"), PET);
        Files.writeString(dir.resolve("lib.raml"), LIB);
        Path api = dir.resolve("api/outside.raml");
        // `outside.raml` reaches out only by its include, and `library.raml` (below) only by its
        // library, so each refusal has one cause.
        Files.writeString(api, API.replace("!include pet.raml", "!include ../pet.raml"));
        URL fileUrl = api.toUri().toURL();
        Path library = dir.resolve("api/library.raml");
        Files.writeString(library, API.replace("lib: lib.raml", "lib: ../lib.raml"));

        // The messages name the include and the library as written: that wording is the woven aspects'.
        MalformedDefinitionException refused = assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Mapper.createMapper(dir.resolve("api")).fromUrl(fileUrl));
        assertTrue(refused.getMessage().contains("Include cannot be resolved: ../pet.raml"), refused.getMessage());
        refused = assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Mapper.createMapper(dir.resolve("api")).fromUrl(library.toUri().toURL()));
        assertTrue(refused.getMessage().contains("Library cannot be resolved: ../lib.raml"), refused.getMessage());
        // With a file location, the shared mapper and the secure utility refuse the same file.
        assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Mapper.RAML10_MAPPER.fromStream(Files.newInputStream(api), fileUrl.toString()));
        assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Utils.fromInputStream(Files.newInputStream(api), fileUrl.toString()));
        // An absolute file URL is held to the same boundary.
        String absolute = API.replace("!include pet.raml", "!include " + dir.resolve("pet.raml").toUri());
        refused = assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Mapper.RAML10_MAPPER.fromStream(stream(absolute), fileUrl.toString()));
        assertTrue(refused.getMessage().contains("Include cannot be resolved: " + dir.resolve("pet.raml").toUri()), refused.getMessage());
        // Without a file location, no file is read at all.
        assertThrows(MalformedDefinitionException.class, () -> SecureRaml10Mapper.RAML10_MAPPER.fromStream(stream(API), null));

        // With the boundary moved up to the root, both `../` references are inside and reading
        // succeeds.
        assertReadsThePetsApi(SecureRaml10Mapper.createMapper(dir).fromUrl(fileUrl).getResult());
        assertReadsThePetsApi(SecureRaml10Mapper.createMapper(dir).fromUrl(library.toUri().toURL()).getResult());
        // `Raml10Utils` reads the same file without refusing the include.
        assertReadsThePetsApi(Raml10Utils.fromInputStream(Files.newInputStream(api), fileUrl.toString()));
    }

    @Test
    void secureMapperRefusesALocalUrlUnlessAllowed() throws Exception {
        // All three files are served over HTTP from loopback.
        URL url = serve("api.raml", API, "pet.raml", PET, "lib.raml", LIB);
        // The shared mapper and the secure utility refuse a loopback URL; `createMapper(true)` and
        // `Raml10Utils` read it.
        assertThrows(MalformedDefinitionException.class, () -> SecureRaml10Mapper.RAML10_MAPPER.fromUrl(url));
        assertThrows(MalformedDefinitionException.class, () -> SecureRaml10Utils.fromUrl(url));
        assertReadsThePetsApi(SecureRaml10Mapper.createMapper(true).fromUrl(url).getResult());
        assertReadsThePetsApi(Raml10Utils.fromUrl(url));

        // A local include is refused too, even in a definition read from a file.
        Path api = dir.resolve("api/remote.raml");
        Files.writeString(api, API.replace("!include pet.raml", "!include " + new URL(url, "pet.raml")));
        URL fileUrl = api.toUri().toURL();
        MalformedDefinitionException refused = assertThrows(MalformedDefinitionException.class,
                () -> SecureRaml10Mapper.createMapper(dir).fromUrl(fileUrl));
        assertTrue(refused.getMessage().contains("Include cannot be resolved: " + new URL(url, "pet.raml")), refused.getMessage());
        // With local URLs allowed and the root as boundary, the same file reads.
        assertReadsThePetsApi(SecureRaml10Mapper.createMapper(dir, true).fromUrl(fileUrl).getResult());
    }

    @Test
    void builtMessageKeysHaveTexts() {
        // Every message constant must give a non-empty English text when filled with one argument
        // and a one-element list.
        for (Raml10ToRwadef30ConversionMessage message : Raml10ToRwadef30ConversionMessage.values()) {
            assertFalse(I18nMessages.getMessage(Locale.ENGLISH, message, "x", List.of("y")).isEmpty(), message.name());
        }
        // One full text shows where the first argument and the list entry are placed.
        assertEquals("The path '/pets/{id}' is the same as '/pets/{name}' apart from the names of its path variables,"
                        + " so those were left out.",
                I18nMessages.getMessage(Locale.ENGLISH, Raml10ToRwadef30ConversionMessage.DUPLICATES_IN_PATH,
                        "/pets/{id}", List.of("/pets/{name}")));
    }
}
