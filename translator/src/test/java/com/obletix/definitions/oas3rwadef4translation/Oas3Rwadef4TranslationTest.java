/*
 * Tests conversion between OpenAPI 3.0 and RWADEF 4 in both directions. Each test reads a fixture
 * from the /oas3/ class-path folder or from inline YAML, converts it, and checks two things: the
 * converted model, and the codes of the messages the conversion reported. The helpers only, named
 * and operation each pick one element out of a converted collection and fail the test when it is
 * missing, and only also fails when there is more than one. The last test checks that every
 * message constant of both converters has a text in the message bundles, and that one text is
 * formatted as expected.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Oas3Rwadef4TranslationTest {

    /**
     * getResource returns null for a fixture that is not on the class path, and the toURI call
     * then fails with a NullPointerException. The mapper is created with the fixture's own
     * directory. Messages from reading are dropped, because only getResult is kept.
     */
    private static OpenAPI read(String name) throws Exception {
        Path path = Paths.get(Oas3Rwadef4TranslationTest.class.getResource("/oas3/" + name).toURI());
        return OpenApi30Mapper.createMapper(path.getParent()).fromPath(path).getResult();
    }

    /**
     * Internationalizes in English and keeps only the codes, in the order the result holds them.
     * Callers compare this list exactly, sorted, or with containsAll, depending on how stable the
     * order is and whether other messages may appear.
     */
    private static List<String> codes(TranslationResult<?> result) {
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .map(message -> message.code)
                .collect(Collectors.toList());
    }

    /**
     * The size check takes a supplier, so the collection is printed only when the check fails. An
     * empty collection fails the test just like one with two or more elements.
     */
    private static <T> T only(Collection<T> values) {
        assertEquals(1, values.size(), values::toString);
        return values.iterator().next();
    }

    /**
     * Matches either the element's own name or the name of the target it refers to. The unchecked
     * cast goes to whatever type the call site assigns. A wrong expected type fails there with
     * ClassCastException, and a missing name fails with NoSuchElementException from orElseThrow.
     */
    private static <T extends DataType<?>> T named(Collection<? extends DataType<?>> dataTypes, String name) {
        return (T) dataTypes.stream().filter(dataType -> name.equals(dataType.getNameOrReferenceTargetName())).findFirst().orElseThrow();
    }

    /**
     * Compares against the enum constant's name, so method must be written like GET or PUT, in
     * upper case.
     */
    private static Operation operation(Resource resource, String method) {
        return resource.operations.values().stream().filter(operation -> operation.method.name().equals(method)).findFirst().orElseThrow();
    }

    @Test
    void convertsAnOpenApiDefinitionIntoRwadef4() throws Exception {
        // The petstore fixture triggers several import warnings. containsAll only requires these
        // six, so any further message does not fail the test.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(read("petstore.yaml"));
        Definition definition = result.getResult();

        assertEquals("Pets", definition.info.name);
        // Besides reading the URL, only checks that exactly one base URL was produced.
        assertEquals("https://api.example.com/v1", only(definition.contract.baseUrls.values()).url);
        assertTrue(codes(result).containsAll(List.of("OAS3_IMPORT_RELATIVE_PATH_SERVER", "OAS3_IMPORT_UNSUPPORTED_TAGS_ELEMENT",
                "OAS3_IMPORT_COOKIE_PARAMETER_IGNORED", "OAS3_IMPORT_UNSUPPORTED_TRACE_HTTP_METHOD",
                "OAS3_IMPORT_BODY_ENCODING_NOT_FILE_PROPERTY", "OAS3_IMPORT_COMPONENT_KEY_AND_NAME_MISMATCH")), codes(result)::toString);

        // Schemas of each type, with compositions and a reference
        ObjectDataType pet = named(definition.contract.types.values(), "Pet");
        // Only the first five properties are compared, so the assertion depends on properties
        // being iterated in declaration order.
        assertEquals(List.of("STRING", "DATE", "DATETIME", "NUMBER", "ARRAY"), pet.properties.values().stream().limit(5).map(property -> property.type).collect(Collectors.toList()));
        // The default is expected in the form with milliseconds and an explicit +00:00 offset. On
        // export it is written back as 2020-01-02T03:04:05Z, as the check on the printed YAML
        // shows.
        assertEquals("2020-01-02T03:04:05.000+00:00", ((DatetimeDataType) named(pet.properties.values(), "seen")).defaultValue);
        DataType<?> kind = named(definition.contract.types.values(), "Kind");
        // A property that refers to another schema carries the target's JSON reference as its type
        // string, instead of a primitive name such as STRING.
        assertEquals(kind.getJsonReference(), named(pet.properties.values(), "kind").type);
        AllofDataType dog = named(definition.contract.types.values(), "Dog");
        // Dog's allOf holds only the reference to Pet. Its own extra property is held separately
        // on the AllofDataType.
        assertEquals(List.of(pet.getJsonReference()), dog.allOf);
        assertEquals("barks", only(dog.properties.values()).name);
        assertEquals(2, ((OneofDataType) named(definition.contract.types.values(), "Animal")).oneOf.size());

        // Parameters of each kind: path, query, header (through a path-level reference), cookie left out
        Resource resource = only(definition.contract.resources.values());
        // The single path variable petId is imported with the primitive type INTEGER.
        assertEquals("INTEGER", only(resource.pathVariables.values()).type);
        Operation get = operation(resource, "GET");
        // The query parameter defined under components appears once there, and the operation
        // refers to it by its JSON reference. The operation's other query parameter is inline with
        // type BOOLEAN.
        DataType<?> limitComponent = only(definition.components.queryParameters.values());
        // The operation's parameters are not kept in declaration order
        assertEquals(Set.of(limitComponent.getJsonReference(), "BOOLEAN"), get.queryParameters.values().stream().map(parameter -> parameter.type).collect(Collectors.toSet()));
        // The header reaches the operation through a parameter reference declared on the path
        // item. It ends up among the operation's headers, pointing at the Trace header component.
        assertEquals(named(definition.components.headers.values(), "Trace").getJsonReference(), only(get.headers.values()).type);

        // Responses: headers, a body shared by two media types with a referenced example, a range given by reference
        Response ok = (Response) get.responses.values().stream().filter(response -> "200".equals(response.getStatus())).findFirst().orElseThrow();
        // The response header is kept as a reference to the X-Trace header component, not copied
        // inline.
        assertEquals(named(definition.components.headers.values(), "X-Trace").getJsonReference(), named(ok.headers.values(), "X-Trace").type);
        // Two media types sharing one schema give a single body that lists both media types, not
        // two bodies.
        ReferenceDataType okBody = (ReferenceDataType) only(ok.bodies.values());
        assertEquals(pet.getJsonReference(), okBody.type);
        assertEquals(List.of("application/json", "application/xml"), okBody.mediaTypes);
        // The example referenced from components is resolved to its value, whose toString gives
        // compact JSON.
        assertEquals("{\"name\":\"Rex\"}", ((Example) only(okBody.examples.values())).value.toString());
        // The 4XX range response was given by $ref, so it stays a ResponseReference that points at
        // the only response component.
        ResponseReference range = (ResponseReference) get.responses.values().stream().filter(response -> "4XX".equals(response.getStatus())).findFirst().orElseThrow();
        assertEquals(only(definition.components.responses.values()).getJsonReference(), range.reference);

        // A request body of two media types, the encoding of a file property kept as its file types
        Operation put = operation(resource, "PUT");
        // Selects the body whose media types include multipart/form-data. There are two bodies in
        // total, as checked below.
        ObjectDataType form = (ObjectDataType) put.bodies.values().stream().filter(body -> body.mediaTypes.contains("multipart/form-data")).findFirst().orElseThrow();
        // The encoding's content type for the photo property becomes an ordered list of file
        // types. Export joins them back as image/png,image/jpeg.
        assertEquals(List.of("image/png", "image/jpeg"), ((FileDataType) named(form.properties.values(), "photo")).fileTypes);
        assertEquals(2, put.bodies.size());

        // Security schemes of each type and the requirements that use them
        assertEquals(List.of(SchemeType.BASIC, SchemeType.BEARER, SchemeType.CUSTOM, SchemeType.OPEN_ID, SchemeType.OAUTH2),
                definition.contract.securitySchemes.values().stream().map(scheme -> scheme.type).collect(Collectors.toList()));
        // GET has two security requirements, and the second entry is expected to be null rather
        // than a requirement object.
        assertEquals(2, get.securedBy.size());
        assertNull(get.securedBy.get(1));
    }

    @Test
    void convertsRwadef4BackIntoOpenApi() throws Exception {
        Definition definition = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(read("petstore.yaml")).getResult();
        // Terms of service are set only to trigger OAS3_EXPORT_TOS_MIGRATED. The exact list below
        // then shows that nothing else in the petstore produced an export message.
        definition.info.termsOfService("Be nice");

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);
        OpenAPI openApi = result.getResult();

        assertEquals(List.of("OAS3_EXPORT_TOS_MIGRATED"), codes(result));
        PathItem pathItem = openApi.getPaths().get("/pets/{petId}");
        // Inline parameters have a null $ref and are filtered out, leaving only the component
        // references, in order. Trace, a header component in RWADEF 4, comes back as a parameter
        // component.
        assertEquals(List.of("#/components/parameters/Limit", "#/components/parameters/Trace"),
                pathItem.getGet().getParameters().stream().map(Parameter::get$ref).filter(ref -> ref != null).collect(Collectors.toList()));
        assertEquals("#/components/responses/Error", pathItem.getGet().getResponses().get("4XX").get$ref());
        assertEquals("#/components/headers/X-Trace", pathItem.getGet().getResponses().get("200").getHeaders().get("X-Trace").get$ref());
        // The list of file types is joined with a comma and no space into a single encoding
        // content type.
        assertEquals("image/png,image/jpeg", pathItem.getPut().getRequestBody().getContent().get("multipart/form-data").getEncoding().get("photo").getContentType());
        Map<String, Schema> schemas = openApi.getComponents().getSchemas();
        assertEquals("#/components/schemas/Pet", ((ComposedSchema) schemas.get("Dog")).getAllOf().get(0).get$ref());
        assertEquals(2, ((ComposedSchema) schemas.get("Animal")).getOneOf().size());
        assertEquals(5, openApi.getComponents().getSecuritySchemes().size());
        // No extension without the option, and no example written where there is none
        assertNull(openApi.getExtensions());
        assertNull(pathItem.getExtensions());
        // Printed as YAML so that unwanted example nulls, the x-talend key and the exact form of
        // the datetime default can be checked on the text.
        String printed = OpenApi30Mapper.createMapper().print(openApi, MediaType.YAML);
        assertFalse(printed.contains("example: null"), printed);
        assertFalse(printed.contains("x-talend"), printed);
        assertTrue(printed.contains("default: \"2020-01-02T03:04:05Z\""), printed);
    }

    @Test
    void keepsSectionsAndTextsAsExtensions() throws Exception {
        Definition definition = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(read("petstore.yaml")).getResult();
        // The petstore import produces exactly one section, named Pets.
        assertEquals("Pets", only(definition.contract.sections.values()).name);

        // The converter variant that writes extensions puts sections, texts and section membership
        // under the x-talend key.
        OpenAPI openApi = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3WithTalendExtensions(definition).getResult();

        Map<String, Object> extension = (Map<String, Object>) openApi.getExtensions().get("x-talend");
        assertEquals(Map.of("Pets", Map.of("description", "All about pets")), extension.get("sections"));
        // The keys of the texts map are not checked. The only entry's value holds title, content
        // and the name of its section.
        Map<String, String> text = (Map<String, String>) only(((Map<?, ?>) extension.get("texts")).values());
        assertEquals(Map.of("title", "Intro", "content", "Read me", "section", "Pets"), text);
        // A path item in a section carries that section's name in its own x-talend extension.
        assertEquals(Map.of("section", "Pets"), openApi.getPaths().get("/pets/{petId}").getExtensions().get("x-talend"));
    }

    @Test
    void reportsEachBrokenOrMalformedReference() throws Exception {
        // The broken-references fixture makes each kind of reference fail in a broken way and a
        // malformed way.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(read("broken-references.yaml"));
        Definition definition = result.getResult();

        // The header and the query parameter are not kept in declaration order
        assertEquals(Stream.of(
                "OAS3_IMPORT_BROKEN_PARAMETER_REFERENCE_REMOVED",
                "OAS3_IMPORT_INVALID_REQUEST_BODY_REFERENCE",
                "OAS3_IMPORT_BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_BROKEN_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED",
                "OAS3_IMPORT_MALFORMED_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED",
                "OAS3_IMPORT_BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK",
                "OAS3_IMPORT_MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK").sorted().collect(Collectors.toList()),
                codes(result).stream().sorted().collect(Collectors.toList()));

        // Fallbacks: object types for data types, a response of the same status, an example without value
        DataType<?> things = named(definition.contract.types.values(), "Things");
        // The array's broken item reference falls back to an object type.
        assertInstanceOf(ObjectDataType.class, ((ArrayDataType) things).items);
        // Either's oneOf keeps only the valid reference to Things. The broken and the malformed
        // members are removed, each with a message.
        assertEquals(List.of(things.getJsonReference()), ((OneofDataType) named(definition.contract.types.values(), "Either")).oneOf);
        Operation post = only(only(definition.contract.resources.values()).operations.values());
        assertInstanceOf(ObjectDataType.class, only(post.headers.values()));
        assertInstanceOf(ObjectDataType.class, only(post.queryParameters.values()));
        // The invalid request body reference leaves the operation with no body at all.
        assertTrue(post.bodies.isEmpty());
        // Every status stays a Response, not a reference, because broken and malformed response
        // references fall back to a response with the same status.
        assertEquals(List.of("200", "404", "500"), post.responses.values().stream().map(response -> {
            assertInstanceOf(Response.class, response);
            return response.getStatus();
        }).collect(Collectors.toList()));
        // The definition with its fallbacks converts back
        assertEquals(List.of("200", "404", "500"), new ArrayList<>(Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition).getResult()
                .getPaths().get("/things").getPost().getResponses().keySet()));
    }

    @Test
    void keepsTheMessagesOfArrayItemsAndTheNamesOfSharedExamples() throws Exception {
        // The inline string member of the oneOf in the array items is ignored. Its message must
        // still reach the result even though it comes from inside the items schema.
        TranslationResult<Definition> imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(OpenApi30Mapper.createMapper().fromString("""
                openapi: 3.0.1
                info: {title: T, version: '1'}
                paths: {}
                components:
                  schemas:
                    A: {type: object}
                    Things: {type: array, items: {oneOf: [{type: string}, {$ref: '#/components/schemas/A'}]}}
                """).getResult());
        assertEquals(List.of("OAS3_IMPORT_COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED"), codes(imported));

        // Keys are UUIDs. The Days enum holds one valid date and one invalid date, and Pet's
        // second example refers to the shared example component.
        Definition definition = RWADEF4_MAPPER.fromString("""
                info: {name: T}
                contract:
                  types:
                    00000000-0000-4000-8000-000000000701: {name: Days, componentName: Days, type: ARRAY, items: {type: DATE, enum: ["2020-01-02", "not a date"]}}
                    00000000-0000-4000-8000-000000000702:
                      name: Pet
                      componentName: Pet
                      type: OBJECT
                      examples:
                        00000000-0000-4000-8000-000000000902: {name: rexToo, reference: "#/components/examples/00000000-0000-4000-8000-000000000c01"}
                components:
                  examples:
                    00000000-0000-4000-8000-000000000c01: {name: shared, value: {id: 2}}
                """).getResult();
        // Only the invalid enum value gives a message on export. The example given by reference
        // produces none.
        assertEquals(List.of("OAS3_EXPORT_DATE_DESERIALIZATION_FAILURE"), codes(Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition)));
        // The example given by reference is read, not renamed after the reference.
        assertEquals("shared", only(definition.components.examples.values()).name);
    }

    @Test
    void everyConversionMessageHasAText() throws Exception {
        Properties texts = new Properties();
        // The main bundle and the test one have the same name; both are read.
        for (URL bundle : Collections.list(Oas3Rwadef4TranslationTest.class.getClassLoader().getResources("i18n/messages.properties"))) {
            try (InputStream stream = bundle.openStream()) {
                texts.load(stream);
            }
        }
        // Missing keys are collected rather than asserted one at a time, so a failure lists every
        // missing text at once.
        List<String> missing = Stream.concat(Stream.of(Oas3ToRwadef4ConversionMessage.values()), Stream.of(Rwadef4ToOas3ConversionMessage.values()))
                .map(message -> message.getI18nKey())
                .filter(key -> !texts.containsKey(key))
                .collect(Collectors.toList());
        assertEquals(List.of(), missing);

        TranslationResult<Object> result = TranslationResult.empty();
        // Arguments 1 and [2, 3] fill the text. The list is rendered joined with a comma and a
        // space, giving "2, 3".
        Rwadef4ToOas3ConversionMessage.MULTIPLE_EXAMPLES.addGlobalMessage(result, ValidationMessage.Type.warning, "1", List.of(2, 3));
        assertEquals("A schema has one example, so 1 was kept and 2, 3 were left out.", result.internationalize(Locale.ENGLISH).getMessages().get(0).message);
    }
}
