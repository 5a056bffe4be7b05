/*
 * Exercises the Translator builder, from(source).to(destinationClass).translate(), and the
 * GenericTranslator form that also returns the source definition. Sources include RAML 0.8,
 * Swagger 2.0, Studio2Source and OpenAPI 3.0, and the tests cover many destination formats. A RAML
 * text is written into a fresh temporary folder before each test; the other inputs are read from
 * src/test/resources. Outputs are printed or turned into Jackson trees and checked by JSON
 * Pointer. Message tests run the version converters one by one and require the translator's keys
 * to equal their concatenation in step order, with validation messages first for validated
 * sources.
 */
package com.obletix.definitions.translator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.raml08.Raml08ToRwadef20Converter;
import com.obletix.definitions.raml08.Rwadef20ToRaml08Converter;
import com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30Converter;
import com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20Converter;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef30ToRwadef4Converter;
import com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30Converter;
import com.obletix.definitions.studio2rwadef3translation.deserializer.Studio2Mapper;
import com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30Converter;
import com.obletix.definitions.translator.destination.openapi30.OpenApi30Format;
import com.obletix.definitions.translator.destination.openapi30.OpenApi30FormatForAWS;
import com.obletix.definitions.translator.destination.openapi30.OpenApi30FormatWithTalendExtensions;
import com.obletix.definitions.translator.destination.raml08.Raml08Format;
import com.obletix.definitions.translator.destination.raml10.Raml10Format;
import com.obletix.definitions.translator.destination.raml10.Raml10WithTalendAnnotationsFormat;
import com.obletix.definitions.translator.destination.rwadef.Rwadef20Format;
import com.obletix.definitions.translator.destination.rwadef.Rwadef30Format;
import com.obletix.definitions.translator.destination.rwadef.Rwadef4Format;
import com.obletix.definitions.translator.destination.swagger12.Swagger12Format;
import com.obletix.definitions.translator.destination.swagger20.Swagger20Format;
import com.obletix.definitions.translator.destination.swagger20.Swagger20FormatForAzure;
import com.obletix.definitions.translator.destination.swagger20.Swagger20WithTalendExtensionsFormat;
import com.obletix.definitions.translator.internal.GenericTranslator;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.translator.sources.AbstractApiDefinitionSource;
import com.obletix.definitions.translator.sources.ApiDefinitionSource;
import com.obletix.definitions.translator.sources.openapi30.OpenApi30Source;
import com.obletix.definitions.translator.sources.raml08.Raml08Source;
import com.obletix.definitions.translator.sources.raml08.SecureRaml08Source;
import com.obletix.definitions.translator.sources.rwadef.Studio2Source;
import com.obletix.definitions.translator.sources.swagger20.SecureSwagger20Source;
import com.obletix.definitions.translator.sources.swagger20.Swagger20Source;
import com.obletix.definitions.translator.utils.raml08.Raml08Utils;
import com.obletix.definitions.translator.utils.swagger2.Swagger2Utils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.DefinitionTranslationResult;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.raml.model.Raml;

import static com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper.RWADEF20_MAPPER;
import static com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper.RWADEF30_MAPPER;
import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static com.obletix.definitions.swagger12.util.Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sources to destinations through the Translator. Each source family is listed with all its factory
 * forms in a map of name to source, and each destination's output is printed to a JSON tree, so a
 * new source (OpenApi30Source) or destination (OpenApi30Format) is a few more lines in these lists.
 */
class TranslatorTest {

    /**
     * JSON reads Swagger printed as JSON and turns model beans into trees with valueToTree; YAML
     * parses RAML and RWADEF printouts.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final YAMLMapper YAML = new YAMLMapper();

    /**
     * The path is relative, so it resolves against the working directory; the tests expect to run
     * from the folder that holds src/test/resources.
     */
    private static final Path RESOURCES = Paths.get("src/test/resources");
    private static final Path SWAGGER = RESOURCES.resolve("swagger20rwadef30translation/petstore-swagger.yaml");
    private static final Path STUDIO2 = RESOURCES.resolve("studio2/petstore.json");
    private static final Path RWADEF4 = RESOURCES.resolve("rwadef4/full.yaml");
    private static final Path OPENAPI = RESOURCES.resolve("oas3/petstore.yaml");

    /**
     * Two paths that differ only by the name of their variable (a RAML 0.8 to RWADEF 2 message) and an
     * integer default that is no integer (a RWADEF 2 to RWADEF 3 message).
     */
    private static final String RAML = "#%RAML 0.8\n"
            + "title: Pets\n"
            + "version: v1\n"
            + "baseUri: https://api.example.com/v1\n"
            + "securitySchemes:\n"
            + "  - basic:\n"
            + "      type: Basic Authentication\n"
            + "securedBy: [basic]\n"
            + "schemas:\n"
            + "  - Pet: '{\"type\": \"object\", \"properties\": {\"name\": {\"type\": \"string\"}}}'\n"
            + "/pets:\n"
            + "  get:\n"
            + "    queryParameters:\n"
            + "      limit:\n"
            + "        type: integer\n"
            + "        default: ten\n"
            + "    responses:\n"
            + "      200:\n"
            + "        body:\n"
            + "          application/json:\n"
            + "            schema: Pet\n"
            + "/pets/{id}:\n"
            + "  delete:\n"
            + "/pets/{name}:\n"
            + "  put:\n";

    /**
     * The field is not static, so each test gets its own folder; it holds the RAML file and the
     * inputs of the validation test.
     */
    @TempDir
    Path dir;
    /**
     * Set by writeRaml before each test; the source suppliers read it only when called, so they
     * see the current test's file.
     */
    Path raml;

    @BeforeEach
    void writeRaml() throws IOException {
        // writeString returns the path it wrote, which is kept for the sources.
        raml = Files.writeString(dir.resolve("api.raml"), RAML);
    }

    // ****** The sources in every factory form

    private Map<String, Supplier<ApiDefinitionSource<?, ?>>> ramlSources() {
        // Insertion order matters: translateAll takes the first entry, a form without validation,
        // as the reference for both output and messages, and treats an entry as validated when its
        // key ends in WithValidation.
        Map<String, Supplier<ApiDefinitionSource<?, ?>>> sources = new LinkedHashMap<>();
        // Suppliers defer building, so each form opens its own stream and parses anew when
        // translateAll reaches it.
        sources.put("Raml08Source.from", () -> Raml08Source.from(Raml08Utils.fromInputStream(stream(raml), raml.toUri().toString())));
        sources.put("Raml08Source.fromPath", () -> Raml08Source.fromPath(raml));
        sources.put("Raml08Source.fromPathWithValidation", () -> Raml08Source.fromPathWithValidation(raml));
        sources.put("Raml08Source.fromUrl", () -> Raml08Source.fromUrl(url(raml)));
        sources.put("Raml08Source.fromUrlWithValidation", () -> Raml08Source.fromUrlWithValidation(url(raml)));
        sources.put("Raml08Source.fromStream", () -> Raml08Source.fromStream(stream(raml)));
        // The Secure forms take the temporary folder as an extra argument, except from, which
        // takes an already parsed model just like the plain one.
        sources.put("SecureRaml08Source.from", () -> SecureRaml08Source.from(Raml08Utils.fromInputStream(stream(raml), raml.toUri().toString())));
        sources.put("SecureRaml08Source.fromPath", () -> SecureRaml08Source.fromPath(raml, dir));
        sources.put("SecureRaml08Source.fromPathWithValidation", () -> SecureRaml08Source.fromPathWithValidation(raml, dir));
        sources.put("SecureRaml08Source.fromUrl", () -> SecureRaml08Source.fromUrl(url(raml), dir));
        sources.put("SecureRaml08Source.fromUrlWithValidation", () -> SecureRaml08Source.fromUrlWithValidation(url(raml), dir));
        sources.put("SecureRaml08Source.fromStream", () -> SecureRaml08Source.fromStream(stream(raml), dir));
        return sources;
    }

    private static Map<String, Supplier<ApiDefinitionSource<?, ?>>> swaggerSources() {
        // The same forms for Swagger 2.0; the Secure forms get the resources folder, where the
        // Swagger file lies, and the stream-based forms are given the media type explicitly.
        Map<String, Supplier<ApiDefinitionSource<?, ?>>> sources = new LinkedHashMap<>();
        sources.put("Swagger20Source.from", () -> Swagger20Source.from(Swagger2Utils.fromInputStream(stream(SWAGGER), MediaType.YAML)));
        sources.put("Swagger20Source.fromPath", () -> Swagger20Source.fromPath(SWAGGER));
        sources.put("Swagger20Source.fromPathWithValidation", () -> Swagger20Source.fromPathWithValidation(SWAGGER));
        sources.put("Swagger20Source.fromUrl", () -> Swagger20Source.fromUrl(url(SWAGGER)));
        sources.put("Swagger20Source.fromUrlWithValidation", () -> Swagger20Source.fromUrlWithValidation(url(SWAGGER)));
        sources.put("Swagger20Source.fromStream", () -> Swagger20Source.fromStream(stream(SWAGGER), MediaType.YAML));
        sources.put("SecureSwagger20Source.from", () -> SecureSwagger20Source.from(Swagger2Utils.fromInputStream(stream(SWAGGER), MediaType.YAML)));
        sources.put("SecureSwagger20Source.fromPath", () -> SecureSwagger20Source.fromPath(SWAGGER, RESOURCES));
        sources.put("SecureSwagger20Source.fromPathWithValidation", () -> SecureSwagger20Source.fromPathWithValidation(SWAGGER, RESOURCES));
        sources.put("SecureSwagger20Source.fromUrl", () -> SecureSwagger20Source.fromUrl(url(SWAGGER), RESOURCES));
        sources.put("SecureSwagger20Source.fromUrlWithValidation", () -> SecureSwagger20Source.fromUrlWithValidation(url(SWAGGER), RESOURCES));
        sources.put("SecureSwagger20Source.fromStream", () -> SecureSwagger20Source.fromStream(stream(SWAGGER), MediaType.YAML));
        return sources;
    }

    private static Map<String, Supplier<ApiDefinitionSource<?, ?>>> studio2Sources() {
        // None of these keys ends in WithValidation, so every form here must give exactly the
        // first form's messages.
        Map<String, Supplier<ApiDefinitionSource<?, ?>>> sources = new LinkedHashMap<>();
        sources.put("Studio2Source.from", () -> Studio2Source.from(Studio2Mapper.STUDIO2_MAPPER.fromPath(STUDIO2).getResult()));
        sources.put("Studio2Source.fromPath", () -> Studio2Source.fromPath(STUDIO2));
        sources.put("Studio2Source.fromStream", () -> Studio2Source.fromStream(stream(STUDIO2), MediaType.JSON));
        return sources;
    }

    private static Map<String, Supplier<ApiDefinitionSource<?, ?>>> openApiSources() {
        Map<String, Supplier<ApiDefinitionSource<?, ?>>> sources = new LinkedHashMap<>();
        sources.put("OpenApi30Source.from", () -> OpenApi30Source.from(OpenApi30Mapper.OPEN_API_30_MAPPER.fromPath(OPENAPI).getResult()));
        sources.put("OpenApi30Source.fromPath", () -> OpenApi30Source.fromPath(OPENAPI));
        // This entry calls fromPath with the resources folder and false; since its key does not
        // end in WithValidation, its messages must equal those of the first form.
        sources.put("OpenApi30Source.fromPath boundary", () -> OpenApi30Source.fromPath(OPENAPI, RESOURCES, false));
        sources.put("OpenApi30Source.fromUrl", () -> OpenApi30Source.fromUrl(url(OPENAPI), RESOURCES));
        sources.put("OpenApi30Source.fromStream", () -> OpenApi30Source.fromStream(stream(OPENAPI), MediaType.YAML));
        return sources;
    }

    /**
     * No source reads RWADEF 4 until OpenApi30Source is built, so the chain down from RWADEF 4 starts
     * from a RWADEF 4 definition given as is.
     */
    private static ApiDefinitionSource<com.obletix.definitions.rwadef4.Definition, com.obletix.definitions.rwadef4.Definition> rwadef4Source(
            com.obletix.definitions.rwadef4.Definition definition) {
        // The supplier yields the given definition wrapped by TranslationResult.of, and the chain
        // comparisons below show it adds no message of its own; getRwadefVersion tells the
        // translator that the chain starts at version 4.
        return new AbstractApiDefinitionSource<>(() -> TranslationResult.of(definition), TranslationResult::of) {
            @Override
            public RwadefMajorVersion<com.obletix.definitions.rwadef4.Definition> getRwadefVersion() {
                return RwadefMajorVersion.RWADEF4;
            }
        };
    }

    // ****** The jobs

    @Test
    void everyRamlSourceFormTranslatesToSwagger20() {
        // translateAll has already required every form's tree to equal the first, so checking the
        // first covers them all.
        List<JsonNode> outputs = translateAll(ramlSources(), Swagger20Format.class, TranslatorTest::swaggerTree);

        JsonNode swagger = outputs.get(0);
        assertEquals("Pets", swagger.at("/info/title").asText());
        // Only the host of the base URI goes into host.
        assertEquals("api.example.com", swagger.at("/host").asText());
        assertEquals("limit", swagger.at("/paths/~1pets/get/parameters/0/name").asText());
        // The RAML schema named Pet becomes a definition, and the response schema a $ref to it.
        assertEquals("#/definitions/Pet", swagger.at("/paths/~1pets/get/responses/200/schema/$ref").asText());
        assertEquals("string", swagger.at("/definitions/Pet/properties/name/type").asText());
        assertEquals("basic", swagger.at("/securityDefinitions/basic/type").asText());
        // The path that differs only by its variable name is left out.
        assertEquals(List.of("/pets", "/pets/{id}"), fieldNames(swagger.at("/paths")));
    }

    @Test
    void everySwagger20SourceFormTranslatesToRaml08() {
        // Swagger 2.0 is carried down through RWADEF 3 and 2 to RAML 0.8, so this covers the
        // downward chain for every Swagger source form.
        List<JsonNode> outputs = translateAll(swaggerSources(), Raml08Format.class, TranslatorTest::ramlTree);

        JsonNode raml = outputs.get(0);
        assertEquals("Pet store", raml.at("/title").asText());
        assertEquals("https://api.example.com/v1", raml.at("/baseUri").asText());
        // In RAML 0.8 resources are top-level keys, so the pointer starts with the escaped path;
        // the integer query parameter keeps its type.
        assertEquals("integer", raml.at("/~1pets~1{petId}/get/queryParameters/limit/type").asText());
        assertEquals("Pet", raml.at("/~1pets~1{petId}/put/body/application~1json/schema").asText());
        // Form fields sit under the multipart/form-data body as formParameters, here keeping the
        // file type.
        assertEquals("file", raml.at("/~1pets~1{petId}~1photo/post/body/multipart~1form-data/formParameters/file/type").asText());
        assertEquals("read", raml.at("/~1pets~1{petId}/get/securedBy/0/oauth/scopes/0").asText());
    }

    @Test
    void everyStudio2SourceFormTranslatesToSwagger20WithAndWithoutTalendExtensions() {
        // The same forms run twice, once per destination, and each run checks on its own that all
        // forms agree.
        List<JsonNode> plain = translateAll(studio2Sources(), Swagger20Format.class, TranslatorTest::swaggerTree);
        List<JsonNode> withExtensions = translateAll(studio2Sources(), Swagger20WithTalendExtensionsFormat.class, TranslatorTest::swaggerTree);

        JsonNode swagger = plain.get(0);
        assertEquals("Pet store", swagger.at("/info/title").asText());
        assertEquals("#/definitions/Owner", swagger.at("/definitions/Pet/properties/owner/$ref").asText());
        assertEquals("full", swagger.at("/paths/~1pets~1{id}/get/parameters/0/name").asText());
        // The plain format must not write the vendor extension key at the root.
        assertFalse(swagger.has("x-talend"));
        JsonNode extended = withExtensions.get(0);
        // The extended format writes sections at the root and a section on each definition.
        assertEquals("All about pets", extended.at("/x-talend/sections/Pets/description").asText());
        assertEquals("Pets", extended.at("/definitions/Pet/x-talend/section").asText());
    }

    @Test
    void everyOpenApi30SourceFormTranslatesDownToRaml08() {
        // OpenAPI 3.0 enters at RWADEF 4, so every OpenAPI form is carried down the whole chain to
        // RAML 0.8.
        List<JsonNode> outputs = translateAll(openApiSources(), Raml08Format.class, TranslatorTest::ramlTree);

        JsonNode raml = outputs.get(0);
        assertEquals("Pets", raml.at("/title").asText());
        assertEquals("https://api.example.com/v1", raml.at("/baseUri").asText());
        // has takes a field name, not a pointer, so this looks for a top-level resource key that
        // is literally /pets/{petId}.
        assertTrue(raml.has("/pets/{petId}"), raml.toString());
        // RAML 0.8 lists security schemes as single-key maps, hence index 0 before the name.
        assertEquals("Basic Authentication", raml.at("/securitySchemes/0/basic/type").asText());
    }

    @Test
    void ramlTranslatesUpToOpenApi30WithAndWithoutTalendExtensions() {
        // The two runs use different sources: the plain one starts from the RAML file and the
        // extended one from the Swagger petstore, which is why their titles differ.
        TranslationResult<OpenAPI> plain = new Translator<OpenAPI>().from(Raml08Source.fromPath(raml)).to(OpenApi30Format.class).translate();
        TranslationResult<OpenAPI> extended = new Translator<OpenAPI>().from(Swagger20Source.fromPath(SWAGGER))
                .to(OpenApi30FormatWithTalendExtensions.class).translate();

        JsonNode openApi = yamlTree(OpenApi30Mapper.OPEN_API_30_MAPPER.print(plain.getResult(), MediaType.YAML));
        assertEquals("Pets", openApi.at("/info/title").asText());
        // The RAML base URI becomes the first server's URL.
        assertEquals("https://api.example.com/v1", openApi.at("/servers/0/url").asText());
        assertEquals("limit", openApi.at("/paths/~1pets/get/parameters/0/name").asText());
        // A parameter with no enumeration gets no (empty, so invalid) enum.
        assertFalse(openApi.at("/paths/~1pets/get/parameters/0/schema").has("enum"), openApi.toString());
        assertEquals("#/components/schemas/Pet", openApi.at("/paths/~1pets/get/responses/200/content/application~1json/schema/$ref").asText());
        assertEquals("basic", openApi.at("/components/securitySchemes/basic/scheme").asText());
        assertFalse(openApi.has("x-talend"));
        // RAML 0.8 -> RWADEF 2 -> 3 -> 4 -> OpenAPI 3.0: the messages of the steps up to RWADEF 4 come first.
        List<String> upToRwadef4 = keys(new Translator<com.obletix.definitions.rwadef4.Definition>()
                .from(Raml08Source.fromPath(raml)).to(Rwadef4Format.class).translate());
        // The keys of a RAML-to-RWADEF-4 run must be an exact prefix of the plain run's keys; if
        // the plain run has fewer, subList throws and the test fails as well.
        assertEquals(upToRwadef4, keys(plain).subList(0, upToRwadef4.size()));
        JsonNode withExtensions = yamlTree(OpenApi30Mapper.OPEN_API_30_MAPPER.print(extended.getResult(), MediaType.YAML));
        assertEquals("Pet store", withExtensions.at("/info/title").asText());
        assertTrue(withExtensions.has("x-talend"), withExtensions.toString());
        // texts is called here only for its own check that every message has a non-blank English
        // text.
        texts(extended);
    }

    @Test
    void cloudFormatsAdaptTheDefinitionAndReportWhatTheCloudCannotHold() {
        // The OpenAPI file goes through a cloud variant of the OpenAPI 3.0 format, and at least
        // one reported code must carry that format's own prefix.
        TranslationResult<OpenAPI> aws = new Translator<OpenAPI>().from(OpenApi30Source.fromPath(OPENAPI)).to(OpenApi30FormatForAWS.class).translate();
        JsonNode openApi = yamlTree(OpenApi30Mapper.OPEN_API_30_MAPPER.print(aws.getResult(), MediaType.YAML));
        assertEquals("Pets", openApi.at("/info/title").asText());
        assertTrue(openApi.at("/paths").has("/pets/{petId}"), openApi.toString());
        assertTrue(texts(aws).stream().anyMatch(message -> message.code.startsWith("OAS3_AWS_")), texts(aws).toString());

        // The Swagger cloud variant is fed from RAML; it must keep the title and the query
        // parameter, and its messages need only have texts.
        TranslationResult<Swagger> azure = new Translator<Swagger>().from(Raml08Source.fromPath(raml)).to(Swagger20FormatForAzure.class).translate();
        JsonNode swagger = swaggerTree(azure.getResult());
        assertEquals("Pets", swagger.at("/info/title").asText());
        assertEquals("limit", swagger.at("/paths/~1pets/get/parameters/0/name").asText());
        texts(azure);
    }

    @Test
    void raml10FormatsWriteRwadef3WithAndWithoutTalendAnnotations() {
        TranslationResult<RamlDefinition> plain = new Translator<RamlDefinition>().from(Swagger20Source.fromPath(SWAGGER)).to(Raml10Format.class).translate();
        TranslationResult<RamlDefinition> annotated = new Translator<RamlDefinition>().from(OpenApi30Source.fromPath(OPENAPI))
                .to(Raml10WithTalendAnnotationsFormat.class).translate();

        // The RAML 1.0 result is a model bean, so Jackson's bean serialization turns it into a
        // tree and the field names follow the bean's properties.
        JsonNode raml10 = JSON.valueToTree(plain.getResult());
        assertEquals("Pet store", raml10.at("/title").asText());
        assertTrue(raml10.at("/types").has("Pet"), raml10.toString());
        // Passes when annotationTypes is absent or empty; only a non-empty one fails.
        assertFalse(raml10.has("annotationTypes") && raml10.at("/annotationTypes").size() > 0, raml10.toString());
        JsonNode withAnnotations = JSON.valueToTree(annotated.getResult());
        assertEquals("Pets", withAnnotations.at("/title").asText());
        // The annotated run is checked only by searching the serialized tree for the extension
        // name.
        assertTrue(withAnnotations.toString().contains("x-talend"), withAnnotations.toString());
        texts(annotated);
    }

    @Test
    void swagger12FormatWritesResourcesOperationsParametersModelsResponsesAndSecurity() {
        TranslationResult<Swagger12Model> result = new Translator<Swagger12Model>()
                .from(Swagger20Source.fromPath(SWAGGER)).to(Swagger12Format.class).translate();
        // The Swagger 1.2 model goes through that format's own JSON mapper, so the tree follows
        // the resourceListing and apiDeclarations layout.
        JsonNode swagger12 = SWAGGER12_OBJECT_MAPPER_PROVIDER.getJsonMapper().valueToTree(result.getResult());

        assertEquals("/pets", swagger12.at("/resourceListing/apis/0/path").asText());
        assertEquals("header", swagger12.at("/resourceListing/authorizations/key/passAs").asText());
        assertEquals("read", swagger12.at("/resourceListing/authorizations/oauth/scopes/0/scope").asText());
        // Declarations are keyed by resource path, escaped here as ~1pets.
        JsonNode declaration = swagger12.at("/apiDeclarations/~1pets");
        assertEquals("https://api.example.com/v1", declaration.at("/basePath").asText());
        assertTrue(declaration.at("/authorizations").has("basicAuth"));
        Map<String, JsonNode> apis = new LinkedHashMap<>();
        // Each API entry is stored by its path with its operations array; a later entry with the
        // same path would replace an earlier one.
        declaration.at("/apis").forEach(api -> apis.put(api.at("/path").asText(), api.at("/operations")));
        // Index 0 is the GET and the checks below use the operation at index 1 of the same path,
        // so they rely on the order of operations in the output.
        JsonNode get = apis.get("/pets/{petId}").get(0);
        assertEquals("GET", get.at("/method").asText());
        assertEquals("Pet", get.at("/type").asText());
        // Parameters are listed as paramType:name in output order: the path variable first, then
        // the two query parameters, then the header.
        assertEquals(List.of("path:petId", "query:limit", "query:tags", "header:X-Trace"), parameters(get));
        assertEquals("read", get.at("/authorizations/oauth/0/scope").asText());
        assertEquals("Pet", get.at("/responseMessages/0/responseModel").asText());
        assertEquals(List.of("path:petId", "body:body"), parameters(apis.get("/pets/{petId}").get(1)));
        // The form fields come out as form parameters after the path variable.
        assertEquals(List.of("path:petId", "form:file", "form:caption"), parameters(apis.get("/pets/{petId}/photo").get(0)));
        assertEquals(201, apis.get("/pets/{petId}/photo").at("/0/responseMessages/0/code").asInt());
        assertEquals("Tag", declaration.at("/models/Pet/properties/tag/$ref").asText());
        assertEquals("name", declaration.at("/models/Pet/required/0").asText());
    }

    @Test
    void theChainUpStepsThroughEachVersionAndGathersTheMessagesOfEveryStepInOrder() {
        // The upward chain from RAML 0.8 ends at RWADEF 4.
        TranslationResult<com.obletix.definitions.rwadef4.Definition> result = new Translator<com.obletix.definitions.rwadef4.Definition>()
                .from(Raml08Source.fromPath(raml)).to(Rwadef4Format.class).translate();

        JsonNode rwadef4 = yamlTree(RWADEF4_MAPPER.print(result.getResult()));
        assertEquals("Pets", rwadef4.at("/info/name").asText());
        List<String> paths = new ArrayList<>();
        // RWADEF 4 keeps resources as an array whose entries carry their path, and /pets/{name}
        // must be absent because it differs from /pets/{id} only by the variable name.
        rwadef4.at("/contract/resources").forEach(resource -> paths.add(resource.at("/path").asText()));
        assertEquals(List.of("/pets", "/pets/{id}"), paths);

        // The three steps are run by hand on a freshly parsed model to get each step's own
        // messages.
        TranslationResult<com.obletix.definitions.rwadef.model.Definition> step1 = Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(Raml08Utils.fromInputStream(stream(raml), raml.toUri().toString()));
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> step2 = Rwadef20ToRwadef30Converter.convertRwadef20IntoRwadef30(step1.getResult());
        TranslationResult<com.obletix.definitions.rwadef4.Definition> step3 = Rwadef30ToRwadef4Converter.convertRwadef30IntoRwadef4(step2.getResult());
        // The non-empty checks keep the comparison below from being met by empty lists.
        assertFalse(step1.getMessages().isEmpty());
        assertFalse(step2.getMessages().isEmpty());
        // keys joins the lists in argument order, so the translator must report step 1's keys,
        // then step 2's, then step 3's, and nothing more.
        assertEquals(keys(step1, step2, step3), keys(result));
    }

    @Test
    void theChainDownStepsThroughEachVersionAndGathersTheMessagesOfEveryStepInOrder() {
        // The downward chain starts from a RWADEF 4 definition read from file and wrapped in the
        // hand-made source.
        TranslationResult<Raml> result = new Translator<Raml>().from(rwadef4Source(RWADEF4_MAPPER.fromPath(RWADEF4).getResult())).to(Raml08Format.class).translate();

        JsonNode raml = ramlTree(result.getResult());
        assertEquals("Pets", raml.at("/title").asText());
        // The Pet schema is written as JSON text, so the check searches that string for a property
        // name.
        assertTrue(raml.at("/schemas/0/Pet").asText().contains("\"vaccinated\""), raml.toString());
        assertEquals("read", raml.at("/securedBy/0/oauth/scopes/0").asText());

        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> step1 = Rwadef4ToRwadef30Converter.convertRwadef4IntoRwadef30(RWADEF4_MAPPER.fromPath(RWADEF4).getResult());
        TranslationResult<com.obletix.definitions.rwadef.model.Definition> step2 = Rwadef30ToRwadef20Converter.convertRwadef30IntoRwadef20(step1.getResult());
        TranslationResult<Raml> step3 = Rwadef20ToRaml08Converter.convertRwadef20IntoRaml08(step2.getResult());
        assertFalse(step1.getMessages().isEmpty());
        // As going up, the translator's keys are exactly the steps' keys in order, with none added
        // by the source.
        assertEquals(keys(step1, step2, step3), keys(result));

        // Swagger 2.0 (RWADEF 3) down to RAML 0.8 keeps the messages of the source first.
        TranslationResult<Raml> fromSwagger = new Translator<Raml>().from(Swagger20Source.fromPath(SWAGGER)).to(Raml08Format.class).translate();
        // Here the Swagger reading step has messages of its own, and they must come before those
        // of the step down to RWADEF 2.
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> read = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(Swagger2Utils.fromInputStream(stream(SWAGGER), MediaType.YAML));
        TranslationResult<com.obletix.definitions.rwadef.model.Definition> down = Rwadef30ToRwadef20Converter.convertRwadef30IntoRwadef20(read.getResult());
        assertFalse(read.getMessages().isEmpty());
        assertFalse(down.getMessages().isEmpty());
        // The last step is run inline on the RWADEF 2 result.
        assertEquals(keys(read, down, Rwadef20ToRaml08Converter.convertRwadef20IntoRaml08(down.getResult())), keys(fromSwagger));
    }

    @Test
    void aRamlTranslatedUpToRwadef4AndBackDownKeepsItsResources() {
        // Going up uses the Secure source with the temporary folder, and only the result is kept;
        // its messages are not checked.
        com.obletix.definitions.rwadef4.Definition rwadef4 = new Translator<com.obletix.definitions.rwadef4.Definition>()
                .from(SecureRaml08Source.fromPath(raml, dir)).to(Rwadef4Format.class).translate().getResult();
        // The RWADEF 4 result is wrapped in the hand-made source to go back down to RAML 0.8.
        JsonNode back = ramlTree(new Translator<Raml>().from(rwadef4Source(rwadef4)).to(Raml08Format.class).translate().getResult());

        // The exact top-level key order of the RAML written back is pinned, resources last, and
        // /pets/{name} stays absent after the round trip.
        assertEquals(List.of("title", "version", "baseUri", "schemas", "securitySchemes", "securedBy", "/pets", "/pets/{id}"), fieldNames(back));
        assertEquals("integer", back.at("/~1pets/get/queryParameters/limit/type").asText());
        assertEquals("Pet", back.at("/~1pets/get/responses/200/body/application~1json/schema").asText());
        assertTrue(back.at("/~1pets~1{id}").has("delete"));
    }

    @Test
    void translateDefinitionAlsoReturnsTheSourceDefinition() {
        // GenericTranslator's type arguments are, in order, the source's model, the definition the
        // source yields, the destination model and, as the three uses here show, the RWADEF
        // definition from which that destination is written; translateDefinition returns the
        // source definition beside the translation result.
        DefinitionTranslationResult<com.obletix.definitions.rwadef4.Definition, Raml> toRaml =
                new GenericTranslator<com.obletix.definitions.rwadef4.Definition, com.obletix.definitions.rwadef4.Definition, Raml, com.obletix.definitions.rwadef.model.Definition>()
                        .from(rwadef4Source(RWADEF4_MAPPER.fromPath(RWADEF4).getResult())).to(Raml08Format.class).translateDefinition();
        assertEquals("Pets", toRaml.getSourceDefinition().info.name);
        // The source's name reaches the RAML title through the whole down chain.
        assertEquals(toRaml.getSourceDefinition().info.name, toRaml.getTranslationResult().getResult().getTitle());

        DefinitionTranslationResult<com.obletix.definitions.rwadef30.model.Definition, com.obletix.definitions.rwadef.model.Definition> toRwadef2 =
                new GenericTranslator<Swagger, com.obletix.definitions.rwadef30.model.Definition, com.obletix.definitions.rwadef.model.Definition, com.obletix.definitions.rwadef.model.Definition>()
                        .from(Swagger20Source.fromPath(SWAGGER)).to(Rwadef20Format.class).translateDefinition();
        assertEquals("Pet store", toRwadef2.getSourceDefinition().info.name);
        JsonNode rwadef2 = yamlTree(RWADEF20_MAPPER.print(toRwadef2.getTranslationResult().getResult()));
        assertEquals("Pet store", rwadef2.at("/contract/name").asText());
        List<String> paths = new ArrayList<>();
        rwadef2.at("/contract/resources").forEach(resource -> paths.add(resource.at("/resourcePath").asText()));
        // Paths are sorted first, so only the set of resources is checked, not their order.
        assertEquals(List.of("/pets/{petId}", "/pets/{petId}/photo"), paths.stream().sorted().collect(Collectors.toList()));

        // RWADEF 3 to RWADEF 3: no step, the source definition is the result.
        DefinitionTranslationResult<com.obletix.definitions.rwadef30.model.Definition, com.obletix.definitions.rwadef30.model.Definition> toRwadef3 =
                new GenericTranslator<Swagger, com.obletix.definitions.rwadef30.model.Definition, com.obletix.definitions.rwadef30.model.Definition, com.obletix.definitions.rwadef30.model.Definition>()
                        .from(Swagger20Source.fromPath(SWAGGER)).to(Rwadef30Format.class).translateDefinition();
        // With source and destination on the same version there is no step, and the result is the
        // very same object as the source definition.
        assertSame(toRwadef3.getSourceDefinition(), toRwadef3.getTranslationResult().getResult());
        assertTrue(RWADEF30_MAPPER.print(toRwadef3.getSourceDefinition()).contains("Pet store"));
    }

    @Test
    void validationMessagesComeFirstAndInWords() throws IOException {
        // The schema text is valid JSON but sets required to a number, which RAML validation
        // reports as an invalid JSON schema.
        Path invalidRaml = Files.writeString(dir.resolve("invalid.raml"), "#%RAML 0.8\n"
                + "title: Pets\n"
                + "/pets:\n"
                + "  get:\n"
                + "    responses:\n"
                + "      200:\n"
                + "        body:\n"
                + "          application/json:\n"
                + "            schema: '{\"type\": \"object\", \"required\": 5}'\n");
        // The path key owners lacks a leading slash.
        Path invalidSwagger = Files.writeString(dir.resolve("invalid.yaml"), "swagger: '2.0'\n"
                + "info: {title: Owners, version: '1'}\n"
                + "paths:\n"
                + "  owners:\n"
                + "    get:\n"
                + "      responses: {'200': {description: ok}}\n");

        // A path-based and a URL-based validating form, one plain and one Secure.
        for (ApiDefinitionSource<?, ?> source : List.<ApiDefinitionSource<?, ?>>of(
                Raml08Source.fromPathWithValidation(invalidRaml), SecureRaml08Source.fromUrlWithValidation(url(invalidRaml), dir))) {
            TranslationResult<?> result = new Translator<com.obletix.definitions.rwadef.model.Definition>().from(source).to(Rwadef20Format.class).translate();
            // The validation error must be the first message, ahead of any translation message.
            ValidationMessage first = texts(result).get(0);
            assertEquals("RAML08_VALIDATION_ERROR", first.code);
            assertEquals(ValidationMessage.Type.error, first.type);
            assertTrue(first.message.startsWith("invalid JSON schema"), first.message);
            // Translation still goes on after the error, and the result holds the /pets resource.
            assertEquals("/pets", ((com.obletix.definitions.rwadef.model.Definition) result.getResult()).getContract().getResources().get(0).resourcePath);
        }
        // The Swagger pair mirrors the RAML pair: one Secure and one plain form, each with
        // validation.
        for (ApiDefinitionSource<?, ?> source : List.<ApiDefinitionSource<?, ?>>of(
                SecureSwagger20Source.fromPathWithValidation(invalidSwagger), Swagger20Source.fromUrlWithValidation(url(invalidSwagger)))) {
            List<ValidationMessage> messages = texts(new Translator<Raml>().from(source).to(Raml08Format.class).translate());
            // The first message must name the rule, the field .paths and the exact English text,
            // so editing that bundle entry breaks this check.
            assertEquals("SWAGGER2_ERROR_MESSAGE_INVALID_PATH_RULE", messages.get(0).code);
            assertEquals(".paths", messages.get(0).field);
            assertEquals("The paths hold an invalid path: every path must start with '/'.", messages.get(0).message);
        }
    }

    // ****** Helpers

    /**
     * Translates every source to the destination and checks that all forms give the same output, that
     * the plain forms give the same messages and that a validated form adds its messages before them.
     */
    private static <D> List<JsonNode> translateAll(Map<String, Supplier<ApiDefinitionSource<?, ?>>> sources,
                                                   Class<? extends com.obletix.definitions.translator.destination.ApiDestinationFormat<D, ?>> destination,
                                                   Function<D, JsonNode> printer) {
        List<JsonNode> outputs = new ArrayList<>();
        // Stays null until the first entry fills it, which makes that entry the reference for all
        // the others.
        List<String> plainMessages = null;
        for (Map.Entry<String, Supplier<ApiDefinitionSource<?, ?>>> source : sources.entrySet()) {
            TranslationResult<D> result = new Translator<D>().from(source.getValue().get()).to(destination).translate();
            JsonNode output = printer.apply(result.getResult());
            // The first output is compared with itself and each later one with the first; the
            // entry's key names the form that differs.
            assertEquals(outputs.isEmpty() ? output : outputs.get(0), output, source.getKey());
            outputs.add(output);
            // Each message is reduced to its code and field, so message texts and types are not
            // compared between forms.
            List<String> messages = texts(result).stream().map(m -> m.code + " " + m.field).collect(Collectors.toList());
            if (plainMessages == null) {
                plainMessages = messages;
            }
            // Example: with reference messages [A, B] and a validated run giving [V, A, B],
            // subList(1, 3) is [A, B] and the check passes; a validated run with fewer than two
            // messages makes subList throw.
            if (source.getKey().endsWith("WithValidation")) {
                assertEquals(plainMessages, messages.subList(messages.size() - plainMessages.size(), messages.size()), source.getKey());
            } else {
                // Any other form must give the reference list exactly, in the same order.
                assertEquals(plainMessages, messages, source.getKey());
            }
        }
        return outputs;
    }

    /**
     * The messages in words; a key without a text in the bundle fails here.
     */
    private static List<ValidationMessage> texts(TranslationResult<?> result) {
        // The messages are put into English before being returned.
        List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
        // Null and blank texts both fail.
        messages.forEach(message -> assertFalse(message.message == null || message.message.isBlank()));
        return messages;
    }

    private static List<String> keys(TranslationResult<?>... results) {
        // Results are flattened in argument order and reduced to their keys, so the list also
        // fixes the order of messages.
        return Stream.of(results).flatMap(result -> result.getMessages().stream()).map(ApiDefinitionMessage::getKey).collect(Collectors.toList());
    }

    private static List<String> parameters(JsonNode operation) {
        List<String> parameters = new ArrayList<>();
        // Each parameter becomes paramType:name, in the order the operation lists them.
        operation.at("/parameters").forEach(parameter -> parameters.add(parameter.at("/paramType").asText() + ":" + parameter.at("/name").asText()));
        return parameters;
    }

    /**
     * A list in document order, unlike a set, so callers can check the order of keys.
     */
    private static List<String> fieldNames(JsonNode node) {
        List<String> names = new ArrayList<>();
        node.fieldNames().forEachRemaining(names::add);
        return names;
    }

    /**
     * The model is printed as JSON into memory and parsed back, and the checked IOException is
     * rethrown unchecked so the method fits a Function.
     */
    private static JsonNode swaggerTree(Swagger swagger) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Swagger2Utils.print(swagger, out, MediaType.JSON);
        try {
            return JSON.readTree(out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The printed RAML is decoded as UTF-8 and parsed as YAML.
     */
    private static JsonNode ramlTree(Raml raml) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Raml08Utils.print(raml, out);
        return yamlTree(out.toString(StandardCharsets.UTF_8));
    }

    /**
     * The checked exception is turned unchecked so the helper works inside lambdas and suppliers.
     */
    private static JsonNode yamlTree(String yaml) {
        try {
            return YAML.readTree(yaml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The whole file is read into memory at once, so each call gives an independent stream and no
     * file handle stays open.
     */
    private static InputStream stream(Path path) {
        try {
            return new ByteArrayInputStream(Files.readAllBytes(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * MalformedURLException is a subclass of IOException, which lets it be wrapped in
     * UncheckedIOException.
     */
    private static URL url(Path path) {
        try {
            return path.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }
}
