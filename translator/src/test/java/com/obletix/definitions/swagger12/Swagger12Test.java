/*
 * Checks that Swagger 1.2 definitions are read, written and converted correctly. The mapper reads
 * a resource listing together with the declarations it names, from a path or a URL and in JSON or
 * YAML, and print turns a whole model into one string so that the different read routes can be
 * compared. Other tests pack a model into named files and into a Base64 zip, and read a listing
 * over a loopback HTTP server into an RWADEF 2.0 definition. They also convert RWADEF 2.0 to
 * Swagger 1.2 and back, and check the messages reported for absent, unfound or unconvertible
 * declarations. Copies that need siblings beside them are written into the per-test temporary
 * folder.
 */
package com.obletix.definitions.swagger12;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.common.i18n.I18nMessages;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.Resource;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.swagger12.model.ApiDeclaration;
import com.obletix.definitions.swagger12.model.Model;
import com.obletix.definitions.swagger12.model.Parameter;
import com.obletix.definitions.swagger12.model.ResourceListing;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.swagger12.util.Swagger12MapperMessage;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper.RWADEF20_MAPPER;
import static com.obletix.definitions.swagger12.util.Swagger12Mapper.SWAGGER12_MAPPER;
import static com.obletix.definitions.swagger12.util.Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Swagger12Test {

    /**
     * Shared by every test to parse fixtures and to print models, so expected and actual strings
     * are produced with the same serialization settings.
     */
    private static final ObjectMapper JSON = SWAGGER12_OBJECT_MAPPER_PROVIDER.getJsonMapper();

    /**
     * JUnit gives each test a fresh folder, so YAML copies and rewritten listings never sit beside
     * the classpath fixtures.
     */
    @TempDir
    Path dir;

    /**
     * Going through toURI and Paths.get needs the fixtures on the file system; a resource inside a
     * jar would make Paths.get fail because no file system is open for that URI.
     */
    private static Path resource(String name) throws Exception {
        return Paths.get(Swagger12Test.class.getResource("/swagger12/" + name).toURI());
    }

    /**
     * Listing and declaration map are written as one two-element JSON array, so a single string
     * equality compares whole models however they were read.
     */
    private static String print(Swagger12Model model) throws Exception {
        return JSON.writeValueAsString(List.of(model.resourceListing, model.apiDeclarations));
    }

    /** Writes the test files as YAML, with the extension the mapper looks for. */
    private Path yamlCopies() throws Exception {
        // Each JSON fixture is parsed as a tree and rewritten as YAML, so the YAML copies hold the
        // same content as the JSON ones.
        ObjectMapper yaml = SWAGGER12_OBJECT_MAPPER_PROVIDER.getYamlMapper();
        // The declaration is copied along with the listing because the mapper looks for it in the
        // same folder; the returned listing path is where reading starts.
        for (String name : List.of("api-docs", "pets")) {
            yaml.writeValue(dir.resolve(name + ".yml").toFile(), JSON.readTree(resource(name + ".json").toFile()));
        }
        return dir.resolve("api-docs.yml");
    }

    /**
     * Reads the RWADEF 2.0 fixture that both converter tests use as input.
     */
    private static Definition rwadef2() throws Exception {
        return RWADEF20_MAPPER.fromPath(resource("rwadef2.yaml")).getResult();
    }

    /**
     * Renders the messages in English so that tests can compare their codes and read their text.
     */
    private static List<ValidationMessage> messages(TranslationResult<?> result) {
        return result.internationalize(Locale.ENGLISH).getMessages();
    }

    @Test
    void mapperReadsAListingAndItsDeclarationsInJsonAndYamlFromPathAndUrl() throws Exception {
        Path json = resource("api-docs.json");
        // Reading the listing also loads each declaration it names, keyed by resource path; here
        // only /pets is found.
        Swagger12Model model = SWAGGER12_MAPPER.fromPath(json).getResult();
        assertEquals(Set.of("/pets"), model.apiDeclarations.keySet());
        ApiDeclaration pets = model.apiDeclarations.get("/pets");
        assertEquals(List.of("/pets", "/pets/{petId}"), pets.apis.stream().map(api -> api.path).collect(Collectors.toList()));
        // References stay as model names: the operation items point at Pet and the owner property
        // points at Owner.
        assertEquals("Pet", pets.apis.get(0).operations.get(0).items.ref);
        assertEquals("Owner", pets.models.get("Pet").properties.get("owner").ref);
        assertEquals("https://example.com/auth", model.resourceListing.authorizations.get("oauth").grantTypes.implicit.loginEndpoint.url);

        // The JSON-from-path model is the reference string; reading the JSON by URL and the YAML
        // by path and by URL must each print exactly the same.
        String expected = print(model);
        Path yaml = yamlCopies();
        assertEquals(expected, print(SWAGGER12_MAPPER.fromUrl(json.toUri().toURL()).getResult()));
        assertEquals(expected, print(SWAGGER12_MAPPER.fromPath(yaml).getResult()));
        assertEquals(expected, print(SWAGGER12_MAPPER.fromUrl(yaml.toUri().toURL()).getResult()));

        // A declaration read alone gets a listing of its own, under its resource path.
        Swagger12Model single = SWAGGER12_MAPPER.fromPath(resource("pets.json")).getResult();
        assertEquals("/pets", single.resourceListing.apis.get(0).path);
        // The declaration read alone must serialize the same as the one reached through the
        // listing, so the only difference is the generated listing.
        assertEquals(JSON.writeValueAsString(pets), JSON.writeValueAsString(single.apiDeclarations.get("/pets")));
    }

    @Test
    void theFilesOfAModelAreReadBackByTheMapper() throws Exception {
        Swagger12Model model = SWAGGER12_MAPPER.fromPath(resource("api-docs.json")).getResult();

        // The map's iteration order matters: the listing comes first, then one file per
        // declaration.
        Map<String, InputStream> files = SwaggerUtils.getSwagger12Files(model);
        // A declaration file is named as the mapper looks for it beside the listing.
        assertEquals(List.of("resource-listing.json", "pets.json"), new ArrayList<>(files.keySet()));
        // Each stream is copied once into the folder; the streams are not reused afterwards.
        for (Map.Entry<String, InputStream> file : files.entrySet()) {
            Files.copy(file.getValue(), dir.resolve(file.getKey()));
        }
        // Reading the written listing rebuilds the same model only if pets.json is found beside it
        // under the name the mapper expects.
        assertEquals(print(model), print(SWAGGER12_MAPPER.fromPath(dir.resolve("resource-listing.json")).getResult()));
    }

    @Test
    void theZipOfAModelHoldsItsFiles() throws Exception {
        Swagger12Model model = SWAGGER12_MAPPER.fromPath(resource("api-docs.json")).getResult();

        String base64 = SwaggerUtils.encodeSwagger12DefinitionToBase64EncodedString(model);
        Map<String, JsonNode> entries = new LinkedHashMap<>();
        // The Base64 text is decoded and unzipped in memory, so no file is written.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Entries go into a LinkedHashMap in zip order, which the next assertion checks
                // against the listing-first order.
                entries.put(entry.getName(), JSON.readTree(zip.readAllBytes()));
            }
        }
        assertEquals(List.of("resource-listing.json", "pets.json"), new ArrayList<>(entries.keySet()));
        // Entries are compared as JSON trees, so whitespace and key layout inside the zip do not
        // matter.
        assertEquals(JSON.valueToTree(model.resourceListing), entries.get("resource-listing.json"));
        assertEquals(JSON.valueToTree(model.apiDeclarations.get("/pets")), entries.get("pets.json"));
    }

    @Test
    void swaggerUtilsReadsAListingAndItsDeclarationsFromAUriIntoRwadef2() throws Exception {
        // The declarations are read at the listing's URI followed by their path.
        Map<String, byte[]> served = new LinkedHashMap<>();
        // Keys are request paths; the JSON and YAML copies sit under separate prefixes so one
        // server answers both reads.
        served.put("/json/api-docs", Files.readAllBytes(resource("api-docs.json")));
        served.put("/json/api-docs/pets", Files.readAllBytes(resource("pets.json")));
        Path yaml = yamlCopies();
        served.put("/yaml/api-docs", Files.readAllBytes(yaml));
        served.put("/yaml/api-docs/pets", Files.readAllBytes(dir.resolve("pets.yml")));
        // Port 0 lets the system pick a free port, which is read back to build the base URI;
        // binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Unknown paths get 404 with length -1, meaning no body; known paths get 200 with the
        // exact byte count.
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // The response body is closed in every case, which ends the exchange even when nothing
            // is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        Definition definition;
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            definition = SwaggerUtils.readJsonDefinition(URI.create(base + "/json/api-docs"));
            // Both definitions are printed as JSON and compared, so the YAML route must give the
            // same result as the JSON route.
            assertEquals(RWADEF20_MAPPER.print(definition, MediaType.JSON),
                    RWADEF20_MAPPER.print(SwaggerUtils.readYamlDefinition(URI.create(base + "/yaml/api-docs")), MediaType.JSON));
        } finally {
            // The server is stopped in finally, so a failed read or assertion does not leave it
            // bound.
            server.stop(0);
        }

        assertEquals("Petstore", definition.contract.name);
        assertEquals("1.0", definition.version);
        assertEquals("api@example.com", definition.contact.email);
        // The first endpoint's URL comes from the base path in the fixtures.
        assertEquals("https://api.example.com/v1", definition.endpoints.get(0).computeUrl());
        // Two schemes come across: an API key placed in the query and an OAuth2 implicit grant
        // with one scope.
        assertEquals(SecurityScheme.ApiKeyPlacement.QUERY, definition.contract.securitySchemes.get("key").placement);
        SecurityScheme oauth = definition.contract.securitySchemes.get("oauth");
        assertEquals(SecurityScheme.OAuth2Grant.IMPLICIT, oauth.grant);
        assertEquals(Map.of("read", "Read pets"), oauth.scopes);

        List<Resource> resources = definition.contract.resources;
        // Resource order follows the api order in the declaration.
        assertEquals(List.of("/pets", "/pets/{petId}"), resources.stream().map(Resource::getResourcePath).collect(Collectors.toList()));
        Operation list = resources.get(0).operations.get(0);
        assertEquals("GET", list.method);
        assertEquals("listPets", list.name);
        assertEquals(List.of("application/json"), list.produces);
        assertEquals("integer", list.queryParameters.get(0).type);
        assertEquals("X-Trace", list.headers.get(0).name);
        assertEquals(200, list.responses.get(0).code);
        // An array response becomes an array payload whose type is a reference into the
        // definition's representations.
        assertTrue(list.responses.get(0).outputPayLoad.array);
        assertEquals("#/representations/Pet", list.responses.get(0).outputPayLoad.type);

        // The second /pets operation takes a Pet body and needs the read scope of oauth.
        Operation add = resources.get(0).operations.get(1);
        assertEquals("#/representations/Pet", add.inputPayLoad.type);
        assertEquals(SecurityRequirement.forOAuth2(Set.of("read")), add.securityRequirements.get("oauth"));
        // The type of the operation is the body of its first success response, which keeps its own.
        assertEquals(List.of(201, 400), add.responses.stream().map(response -> response.code).collect(Collectors.toList()));
        assertEquals("#/representations/Pet", add.responses.get(0).outputPayLoad.type);
        // The 400 response carries no payload.
        assertNull(add.responses.get(1).outputPayLoad);

        Resource pet = resources.get(1);
        // The path variable of /pets/{petId} keeps the long type.
        assertEquals("long", pet.pathVariables.get(0).type);
        Operation update = pet.operations.get(0);
        // Form parameters are gathered into a payload of type form, and the file parameter keeps
        // its File type.
        assertEquals("form", update.inputPayLoad.type);
        assertEquals("File", update.inputPayLoad.formParameters.get(0).type);
        // An operation declared without response messages ends with an empty list, not null.
        assertTrue(update.responses.isEmpty());

        Representation petModel = definition.contract.getRepresentation("Pet");
        // Property order follows the model: a required long id, a list of strings, then a
        // reference to Owner.
        assertTrue(petModel.properties.get(0).isRequired());
        assertEquals("long", petModel.properties.get(0).type);
        assertTrue(petModel.properties.get(1).isList());
        assertEquals("string", petModel.properties.get(1).type);
        assertEquals("#/representations/Owner", petModel.properties.get(2).type);
        // Representations keep declaration order, Pet before Owner.
        assertEquals(List.of("Pet", "Owner"), definition.contract.getRepresentationNames());
    }

    @Test
    void rwadef2IsWrittenAsSwagger12() throws Exception {
        // The result is kept so that its messages can be checked as empty at the end.
        TranslationResult<Swagger12Model> result = Rwadef20ToSwagger12Converter.convertRwadef20IntoSwagger12(rwadef2());
        Swagger12Model model = result.getResult();

        ResourceListing listing = model.resourceListing;
        assertEquals("1.2", listing.swaggerVersion);
        assertEquals("Shop", listing.info.title);
        // Digest authentication has no Swagger 1.2 form.
        assertEquals(List.of("basic", "oauth"), new ArrayList<>(listing.authorizations.keySet()));
        assertEquals("basicAuth", listing.authorizations.get("basic").type);
        assertEquals("https://example.com/token", listing.authorizations.get("oauth").grantTypes.authorizationCode.tokenEndpoint.url);
        // One listing entry per declaration; the /orders declaration itself holds both /orders and
        // /orders/{id}.
        assertEquals(List.of("/orders", "/status"), listing.apis.stream().map(api -> api.path).collect(Collectors.toList()));

        ApiDeclaration orders = model.apiDeclarations.get("/orders");
        // The declaration's base path comes from the definition's endpoint.
        assertEquals("https://api.example.com/v2", orders.basePath);
        assertEquals(Set.of("basic"), orders.authorizations.keySet());
        assertEquals(List.of("/orders", "/orders/{id}"), orders.apis.stream().map(api -> api.path).collect(Collectors.toList()));

        com.obletix.definitions.swagger12.model.Operation add = orders.apis.get(0).operations.get(0);
        assertEquals("addOrder", add.nickname);
        assertEquals("Order", add.type);
        // The operation needs only the write scope of oauth, while the declaration as a whole
        // lists only basic.
        assertEquals(List.of("write"), add.authorizations.get("oauth").stream().map(scope -> scope.scope).collect(Collectors.toList()));
        assertEquals(Set.of("oauth"), add.authorizations.keySet());
        // Parameters keep a fixed order of query, header, then body; the body parameter is named
        // body and typed with the model name.
        assertEquals(List.of("query:dryRun:boolean", "header:X-Trace:string", "body:body:Order"), add.parameters.stream()
                .map(parameter -> parameter.paramType + ":" + parameter.name + ":" + parameter.type).collect(Collectors.toList()));
        // The first response message names its model, and the second, without a description, falls
        // back to a status text.
        assertEquals("Order", add.responseMessages.get(0).responseModel);
        assertEquals("Status 400", add.responseMessages.get(1).message);

        com.obletix.definitions.swagger12.model.Operation attach = orders.apis.get(1).operations.get(0);
        Parameter id = attach.parameters.get(0);
        // The path id is an integer of format int64 and is marked required.
        assertEquals(List.of("path", "integer", "int64", "true"), List.of(id.paramType, id.type, id.format, String.valueOf(id.required)));
        assertEquals(List.of("form", "File"), List.of(attach.parameters.get(1).paramType, attach.parameters.get(1).type));
        // A list of timestamps becomes an array whose items are date-time strings.
        assertEquals(List.of("array", "string", "date-time"), List.of(attach.type, attach.items.type, attach.items.format));

        // Each declaration holds the models it uses; the first one also those nobody uses.
        assertEquals(List.of("Order", "Line", "Order_address", "Error"), new ArrayList<>(orders.models.keySet()));
        Model order = orders.models.get("Order");
        assertEquals(List.of("id"), order.required);
        assertEquals("Line", order.properties.get("lines").items.ref);
        assertEquals("Order_address", order.properties.get("address").ref);
        // Enum values are carried into the model property.
        assertEquals(List.of("a", "b"), orders.models.get("Line").properties.get("sku").enumeration);
        ApiDeclaration status = model.apiDeclarations.get("/status");
        // An operation without a body response gets the type void, and the /status declaration
        // carries no models.
        assertEquals("void", status.apis.get(0).operations.get(0).type);
        assertTrue(status.models.isEmpty());
        assertTrue(result.getMessages().isEmpty());
    }

    @Test
    void aDefinitionTakenToSwagger12AndBackKeepsItsResourcesOperationsAndModels() throws Exception {
        Definition original = rwadef2();
        Definition back = Swagger12ToRwadef20Converter.convertSwagger12IntoRwadef20(
                Rwadef20ToSwagger12Converter.convertRwadef20IntoSwagger12(original).getResult()).getResult();

        // Each operation becomes a string of path, method and name, so one list comparison checks
        // identity and order together.
        Function<Definition, List<String>> operations = definition -> definition.contract.resources.stream()
                .flatMap(resource -> resource.operations.stream().map(operation -> resource.resourcePath + " " + operation.method + " " + operation.name))
                .collect(Collectors.toList());
        assertEquals(operations.apply(original), operations.apply(back));
        // For each original representation the same property names must come back in order; a
        // missing representation would end the test with an exception.
        for (Representation representation : original.contract.representations) {
            Representation again = back.contract.getRepresentation(representation.name);
            assertEquals(representation.properties.stream().map(property -> property.name).collect(Collectors.toList()),
                    again.properties.stream().map(property -> property.name).collect(Collectors.toList()));
        }
        // The second property of Order still refers to Line after the round trip.
        assertEquals("#/representations/Line", back.contract.getRepresentation("Order").properties.get(1).type);
        assertEquals(original.endpoints.get(0).computeUrl(), back.endpoints.get(0).computeUrl());
    }

    @Test
    void aListingWithoutDeclarationsIsReported() throws Exception {
        // The listing is copied alone, so pets.json is not beside it and no declaration can be
        // read.
        Files.copy(resource("api-docs.json"), dir.resolve("api-docs.json"));
        Swagger12Model model = SWAGGER12_MAPPER.fromPath(dir.resolve("api-docs.json")).getResult();
        // With nothing found, the declaration map is null rather than empty.
        assertNull(model.apiDeclarations);

        // Conversion still yields a definition, with one warning, no resources and the listing's
        // name.
        TranslationResult<Definition> result = Swagger12ToRwadef20Converter.convertSwagger12IntoRwadef20(model);
        List<ValidationMessage> messages = messages(result);
        assertEquals(1, messages.size());
        assertEquals(Swagger12ToRwadef20ConversionMessage.API_DECLARATIONS_MISSING.getCode(), messages.get(0).code);
        assertEquals(ValidationMessage.Type.warning, messages.get(0).type);
        assertTrue(result.getResult().contract.resources.isEmpty());
        assertEquals("Petstore", result.getResult().contract.name);
    }

    @Test
    void aListedDeclarationThatWasNotFoundIsReported() throws Exception {
        ObjectMapper mapper = SWAGGER12_OBJECT_MAPPER_PROVIDER.getJsonMapper();
        // The listing is read directly, given an extra /stores entry with no description, and
        // written back beside a copy of pets.json.
        ResourceListing listing = mapper.readValue(resource("api-docs.json").toFile(), ResourceListing.class);
        listing.apis.add(new com.obletix.definitions.swagger12.model.ResourceListingApi("/stores", null));
        mapper.writeValue(dir.resolve("api-docs.json").toFile(), listing);
        Files.copy(resource("pets.json"), dir.resolve("pets.json"));

        TranslationResult<Definition> result = Swagger12ToRwadef20Converter.convertSwagger12IntoRwadef20(
                SWAGGER12_MAPPER.fromPath(dir.resolve("api-docs.json")).getResult());
        List<ValidationMessage> messages = messages(result);
        assertEquals(1, messages.size());
        // Only the unfound /stores declaration is reported, and its path appears quoted in the
        // message text.
        assertEquals(Swagger12ToRwadef20ConversionMessage.API_DECLARATIONS_NOT_MAPPED.getCode(), messages.get(0).code);
        assertTrue(messages.get(0).message.contains("'/stores'"), messages.get(0).message);
        // The two /pets resources are still converted.
        assertEquals(2, result.getResult().contract.resources.size());
    }

    @Test
    void aDeclarationThatCannotBeConvertedIsLeftOutWithAnError() throws Exception {
        ObjectMapper mapper = SWAGGER12_OBJECT_MAPPER_PROVIDER.getJsonMapper();
        // The model is built by hand here, so the converter gets a listed /bad declaration that
        // the mapper never had to read.
        ResourceListing listing = mapper.readValue("{\"apis\": [{\"path\": \"/good\"}, {\"path\": \"/bad\"}]}", ResourceListing.class);
        Map<String, ApiDeclaration> declarations = new LinkedHashMap<>();
        declarations.put("/good", mapper.readValue("{\"apis\": [{\"path\": \"/good\", \"operations\": [{\"method\": \"get\"}]}]}", ApiDeclaration.class));
        // An operation without a method, beside a model that must not be kept either.
        declarations.put("/bad", mapper.readValue("{\"apis\": [{\"path\": \"/bad\", \"operations\": [{\"nickname\": \"x\"}]}],"
                + " \"models\": {\"Bad\": {\"properties\": {}}}}", ApiDeclaration.class));

        // Assembling the model directly keeps the listing and the declarations in the given order.
        TranslationResult<Definition> result = Swagger12ToRwadef20Converter.convertSwagger12IntoRwadef20(
                Swagger12Model.fromResourceListingAndApiDeclarations(listing, declarations));
        List<ValidationMessage> messages = messages(result);
        assertEquals(1, messages.size());
        // The failing declaration gives one error message, and the good declaration is converted
        // anyway.
        assertEquals(Swagger12ToRwadef20ConversionMessage.UNABLE_TO_READ_API_DEFINITION.getCode(), messages.get(0).code);
        assertEquals(ValidationMessage.Type.error, messages.get(0).type);
        assertTrue(messages.get(0).message.startsWith("The API declaration '/bad' could not be converted"), messages.get(0).message);
        assertEquals(List.of("/good"), result.getResult().contract.resources.stream().map(Resource::getResourcePath).collect(Collectors.toList()));
        // The lowercase get of the input comes out as GET.
        assertEquals("GET", result.getResult().contract.resources.get(0).operations.get(0).method);
        // The Bad model is left out together with its declaration, so no representation remains.
        assertTrue(result.getResult().contract.representations.isEmpty());
    }

    @Test
    void everyMessageKeyHasAText() {
        // Every constant of both message enums is cast to ConversionMessage; a constant of a type
        // that does not implement it would fail here with ClassCastException.
        Stream.of(Swagger12ToRwadef20ConversionMessage.values(), Swagger12MapperMessage.values())
                .flatMap(Stream::of)
                .map(ConversionMessage.class::cast)
                .forEach(message -> {
                    // Two arguments fill any placeholders, and the key is the failure message when
                    // the text is blank.
                    String text = I18nMessages.getMessage(Locale.ENGLISH, message.getI18nKey(), "x", "y");
                    assertFalse(text.isBlank(), message.getI18nKey());
                });
    }
}
