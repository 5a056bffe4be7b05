/*
 * Checks how RWADEF 4 definitions are converted into OpenAPI 3.0, and checks the adaptations that
 * run before that conversion: one wraps primitive response bodies and the others report constructs
 * the target does not support. Each test builds a definition from one YAML template through
 * definition(), which fails the test if reading produces any message. The test then runs either
 * the whole converter or a single adaptation and compares the messages, in order, as "type
 * code@field" strings. The wrapping adaptation changes the definition it is given, so assertions
 * made after adapt() read that same object.
 */
package com.obletix.definitions.rwadef4oas3awstranslation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ResponseActions;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedAdditionalPropertiesAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedDefaultResponseAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedMediaTypeRangeAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedResponseRangeAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.InformUnsupportedSecuritySchemesAdaptation;
import com.obletix.definitions.rwadef4oas3awstranslation.adaptations.WrapPrimitiveTypesInResponsesAsReusableTypesAdaptation;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Content;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef4ToOas3ForAwsConverterTest {

    /**
     * Field path of the only GET operation: resources are keyed by their path and operations by
     * the method in lower case. Response and parameter messages extend this path.
     */
    private static final String PATH = "resources./pets/{id}.operations.get";

    /**
     * A definition with one resource /pets/{id} and its GET operation, and a header "id" in the
     * components; the parts are YAML map entries, indented to their place.
     */
    private static Definition definition(String types, String securitySchemes, String pathVariables, String operation) {
        // Incidental indentation is stripped up to the closing delimiter, so top-level keys land
        // at column 0 and each %s must carry its own indentation. Types and security schemes go at
        // 4, path variables at 8, and the operation's keys at 10, beside method and name. An empty
        // operation string stays empty after indent() and leaves a blank line.
        String yaml = """
                specVersion: 4.1.0
                info: {name: Pets, version: '1.0'}
                components:
                  headers:
                    00000000-0000-4000-8000-000000000c01: {name: id, componentName: Id, type: STRING}
                contract:
                  mediaTypes: [application/json]
                  unsortedElementOrder: ['#/contract/resources/00000000-0000-4000-8000-000000000301']
                  types:%s
                  securitySchemes:%s
                  resources:
                    00000000-0000-4000-8000-000000000301:
                      name: Pet
                      path: /pets/{id}
                      pathVariables:%s
                      operations:
                        00000000-0000-4000-8000-000000000401:
                          method: GET
                          name: getPet
                %s
                """.formatted(entries(types, 4), entries(securitySchemes, 4), entries(pathVariables, 8), operation.indent(10));
        TranslationResult<Definition> read = RWADEF4_MAPPER.fromStream(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)), MediaType.YAML);
        // Reading must produce no message at all, so an input the reader flags fails here rather
        // than in a later, less telling assertion.
        assertEquals(List.of(), messages(read));
        return read.getResult();
    }

    private static String entries(String entries, int indent) {
        // An empty part becomes an inline empty map, so the key still parses as a map. Otherwise
        // the entries start on a new line, shifted right: indent 4 puts a type entry under
        // "types:", which sits at 2.
        return entries.isEmpty() ? " {}" : "\n" + entries.indent(indent);
    }

    private static Definition withResponses(String responses) {
        // Only the responses vary: they are nested two spaces under the responses key, which
        // definition() then moves to column 10 with the other operation keys.
        return definition("", "", "", "responses:\n" + responses.indent(2));
    }

    /**
     * Each message as "type code@field", with its text looked up, so that a key without a text fails.
     */
    private static List<String> messages(TranslationResult<?> result) {
        // peek runs for every message because collect drains the stream. The OAS3_AWS_IMPORT_
        // prefix is dropped to keep the expected lists short, so
        // OAS3_AWS_IMPORT_UNSUPPORTED_RESPONSE_RANGE becomes UNSUPPORTED_RESPONSE_RANGE.
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .peek(message -> assertTrue(!message.message.isEmpty()))
                .map(message -> message.type + " " + message.code.replace("OAS3_AWS_IMPORT_", "") + "@" + message.field)
                .collect(Collectors.toList());
    }

    private static List<Response> responses(Definition definition) {
        List<Response> responses = new ArrayList<>();
        // Collects responses in the order forEachResponse visits them; tests index this list, so
        // with one operation and one response, get(0) is that response.
        Rwadef4ResponseActions.forEachResponse(definition, responses::add);
        return responses;
    }

    @Test
    void convertsADefinitionAdaptedForAwsIntoOpenApi30() {
        // One input triggers every adaptation. The Pet type states additionalProperties, even
        // though the value is false. A basic scheme exists. The path variable and an operation
        // header are both named id. The responses carry a primitive body on a range media type, a
        // 5XX range and a default.
        Definition definition = definition(
                "00000000-0000-4000-8000-000000000701: {name: Pet, componentName: Pet, type: OBJECT, additionalProperties: false}",
                "00000000-0000-4000-8000-000000000a01: {name: basic, type: basic}",
                "00000000-0000-4000-8000-000000000311: {name: id, type: INTEGER, required: true}",
                """
                headers:
                  00000000-0000-4000-8000-000000000411: {name: id, type: STRING}
                responses:
                  00000000-0000-4000-8000-000000000431:
                    status: '200'
                    bodies:
                      00000000-0000-4000-8000-000000000441: {type: STRING, mediaTypes: ['text/*']}
                  00000000-0000-4000-8000-000000000432: {status: 5XX}
                  00000000-0000-4000-8000-000000000433: {status: default}
                """);

        TranslationResult<OpenAPI> result = Rwadef4ToOas3ForAwsConverter.convertRwadef4IntoOAS3ForAws(definition);

        OpenAPI openApi = result.getResult();
        Content content = openApi.getPaths().get("/pets/{id}").getGet().getResponses().get("200").getContent();
        assertEquals("#/components/schemas/Response1", content.get("text/*").getSchema().get$ref());
        assertEquals("string", openApi.getComponents().getSchemas().get("Response1").getType());
        // Compared in order, which pins the order in which the converter reports. The wrapping
        // warning comes before the range info on the same bodies field, and the only error comes
        // last. That error does not stop the OpenAPI result from being built.
        assertEquals(List.of(
                "warning WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE@" + PATH + ".responses.200.bodies",
                "info UNSUPPORTED_MEDIA_TYPE_RANGE@" + PATH + ".responses.200.bodies",
                "info UNSUPPORTED_RESPONSE_RANGE@" + PATH + ".responses.5XX",
                "info UNSUPPORTED_DEFAULT_RESPONSE@" + PATH + ".responses.default",
                "info UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE@types.Pet",
                "info UNSUPPORTED_SECURITY_SCHEMES@securitySchemes.basic",
                "error DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS@" + PATH
        ), messages(result));
    }

    @Test
    void wrapsPrimitiveAndArrayOfPrimitiveBodiesOnlyAndKeepsTheirMediaTypesOnTheResponse() {
        // The array of integers counts as a primitive body and is wrapped; the object body is left
        // as it is.
        Definition definition = withResponses("""
                00000000-0000-4000-8000-000000000431:
                  status: '200'
                  bodies:
                    00000000-0000-4000-8000-000000000441: {type: ARRAY, items: {type: INTEGER}, mediaTypes: [application/json]}
                    00000000-0000-4000-8000-000000000442: {type: OBJECT, mediaTypes: [application/xml]}
                """);

        TranslationResult<Definition> result = new WrapPrimitiveTypesInResponsesAsReusableTypesAdaptation().adapt(definition);

        // The adaptation changed the definition in place, so the first body is now a
        // ReferenceDataType. The index relies on the bodies map keeping the order of the YAML.
        List<DataType<?>> bodies = new ArrayList<>(responses(definition).get(0).bodies.values());
        ReferenceDataType reference = assertInstanceOf(ReferenceDataType.class, bodies.get(0));
        // Media types stay on the body that refers to the new type, while the new reusable type
        // gets an empty list.
        assertEquals(List.of("application/json"), reference.mediaTypes);
        assertEquals("OBJECT", bodies.get(1).type);
        // types was empty in the input, so the first and only type is the one the adaptation
        // created.
        DataType<?> wrapped = definition.contract.types.values().iterator().next();
        assertEquals(reference.type, wrapped.getJsonReference());
        assertEquals("Response1", wrapped.name);
        assertEquals("ARRAY", wrapped.type);
        assertEquals(List.of(), wrapped.mediaTypes);
        assertEquals(List.of("warning WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE@" + PATH + ".responses.200.bodies"), messages(result));
    }

    @Test
    void reportsEachMediaTypeRangeOfABodyAndOnceABodyThatFallsBackOnAContractRange() {
        // Body 200 lists two ranges and one exact type, so it gives two messages. Body 201 has no
        // media types of its own and falls back on the contract's. Body 202 lists only an exact
        // type and gives none.
        Definition definition = withResponses("""
                00000000-0000-4000-8000-000000000431:
                  status: '200'
                  bodies:
                    00000000-0000-4000-8000-000000000441: {type: OBJECT, mediaTypes: ['text/*', '*/*', text/plain]}
                00000000-0000-4000-8000-000000000432:
                  status: '201'
                  bodies:
                    00000000-0000-4000-8000-000000000442: {type: OBJECT}
                00000000-0000-4000-8000-000000000433:
                  status: '202'
                  bodies:
                    00000000-0000-4000-8000-000000000443: {type: OBJECT, mediaTypes: [text/plain]}
                """);
        definition.contract.mediaTypes.add("*/*");
        definition.contract.mediaTypes.add("application/*");

        TranslationResult<Definition> result = new InformUnsupportedMediaTypeRangeAdaptation().adapt(definition);

        assertEquals(List.of(
                "info UNSUPPORTED_MEDIA_TYPE_RANGE@" + PATH + ".responses.200.bodies",
                "info UNSUPPORTED_MEDIA_TYPE_RANGE@" + PATH + ".responses.200.bodies",
                "info UNSUPPORTED_MEDIA_TYPE_RANGE@" + PATH + ".responses.201.bodies"
        ), messages(result));
    }

    @Test
    void reportsResponseRangesWhateverTheCaseAndDefaultResponses() {
        Definition definition = withResponses("""
                00000000-0000-4000-8000-000000000431: {status: '200'}
                00000000-0000-4000-8000-000000000432: {status: 4xx}
                00000000-0000-4000-8000-000000000433: {status: default}
                """);

        // The lower-case 4xx counts as a range just like 5XX. Each adaptation reports only its own
        // case: the range one ignores default, the default one ignores 4xx, and 200 gives nothing.
        assertEquals(List.of("info UNSUPPORTED_RESPONSE_RANGE@" + PATH + ".responses.4xx"),
                messages(new InformUnsupportedResponseRangeAdaptation().adapt(definition)));
        assertEquals(List.of("info UNSUPPORTED_DEFAULT_RESPONSE@" + PATH + ".responses.default"),
                messages(new InformUnsupportedDefaultResponseAdaptation().adapt(definition)));
    }

    @Test
    void reportsEveryObjectThatGivesAdditionalProperties() {
        Definition definition = definition("""
                00000000-0000-4000-8000-000000000701:
                  name: Pet
                  componentName: Pet
                  type: OBJECT
                  properties:
                    00000000-0000-4000-8000-000000000801: {name: owner, type: OBJECT, additionalProperties: true}
                    00000000-0000-4000-8000-000000000802: {name: toy, type: OBJECT}
                """, "", "", "");

        // owner states additionalProperties: true and is reported by its nested field path; Pet
        // and toy state nothing and are not reported. In the conversion test a value of false is
        // reported too, so the attribute's presence is what counts.
        assertEquals(List.of("info UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE@types.Pet.properties.owner"),
                messages(new InformUnsupportedAdditionalPropertiesAdaptation().adapt(definition)));
    }

    @Test
    void reportsEverySecurityScheme() {
        Definition definition = definition("", """
                00000000-0000-4000-8000-000000000a01: {name: basic, type: basic}
                00000000-0000-4000-8000-000000000a02: {name: token, type: bearer}
                """, "", "");

        // Every scheme is reported in declaration order, whatever its type.
        assertEquals(List.of(
                "info UNSUPPORTED_SECURITY_SCHEMES@securitySchemes.basic",
                "info UNSUPPORTED_SECURITY_SCHEMES@securitySchemes.token"
        ), messages(new InformUnsupportedSecuritySchemesAdaptation().adapt(definition)));
    }

    @Test
    void reportsOnceAnOperationWhoseQueryParameterAndReferencedHeaderShareNames() {
        // Query parameter id clashes with the header that refers to the component header named id.
        // trace is both a query parameter and a header. These two clashes still give one error,
        // placed on the operation.
        String operation = """
                queryParameters:
                  00000000-0000-4000-8000-000000000421: {name: id, type: STRING}
                  00000000-0000-4000-8000-000000000422: {name: trace, type: STRING}
                headers:
                  00000000-0000-4000-8000-000000000411: {type: '#/components/headers/00000000-0000-4000-8000-000000000c01'}
                  00000000-0000-4000-8000-000000000412: {name: trace, type: STRING}
                """;
        // The path variable pet matches no other name, so the clashes come from query parameters
        // and headers alone.
        Definition sharing = definition("", "", "00000000-0000-4000-8000-000000000311: {name: pet, type: INTEGER}", operation);
        // Names split across kinds with no overlap, id only as a query parameter and trace only as
        // a header, so nothing is reported.
        Definition distinct = definition("", "", "", """
                queryParameters: {00000000-0000-4000-8000-000000000421: {name: id, type: STRING}}
                headers: {00000000-0000-4000-8000-000000000411: {name: trace, type: STRING}}
                """);

        InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation adaptation =
                new InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation();
        // The same instance is applied to both definitions, so the second expectation also checks
        // that adapt() carries nothing over from the first call.
        assertEquals(List.of("error DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS@" + PATH),
                messages(adaptation.adapt(sharing)));
        assertEquals(List.of(), messages(adaptation.adapt(distinct)));
    }
}
