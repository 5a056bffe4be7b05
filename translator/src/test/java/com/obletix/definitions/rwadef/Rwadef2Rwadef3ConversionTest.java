/*
 * Converts definitions between RWADEF 2 and RWADEF 3 in both directions and checks the models that
 * result and the English text of each conversion message. Fixtures come from `/rwadef` on the
 * classpath through `resource`, `rwadef2` and `rwadef3`; other tests parse small inline YAML
 * through the same mappers. `messages` turns each message into "code text @field", so the expected
 * lists compare code, wording and location at once. One test converts up and back down and
 * compares the JSON printouts. A parameterized test builds a minimal RWADEF 3 contract for each
 * downward message from the string helpers below it.
 */
package com.obletix.definitions.rwadef;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20ConversionMessage;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.math.BigInteger;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper.RWADEF20_MAPPER;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30Converter.convertRwadef20IntoRwadef30;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20Converter.convertRwadef30IntoRwadef20;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20ConversionMessage.*;
import static com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper.RWADEF30_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef2Rwadef3ConversionTest {

    private static Path resource(String name) throws Exception {
        // `getResource` returns null for a missing fixture, so a wrong name fails here with a
        // NullPointerException.
        return Paths.get(Rwadef2Rwadef3ConversionTest.class.getResource("/rwadef/" + name).toURI());
    }

    private static com.obletix.definitions.rwadef.model.Definition rwadef2(String name) throws Exception {
        // Only the parsed model is kept; parse messages are not checked.
        return RWADEF20_MAPPER.fromPath(resource(name)).getResult();
    }

    private static com.obletix.definitions.rwadef30.model.Definition rwadef3(String name) throws Exception {
        return RWADEF30_MAPPER.fromPath(resource(name)).getResult();
    }

    /** "code text @field" of each message, with the text from the i18n bundle. */
    private static List<String> messages(TranslationResult<?> result) {
        // Internationalizing first replaces message keys with English texts.
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .map(message -> message.code + " " + message.message + " @" + message.field)
                .collect(Collectors.toList());
    }

    @Test
    void rwadef2IsConvertedIntoRwadef3() throws Exception {
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> result = convertRwadef20IntoRwadef30(rwadef2("shop.yaml"));
        com.obletix.definitions.rwadef30.model.Definition definition = result.getResult();
        com.obletix.definitions.rwadef30.model.Contract contract = definition.contract;

        // The upward conversion of `shop.yaml` must raise no message.
        assertEquals(Collections.emptyList(), messages(result));
        assertEquals("Shop", definition.info.name);
        assertEquals("Sells things", definition.info.description);
        // The endpoint map's keys are copied into a list so they can be compared with a list.
        assertEquals(Collections.singletonList("https://shop.example.com/api"), List.copyOf(contract.endpoints.keySet()));

        // One scheme of each type; an API key becomes a custom scheme describing the key.
        Map<String, com.obletix.definitions.rwadef30.model.security.SecurityScheme> schemes = contract.securitySchemes;
        // The expected string fixes both the count, ten, and the order in which `values()` yields
        // the scheme types.
        assertEquals("[BASIC, DIGEST, PASS_THROUGH, OAUTH1, OAUTH2, OAUTH2, OAUTH2, OAUTH2, CUSTOM, CUSTOM]",
                schemes.values().stream().map(scheme -> scheme.type.name()).collect(Collectors.toList()).toString());
        assertEquals(Arrays.asList(OAuth2Grant.AUTHORIZATION_CODE), schemes.get("code").settings.authorizationGrants);
        assertEquals(Arrays.asList(OAuth2Grant.PASSWORD), schemes.get("password").settings.authorizationGrants);
        assertEquals("https://e.com/token", schemes.get("client").settings.accessTokenUri);
        // The API key scheme becomes a custom scheme whose description holds the key as a query
        // parameter named `key`.
        assertTrue(schemes.get("key").describedBy.queryParameters.containsKey("key"));

        // Named representations become types; a list property of a representation an array of references.
        assertEquals(Arrays.asList("#/resources/~1orders~1{orderId}", "#/types/Order", "#/types/Line"),
                contract.sections.get("Orders").elementOrder);
        ObjectDataType order = (ObjectDataType) contract.types.get("Order");
        IntegerDataType id = (IntegerDataType) order.properties.get("id");
        // The bound of the `id` property comes through as the integer 10, and `id` stays required.
        assertEquals(BigInteger.TEN, id.maximum);
        assertTrue(id.isRequired());
        assertEquals("#/types/Line", ((ArrayDataType) order.properties.get("lines")).items.type);

        Resource resource = contract.resources.get("/orders/{orderId}");
        assertEquals("Orders", resource.section);
        assertTrue(resource.pathVariables.get("orderId").isRequired());
        // Operations are keyed by HTTP method and responses by status code.
        com.obletix.definitions.rwadef30.model.Operation post = resource.operations.get(Method.post);
        assertEquals("addLine", post.operationId);
        assertEquals("Add a line", post.name);
        assertInstanceOf(ArrayDataType.class, post.queryParameters.get("tag"));
        assertTrue(post.headers.get("X-Id").isRequired());
        // Form parameters become the properties of an object body with the form media type.
        ObjectDataType form = (ObjectDataType) post.bodies.get(0);
        assertEquals(Collections.singletonList("multipart/form-data"), form.mediaTypes);
        assertEquals("file", form.properties.get("file").type);
        assertInstanceOf(ArrayDataType.class, form.properties.get("note"));
        com.obletix.definitions.rwadef30.model.Response added = post.responses.get(201);
        assertEquals("#/types/Order", added.bodies.get(0).type);
        assertEquals("string", added.headers.get("Location").type);
        // The GET 200 body is an array whose items refer to `Line`.
        DataType<?> lines = resource.operations.get(Method.get).responses.get(200).bodies.get(0);
        assertEquals("#/types/Line", ((ArrayDataType) lines).items.type);
    }

    @Test
    void rwadef3IsConvertedIntoRwadef2() throws Exception {
        // The downward direction uses its own RWADEF 3 fixture.
        TranslationResult<com.obletix.definitions.rwadef.model.Definition> result = convertRwadef30IntoRwadef20(rwadef3("shop-rwadef3.yaml"));
        com.obletix.definitions.rwadef.model.Contract contract = result.getResult().contract;

        // Exactly one message, raised for the named array `Lines`.
        assertEquals(Collections.singletonList("INTERNAL_3_TO_2_UNSUPPORTED_ARRAY_TYPE_INLINED RWADEF 2 cannot hold this named array type,"
                + " so the array is written out where it is used. @Lines"), messages(result));
        assertEquals("https://shop.example.com/api", result.getResult().endpoints.get(0).computeUrl());

        // Custom schemes described by one header or one query parameter are API keys.
        Map<String, SecurityScheme> schemes = contract.securitySchemes;
        // Eleven schemes: the custom schemes described by one header or one query parameter become
        // the two `API_KEY` entries, and one stays `CUSTOM`.
        assertEquals("[BASIC, DIGEST, PASS_THROUGH, OAUTH1, OAUTH2, OAUTH2, OAUTH2, OAUTH2, API_KEY, API_KEY, CUSTOM]",
                schemes.values().stream().map(scheme -> scheme.type.name()).collect(Collectors.toList()).toString());
        assertEquals(SecurityScheme.OAuth2Grant.CLIENT_CREDENTIALS, schemes.get("client").grant);
        assertEquals(SecurityScheme.OAuth2Grant.RESOURCE_OWNER_PASSWORD_CREDENTIALS, schemes.get("password").grant);
        assertEquals("https://e.com/auth", schemes.get("implicit").authorizationUrl);
        assertEquals(SecurityScheme.ApiKeyPlacement.HEADER, schemes.get("headerKey").placement);
        assertEquals("X-Key", schemes.get("headerKey").name);
        assertEquals(SecurityScheme.ApiKeyPlacement.QUERY, schemes.get("queryKey").placement);

        // The named array of inline objects and the inline body give anonymous representations;
        // the one of the body takes the section of its resource and is listed in it.
        assertEquals(Arrays.asList("AnonymousRepresentation1", "Order", "AnonymousRepresentation2"), contract.getRepresentationNames());
        assertEquals(Collections.singletonList("Orders"), contract.getRepresentation("AnonymousRepresentation2").getSections());
        // The second property of `Order` holds the inlined `Lines` array.
        Property lines = contract.getRepresentation("Order").getProperties().get(1);
        assertTrue(lines.isList());
        assertEquals("#/representations/AnonymousRepresentation1", lines.type);

        com.obletix.definitions.rwadef.model.Resource resource = contract.resources.get(0);
        assertEquals("/orders/{orderId}", resource.resourcePath);
        // The fixture's integer path variable comes back with the type name `long`.
        assertEquals("long", resource.pathVariables.get(0).type);
        Operation post = resource.operations.get(0);
        assertEquals("addLine", post.name);
        assertTrue(post.queryParameters.get(0).allowMultiple);
        assertEquals("integer", post.headers.get(0).type);
        assertEquals("form", post.inputPayLoad.type);
        assertEquals("File", post.inputPayLoad.formParameters.get(0).type);
        assertTrue(post.inputPayLoad.formParameters.get(0).required);
        assertEquals("#/representations/Order", post.responses.get(0).outputPayLoad.type);
        assertEquals("Location", post.responses.get(0).headers.get(0).name);
        Operation put = resource.operations.get(1);
        // The PUT takes the anonymous representation made from its inline body.
        assertEquals("#/representations/AnonymousRepresentation2", put.inputPayLoad.type);
        assertEquals(Collections.singletonList("application/json"), put.getConsumes());
        PayLoad linesBody = put.responses.get(0).outputPayLoad;
        // The response body is an array whose items refer to the anonymous representation of the
        // `Lines` items.
        assertTrue(linesBody.isArray());
        assertEquals("#/representations/AnonymousRepresentation1", linesBody.type);
    }

    @Test
    void namedAliasesAreFollowedOnTheWayDown() {
        // `PetAlias` refers to `Pet`, and `CodeAlias` to the string type `Code`. `Pet.parent`,
        // `Owner.code` and the POST body all use an alias, never the target directly.
        com.obletix.definitions.rwadef30.model.Definition definition = RWADEF30_MAPPER.fromString("specVersion: 3.0.2\ninfo: {name: T}\n"
                + "contract: {types: {Pet: {type: object, properties: {parent: {type: '#/types/PetAlias'}}}, PetAlias: {type: '#/types/Pet'},"
                + " Code: {type: string}, CodeAlias: {type: '#/types/Code'}, Owner: {type: object, properties: {code: {type: '#/types/CodeAlias'}}}},"
                + " resources: {/a: {operations: {post: {bodies: [{type: '#/types/PetAlias', mediaTypes: [application/json]}]}}}}}").getResult();

        com.obletix.definitions.rwadef.model.Contract contract = convertRwadef30IntoRwadef20(definition).getResult().contract;

        // An alias of an object resolves to a reference to the final representation, while an
        // alias of a primitive is written as the primitive itself.
        assertEquals("#/representations/Pet", contract.getRepresentation("Pet").getProperties().get(0).type);
        assertEquals("string", contract.getRepresentation("Owner").getProperties().get(0).type);
        assertEquals("#/representations/Pet", contract.resources.get(0).operations.get(0).inputPayLoad.type);
    }

    @Test
    void aRwadef2DefinitionComesBackFromRwadef3() throws Exception {
        // The way down names each scheme that is neither an API key nor OAuth 2.0 after its key,
        // so the file gives them that name.
        com.obletix.definitions.rwadef.model.Definition original = rwadef2("shop.yaml");
        // The original is printed before conversion, so the comparison covers every field and its
        // order in the JSON output.
        String printed = RWADEF20_MAPPER.print(original, MediaType.JSON);

        com.obletix.definitions.rwadef.model.Definition back =
                convertRwadef30IntoRwadef20(convertRwadef20IntoRwadef30(original).getResult()).getResult();

        assertEquals(printed, RWADEF20_MAPPER.print(back, MediaType.JSON));
    }

    @Test
    void whatRwadef3CannotHoldIsReportedOnTheWayUp() {
        // A scheme without grant, an unknown type, a decimal bound of an integer, an unknown representation.
        com.obletix.definitions.rwadef.model.Definition definition = RWADEF20_MAPPER.fromString("contract: {"
                + "securitySchemes: {auth: {type: OAUTH2}},"
                + "representations: [{name: A, properties: [{name: p, type: strange}, {name: q, type: integer, max: '10.0'}]}],"
                + "resources: [{resourcePath: '/a/{id}', pathVariables: [{name: id, type: integer, maximum: 9.5}],"
                + "  operations: [{method: GET, responses: [{code: 200, outputPayLoad: {type: '#/representations/Gone'}}]}]}]}").getResult();

        // Each fault in the inline definition should give exactly one of the four messages below,
        // in this order.
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> result = convertRwadef20IntoRwadef30(definition);

        assertEquals(Arrays.asList(
                "INTERNAL_2_TO_3_INVALID_TYPE The type 'strange' is not known, so a string is used instead. @A.p",
                "INTERNAL_2_TO_3_INVALID_TYPE The type 'Gone' is not known, so a string is used instead. @/a/{id}.GET.200.body",
                "INTERNAL_2_TO_3_INVALID_VALUE A value does not fit the type, so it was removed. @/a/{id}.id",
                "INTERNAL_2_TO_3_INVALID_OAUTH2_SCHEME The OAuth 2.0 security scheme has no valid grant, so the implicit grant is used. @securitySchemes.auth"
        ), messages(result));
        com.obletix.definitions.rwadef30.model.Contract contract = result.getResult().contract;
        // The grantless OAuth 2.0 scheme falls back to the implicit grant.
        assertEquals(Collections.singletonList(OAuth2Grant.IMPLICIT), contract.securitySchemes.get("auth").settings.authorizationGrants);
        ObjectDataType a = (ObjectDataType) contract.types.get("A");
        // The unknown type `strange` is replaced by `string`.
        assertEquals("string", a.properties.get("p").type);
        // A whole number written with ".0" is no fault.
        assertEquals(BigInteger.TEN, ((IntegerDataType) a.properties.get("q")).maximum);
        // The decimal bound 9.5 cannot fit an integer, so it is removed and the maximum is null.
        assertNull(((IntegerDataType) contract.resources.get("/a/{id}").pathVariables.get("id")).maximum);
    }

    /**
     * Contract snippets that several cases below reuse.
     */
    private static final String OBJECT_A = "A: {type: object}";
    private static final String CODES = "Codes: {type: array, items: {type: string}}";

    private static String query(String type) {
        // Puts the given type as query parameter `q` of GET `/a`.
        return "resources: {/a: {operations: {get: {queryParameters: {q: " + type + "}}}}}";
    }

    private static String body(String... bodies) {
        // Joins the bodies with commas into the body list of POST `/a`.
        return "resources: {/a: {operations: {post: {bodies: [" + String.join(",", bodies) + "]}}}}";
    }

    private static String pathVariable(String type) {
        // The path is quoted because its braces would otherwise open a YAML flow mapping.
        return "resources: {'/a/{id}': {pathVariables: {id: " + type + "}}}";
    }

    static Stream<Arguments> messagesOfTheWayDown() {
        // Each case pairs the message expected on the way down with the smallest contract fragment
        // that should raise it; `@MethodSource` without a name uses this method because it shares
        // the test's name.
        return Stream.of(
                Arguments.of(UNSUPPORTED_ENDPOINT_REMOVED, "endpoints: {'{host}/v1': {}}"),
                Arguments.of(UNSUPPORTED_PRIMITIVE_TYPE_INLINED, "types: {Code: {type: string}}"),
                Arguments.of(UNSUPPORTED_ARRAY_TYPE_INLINED, "types: {" + CODES + "}"),
                Arguments.of(UNSUPPORTED_REFERENCE_TYPE_INLINED, "types: {" + OBJECT_A + ", B: {type: '#/types/A'}}"),
                Arguments.of(UNSUPPORTED_ARRAY_OF_ARRAY, "types: {A: {type: object, properties: {p: {type: array, items: {type: array, items: {type: string}}}}}}"),
                Arguments.of(UNSUPPORTED_EXAMPLES, "types: {A: {type: object, properties: {p: {type: string, examples: [{value: x}]}}}}"),
                Arguments.of(NO_MEDIA_TYPES_FOUND_FOR_BODY, body("{type: string}")),
                Arguments.of(ONLY_FIRST_BODY_SUPPORTED, body("{type: string, mediaTypes: [text/plain]}", "{type: file, mediaTypes: [image/png]}")),
                Arguments.of(INVALID_FORM_PARAMS, body("{type: string, mediaTypes: [multipart/form-data]}")),
                Arguments.of(INVALID_FORM_PARAM_ELEMENT, body("{type: object, mediaTypes: [multipart/form-data], properties: {o: {type: object}}}")),
                Arguments.of(INVALID_TYPE_OBJECT, query("{type: object}")),
                Arguments.of(INVALID_TYPE_ARRAY, pathVariable("{type: array, items: {type: string}}")),
                Arguments.of(INVALID_TYPE_ARRAY_OF_REFERENCE_OF_ARRAY, "types: {" + CODES + "}, " + query("{type: array, items: {type: '#/types/Codes'}}")),
                Arguments.of(INVALID_TYPE_ARRAY_OF_REFERENCE_OF_OBJECT, "types: {" + OBJECT_A + "}, " + query("{type: array, items: {type: '#/types/A'}}")),
                Arguments.of(INVALID_TYPE_ARRAY_OF_ARRAY, query("{type: array, items: {type: array, items: {type: string}}}")),
                Arguments.of(INVALID_TYPE_REFERENCE_OF_ARRAY, "types: {" + CODES + "}, " + pathVariable("{type: '#/types/Codes'}")),
                Arguments.of(INVALID_TYPE_REFERENCE_OF_ARRAY_OF_REFERENCE,
                        "types: {" + OBJECT_A + ", As: {type: array, items: {type: '#/types/A'}}}, " + query("{type: '#/types/As'}")),
                Arguments.of(INVALID_TYPE_REFERENCE_OF_ARRAY_OF_OBJECT,
                        "types: {M: {type: array, items: {type: array, items: {type: string}}}}, " + query("{type: '#/types/M'}")),
                Arguments.of(INVALID_TYPE_REFERENCE_OF_OBJECT, "types: {" + OBJECT_A + "}, " + query("{type: '#/types/A'}"))
        );
    }

    @ParameterizedTest
    @MethodSource
    void messagesOfTheWayDown(Rwadef30ToRwadef20ConversionMessage message, String contract) {
        com.obletix.definitions.rwadef30.model.Definition definition =
                RWADEF30_MAPPER.fromString("specVersion: 3.0.2\ninfo: {name: T}\ncontract: {" + contract + "}").getResult();

        TranslationResult<com.obletix.definitions.rwadef.model.Definition> result = convertRwadef30IntoRwadef20(definition);

        List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
        // A message with the expected code must exist, and its text must not contain the i18n key,
        // which shows the key was translated rather than echoed; the failure text is built only on
        // failure.
        assertTrue(messages.stream().anyMatch(m -> m.code.equals(message.getCode()) && !m.message.contains(message.getI18nKey())),
                () -> message + " not in " + messages(result));
        // No text may keep a `{`, which would mean a placeholder was left unfilled; only the text
        // is checked, since fields such as `/a/{id}` contain braces.
        assertFalse(messages.stream().anyMatch(m -> m.message.contains("{")), () -> messages(result).toString());
    }
}
