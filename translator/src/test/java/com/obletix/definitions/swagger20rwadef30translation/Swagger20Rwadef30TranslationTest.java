/*
 * Checks the two converters between a Swagger 2.0 model and a RWADEF 3.0 Definition, in both
 * directions. Inputs are a petstore resource and small inline documents built to provoke each
 * warning. Every test parses YAML with the project mappers, runs a converter, prints the result
 * back to YAML and reads that into a Jackson tree, so assertions reach values by JSON Pointer
 * rather than through model getters. Reported messages are compared as sets of codes, which fixes
 * which messages appear but not their order or how often each occurs. The last test checks that
 * every message constant of both converters has English text.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.obletix.common.i18n.I18nMessages;
import com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20.deserializer.Swagger20Mapper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Swagger20Rwadef30TranslationTest {

    /**
     * A single YAML-backed mapper serves every test; it is only used to read printed text back
     * into trees.
     */
    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());

    /**
     * Only the parsed model is kept, since getResult leaves the parser's own messages behind, so
     * the message assertions below see what the converter reports and nothing from parsing.
     */
    private static Swagger readSwagger(String yaml) {
        return Swagger20Mapper.SWAGGER20_MAPPER.fromString(yaml).getResult();
    }

    /**
     * The resource is read from the test classpath and decoded as UTF-8; when it is absent,
     * getResourceAsStream gives null and the test stops with a NullPointerException at
     * readAllBytes.
     */
    private static String petstore() throws Exception {
        try (InputStream in = Swagger20Rwadef30TranslationTest.class.getResourceAsStream("/swagger20rwadef30translation/petstore-swagger.yaml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Both overloads print a model with its own mapper and parse the text again, so a tree holds
     * exactly what would be written to a file. Two trees are equal when their objects have the
     * same keys and values in any key order, while the order inside arrays still counts.
     */
    private static JsonNode tree(Definition definition) throws Exception {
        return YAML.readTree(Rwadef30Mapper.RWADEF30_MAPPER.print(definition, MediaType.YAML));
    }

    private static JsonNode tree(Swagger swagger) throws Exception {
        return YAML.readTree(Swagger20Mapper.SWAGGER20_MAPPER.print(swagger, MediaType.YAML));
    }

    /**
     * Codes go into a set, so a message reported twice counts once and the order of reporting is
     * lost.
     */
    private static Set<String> codes(TranslationResult<?> result) {
        return result.getMessages().stream().map(ApiDefinitionMessage::getCode).collect(Collectors.toSet());
    }

    @Test
    void importConvertsPathsParametersBodiesResponsesModelsSecurityAndExtensions() throws Exception {
        TranslationResult<Definition> result = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(readSwagger(petstore()));
        // The imported API lives under the contract key, and the checks below walk that subtree.
        JsonNode contract = tree(result.getResult()).get("contract");

        // The first key of the endpoints map is compared, so the map must hold at least one entry
        // or next() throws NoSuchElementException.
        assertEquals("https://api.example.com/v1", contract.get("endpoints").fieldNames().next());
        JsonNode schemes = contract.get("securitySchemes");
        assertEquals("basic", schemes.at("/basicAuth/type").asText());
        assertEquals("string", schemes.at("/key/describedBy/headers/X-Key/type").asText());
        // The export test below writes this same grant back out as the Swagger 2.0 flow
        // accessCode.
        assertEquals("authorizationCode", schemes.at("/oauth/settings/authorizationGrants/0").asText());
        assertEquals("https://example.com/token", schemes.at("/oauth/settings/accessTokenUri").asText());
        assertEquals("basicAuth", contract.at("/securedBy/0").asText());

        // In JSON Pointer "~1" stands for "/", so this pointer reaches the resource whose key is
        // /pets/{petId}; the same escape is used for every path and media type key below.
        JsonNode pet = contract.at("/resources/~1pets~1{petId}");
        // Path variables sit on the resource, so their format is read there rather than under an
        // operation.
        assertEquals("int64", pet.at("/pathVariables/petId/format").asText());
        JsonNode get = pet.at("/operations/get");
        // Operation security is a list of single-key objects naming a scheme with its scopes, so
        // index 0, then the scheme name, then scopes/0 lead to the first scope.
        assertEquals("read", get.at("/securedBy/0/oauth/scopes/0").asText());
        // the global parameter reached through $ref, an array query parameter and a header
        assertEquals(20, get.at("/queryParameters/limit/enum/1").asInt());
        assertEquals("string", get.at("/queryParameters/tags/items/type").asText());
        assertTrue(get.at("/headers/X-Trace/required").asBoolean());
        // References are rewritten into the #/types/ form, and the example under the response body
        // keeps the model's field values.
        assertEquals("#/types/Pet", get.at("/responses/200/bodies/0/type").asText());
        assertEquals("Rex", get.at("/responses/200/bodies/0/examples/0/value/name").asText());
        assertEquals("integer", get.at("/responses/200/headers/X-Rate/type").asText());
        // Exactly one response key, 200, may remain under this operation; the set comparison fails
        // on any extra status.
        assertEquals(Set.of("200"), names((get.get("responses"))));
        assertEquals("application/json", pet.at("/operations/put/bodies/0/mediaTypes/0").asText());
        // The photo upload's form parameters arrive as one body whose properties are the form
        // fields, with the form media type listed first.
        JsonNode form = contract.at("/resources/~1pets~1{petId}~1photo/operations/post/bodies/0");
        assertEquals("file", form.at("/properties/file/type").asText());
        assertEquals("multipart/form-data", form.at("/mediaTypes/0").asText());

        JsonNode types = contract.get("types");
        // Required-ness is moved onto each property here; the export test checks that it goes back
        // into the model's required list.
        assertTrue(types.at("/Pet/properties/name/required").asBoolean());
        assertEquals("#/types/Tag", types.at("/Pet/properties/tag/type").asText());
        assertEquals("date", types.at("/Pet/properties/born/type").asText());
        // An array model becomes a type whose items refer to the element type through the same
        // #/types/ form.
        assertEquals("#/types/Pet", types.at("/Pets/items/type").asText());
        // allOf: the referenced and the inline parts' properties, with a warning
        assertEquals(Set.of("name", "tag", "born", "barks"), names((types.at("/Dog/properties"))));

        // the x-talend extensions: sections, texts, and the section of a path and of a model
        assertEquals("All about pets", contract.at("/sections/Pets/description").asText());
        assertEquals("Welcome", contract.at("/texts/intro/content").asText());
        assertEquals("Pets", pet.get("section").asText());
        assertEquals("Pets", types.at("/Pet/section").asText());

        // Set equality makes these two codes the whole output: an extra warning from any other
        // part of the petstore resource fails the test, and so does a missing one.
        assertEquals(Set.of(Swagger20ToRwadef30ConversionMessage.UNSUPPORTED_COMPOSED_MODELS.getCode(),
                Swagger20ToRwadef30ConversionMessage.UNRECOGNISED_STATUS_CODE.getCode()), codes(result));
    }

    /**
     * Field names go into a HashSet, so only membership counts; a node reached with at() that does
     * not exist gives an empty set, while a null from get() throws NullPointerException here.
     */
    private static Set<String> names(JsonNode node) {
        Set<String> names = new java.util.HashSet<>();
        node.fieldNames().forEachRemaining(names::add);
        return names;
    }

    @Test
    void exportWritesSwaggerAndTheTalendExtensionsOnlyWhenAsked() throws Exception {
        // The export checks start from the imported definition, so a failure in the import can
        // also surface in this test.
        Definition definition = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(readSwagger(petstore())).getResult();

        JsonNode plain = tree(Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20(definition).getResult());
        // The single endpoint URL is split back into Swagger's host and basePath fields.
        assertEquals("api.example.com", plain.get("host").asText());
        assertEquals("/v1", plain.get("basePath").asText());
        // The grant read earlier as authorizationCode is written as the flow accessCode, and the
        // api key scheme as a parameter located in a header.
        assertEquals("accessCode", plain.at("/securityDefinitions/oauth/flow").asText());
        assertEquals("header", plain.at("/securityDefinitions/key/in").asText());
        JsonNode get = plain.at("/paths/~1pets~1{petId}/get");
        assertEquals("#/definitions/Pet", get.at("/responses/200/schema/$ref").asText());
        // Swagger 2.0 keeps response examples in a map keyed by media type, hence the escaped
        // application~1json key in front of the example's fields.
        assertEquals("Rex", get.at("/responses/200/examples/application~1json/name").asText());
        // Bodies turn back into parameters: the JSON body as an in: body parameter and the form
        // body as formData parameters, each checked at index 0 of its operation's list.
        assertEquals("body", plain.at("/paths/~1pets~1{petId}/put/parameters/0/in").asText());
        assertEquals("formData", plain.at("/paths/~1pets~1{petId}~1photo/post/parameters/0/in").asText());
        // The per-property required flag is gathered back into the model's required array, with
        // name first.
        assertEquals("name", plain.at("/definitions/Pet/required/0").asText());
        assertEquals("#/definitions/Pet", plain.at("/definitions/Pets/items/$ref").asText());
        // The whole serialized tree is searched as text, so the extension key appearing anywhere,
        // even inside a description, fails the check.
        assertFalse(plain.toString().contains("x-talend"));

        // With extensions the export must report no messages at all; the supplier builds the
        // failure text from the message list only when the assertion fails.
        TranslationResult<Swagger> extended = Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20WithTalendExtensions(definition);
        JsonNode withExtensions = tree(extended.getResult());
        assertEquals("Welcome", withExtensions.at("/x-talend/texts/intro/content").asText());
        assertEquals("Pets", withExtensions.at("/paths/~1pets~1{petId}/x-talend/section").asText());
        assertEquals("Pets", withExtensions.at("/definitions/Pet/x-talend/section").asText());
        assertTrue(extended.getMessages().isEmpty(), () -> extended.getMessages().toString());

        // read back, the written Swagger gives the same definition (up to the order of maps)
        String written = Swagger20Mapper.SWAGGER20_MAPPER.print(extended.getResult(), MediaType.YAML);
        // The written YAML is parsed and imported again along the same path as the first import.
        Definition again = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(readSwagger(written)).getResult();
        // Trees compare objects regardless of key order but arrays in order, so the round trip
        // must keep every list, such as bodies, examples and grants, in the same sequence.
        assertEquals(tree(definition), tree(again));
    }

    @Test
    void importReportsWhatItCannotConvert() throws Exception {
        // Each construct here is meant to provoke one code of the list below: the extra color key
        // in a section, the oauth2 flow named unknown, two schemes in one security requirement,
        // /a/{x} beside /a/{y}, a body beside a formData parameter, two body parameters, an object
        // query parameter, an integer with format double, status 600, a $ref to an absent
        // definition and a $ref into #/responses.
        String yaml = "swagger: \"2.0\"\n"
                + "info: {title: T, version: \"1\"}\n"
                + "x-talend: {sections: {S: {description: D, color: red}}}\n"
                + "securityDefinitions:\n"
                + "  a: {type: basic}\n"
                + "  b: {type: basic}\n"
                + "  o: {type: oauth2, flow: unknown, authorizationUrl: https://a.b/c}\n"
                + "security: [{a: [], b: []}]\n"
                + "paths:\n"
                + "  /a/{x}:\n"
                + "    x-restlet: {section: S}\n"
                + "    post:\n"
                + "      consumes: [application/json]\n"
                + "      parameters:\n"
                + "      - {name: x, in: path, required: true, type: string}\n"
                + "      - {name: one, in: body, schema: {type: string}}\n"
                + "      - {name: two, in: body, schema: {type: string}}\n"
                + "      - {name: f, in: formData, type: string}\n"
                + "      - {name: q, in: query, type: object}\n"
                + "      - {name: n, in: query, type: integer, format: double}\n"
                + "      responses:\n"
                + "        \"600\": {description: Odd}\n"
                + "        \"200\":\n"
                + "          description: OK\n"
                + "          schema:\n"
                + "            type: object\n"
                + "            properties:\n"
                + "              gone: {$ref: \"#/definitions/Missing\"}\n"
                + "              odd: {$ref: \"#/responses/Odd\"}\n"
                + "  /a/{y}:\n"
                + "    get:\n"
                + "      responses: {\"200\": {description: OK}}\n";
        TranslationResult<Definition> result = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(readSwagger(yaml));

        // Comparing sets makes the expected list complete: every listed code must be reported and
        // no other code may appear.
        assertEquals(Stream.of(
                        Swagger20ToRwadef30ConversionMessage.INVALID_TALEND_EXTENSION,
                        Swagger20ToRwadef30ConversionMessage.INVALID_OAUTH2_MISSING_GRANT,
                        Swagger20ToRwadef30ConversionMessage.SECURITY_COMPOSITION,
                        Swagger20ToRwadef30ConversionMessage.PATH_DUPLICATES,
                        Swagger20ToRwadef30ConversionMessage.FORM_AND_BODY,
                        Swagger20ToRwadef30ConversionMessage.TOO_MANY_BODY_PARAMETERS,
                        Swagger20ToRwadef30ConversionMessage.OBJECT_PARAMETER,
                        Swagger20ToRwadef30ConversionMessage.INVALID_INTEGER_FORMAT,
                        Swagger20ToRwadef30ConversionMessage.STATUS_CODE_OUT_OF_BOUND,
                        Swagger20ToRwadef30ConversionMessage.INVALID_TYPE_REFERENCE,
                        Swagger20ToRwadef30ConversionMessage.MALFORMED_TYPE_REFERENCE)
                .map(ConversionMessage::getCode).collect(Collectors.toSet()), codes(result));

        JsonNode contract = tree(result.getResult()).get("contract");
        // the lenient second reading keeps what it knows
        assertEquals("D", contract.at("/sections/S/description").asText());
        // With its flow unreadable, the oauth2 scheme is still kept and given the implicit grant.
        assertEquals("implicit", contract.at("/securitySchemes/o/settings/authorizationGrants/0").asText());
        // Of the two paths that differ only by variable name, the first in the document, /a/{x},
        // stays and /a/{y} is dropped.
        assertEquals(Set.of("/a/{x}"), names((contract.get("resources"))));
        // the older extension name is still read
        assertEquals("S", contract.at("/resources/~1a~1{x}/section").asText());
        JsonNode post = contract.at("/resources/~1a~1{x}/operations/post");
        // The object query parameter is kept as a string, and the integer's invalid format is
        // removed rather than copied.
        assertEquals("string", post.at("/queryParameters/q/type").asText());
        assertTrue(post.at("/queryParameters/n/format").isMissingNode());
        // Of the two body parameters and the form field, a single body remains.
        assertEquals(1, post.get("bodies").size());
        // The property whose $ref points to an absent definition falls back to type string.
        assertEquals("string", post.at("/responses/200/bodies/0/properties/gone/type").asText());

        // findFirst().get() would throw if the code were absent, but the set assertion above has
        // already required it.
        String duplicates = result.internationalizeMessages(Locale.ENGLISH).stream()
                .filter(message -> message.code.equals(Swagger20ToRwadef30ConversionMessage.PATH_DUPLICATES.getCode()))
                .findFirst().get().message;
        // The exact English sentence is pinned, so changing the bundle text or the order in which
        // the two paths are named breaks this check.
        assertEquals("The paths '/a/{y}' differ from '/a/{x}' only by the names of their path variables, so they were removed.", duplicates);
    }

    @Test
    void colonPathVariablesAreWrittenInBracesEachInItsPlace() throws Exception {
        // The second variable's name begins with the first's, so the expected /users/{id}/{idx}
        // shows that each :name segment is rewritten whole; matching by prefix would have given
        // {id}x.
        String yaml = "swagger: \"2.0\"\n"
                + "info: {title: T, version: \"1\"}\n"
                + "paths:\n"
                + "  /users/:id/:idx:\n"
                + "    get:\n"
                + "      responses: {\"200\": {description: OK}}\n";
        Definition definition = Swagger20ToRwadef30Converter.convertSwagger20IntoRwadef30(readSwagger(yaml)).getResult();

        // Only the resource key is compared; the operation under it is not checked.
        assertEquals(Set.of("/users/{id}/{idx}"), names(tree(definition).get("contract").get("resources")));
    }

    @Test
    void exportReportsWhatSwagger20CannotHold() throws Exception {
        // A RWADEF 3.0 document whose parts hold what Swagger 2.0 cannot express: an endpoint that
        // is not a URL, digest and custom schemes with zero or two parameters, oauth2 with two
        // grants or none, bodies with two examples or no media type, two bodies on one operation,
        // an object response header, a string form body, and a body listed with both a form and a
        // JSON media type.
        String yaml = "specVersion: 3.0.2\n"
                + "info: {name: T, version: \"1\"}\n"
                + "contract:\n"
                + "  endpoints: {\"not a url\": {}}\n"
                + "  securitySchemes:\n"
                + "    digest: {type: digest}\n"
                + "    noParam: {type: custom}\n"
                + "    twoParams: {type: custom, describedBy: {headers: {K: {type: string}}, queryParameters: {k: {type: string}}}}\n"
                + "    grants: {type: oauth2, settings: {authorizationGrants: [authorizationCode, implicit]}}\n"
                + "    noGrant: {type: oauth2}\n"
                + "  resources:\n"
                + "    /a:\n"
                + "      operations:\n"
                + "        post:\n"
                + "          bodies:\n"
                + "          - {type: string, examples: [{value: a}, {value: b}]}\n"
                + "          - {type: string, mediaTypes: [text/plain]}\n"
                + "          responses:\n"
                + "            200:\n"
                + "              headers: {H: {type: object}}\n"
                + "        put:\n"
                + "          bodies:\n"
                + "          - {type: string, mediaTypes: [application/x-www-form-urlencoded]}\n"
                + "        patch:\n"
                + "          bodies:\n"
                + "          - {type: object, mediaTypes: [multipart/form-data, application/json]}\n";
        // The definition is read straight from YAML with the RWADEF 3.0 mapper, skipping any
        // import, so the export sees exactly these values.
        Definition definition = Rwadef30Mapper.RWADEF30_MAPPER.fromString(yaml).getResult();
        TranslationResult<Swagger> result = Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20(definition);

        // The listed codes, and only those, must appear in what the export reports.
        assertEquals(Stream.of(
                        Rwadef30ToSwagger20ConversionMessage.WARNING_TEMPLATE_INVALID_URL,
                        Rwadef30ToSwagger20ConversionMessage.IGNORED_SECURITY_SCHEME,
                        Rwadef30ToSwagger20ConversionMessage.INVALID_API_KEY_SCHEME,
                        Rwadef30ToSwagger20ConversionMessage.MULTIPLE_API_KEY_PARAMETERS,
                        Rwadef30ToSwagger20ConversionMessage.TOO_MANY_OAUTH2_GRANTS,
                        Rwadef30ToSwagger20ConversionMessage.REQUIRED_OAUTH2_URL,
                        Rwadef30ToSwagger20ConversionMessage.NO_OAUTH2_GRANT,
                        Rwadef30ToSwagger20ConversionMessage.MISSING_BODY_MEDIATYPE,
                        Rwadef30ToSwagger20ConversionMessage.MULTIPLE_EXAMPLES,
                        Rwadef30ToSwagger20ConversionMessage.MULTIPLE_BODIES,
                        Rwadef30ToSwagger20ConversionMessage.UNAUTHORIZED_TYPE,
                        Rwadef30ToSwagger20ConversionMessage.INVALID_WEB_FORM_PAYLOAD,
                        Rwadef30ToSwagger20ConversionMessage.VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES)
                .map(ConversionMessage::getCode).collect(Collectors.toSet()), codes(result));

        JsonNode swagger = tree(result.getResult());
        // The digest scheme and the custom scheme without parameters are dropped, while the other
        // three are still written.
        assertEquals(Set.of("twoParams", "grants", "noGrant"), names((swagger.get("securityDefinitions"))));
        // Given both a header and a query parameter, twoParams is written with the header K as its
        // name.
        assertEquals("K", swagger.at("/securityDefinitions/twoParams/name").asText());
        // Of two grants only the first is written, as accessCode; with no grant at all, implicit
        // is chosen.
        assertEquals("accessCode", swagger.at("/securityDefinitions/grants/flow").asText());
        assertEquals("implicit", swagger.at("/securityDefinitions/noGrant/flow").asText());
        // The object response header is written with type string.
        assertEquals("string", swagger.at("/paths/~1a/post/responses/200/headers/H/type").asText());
        // A missing parameters array reads as a missing node whose size is 0, so this passes
        // whether the list is empty or absent.
        assertEquals(0, swagger.at("/paths/~1a/put/parameters").size());
    }

    @Test
    void everyMessageKeyHasAText() {
        // Both enums are merged into one stream, flatMap(Stream::of) spreading each values() array
        // into its constants. Each key is then looked up for English with the two one-element
        // lists as arguments, and a blank text fails with the key as the assertion message.
        Stream.of(Swagger20ToRwadef30ConversionMessage.values(), Rwadef30ToSwagger20ConversionMessage.values())
                .flatMap(Stream::of)
                .map(ConversionMessage.class::cast)
                .forEach(message -> assertFalse(
                        I18nMessages.getMessage(Locale.ENGLISH, message.getI18nKey(), List.of("x"), List.of("y")).isBlank(),
                        message.getI18nKey()));
    }
}
