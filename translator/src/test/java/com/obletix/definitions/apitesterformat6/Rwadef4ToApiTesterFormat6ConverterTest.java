/*
 * Tests the conversion from RWADEF 4 definitions into a format 6 project tree, using a YAML
 * fixture, an OpenAPI 3.0 file translated into RWADEF 4 first, and inline YAML. Helpers flatten
 * headers, query items and environment variables into strings such as "+name=value", where "+"
 * marks enabled and "-" disabled, so each assertion checks a whole list with its order and flags.
 * The tests cover converting a whole definition, converting one operation with a context that
 * chooses the base URL, resolving shared components and several security schemes, and the warning
 * for a value that can't be written.
 */
package com.obletix.definitions.apitesterformat6;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.model.Atf6ConversionContext;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.translator.Translator;
import com.obletix.definitions.translator.destination.rwadef.Rwadef4Format;
import com.obletix.definitions.translator.sources.openapi30.OpenApi30Source;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.apiTesterFormat6rwadef4translation.Rwadef4ToApiTesterFormat6Converter.convertOperationFromRwadef4IntoApiTesterFormat6;
import static com.obletix.definitions.apiTesterFormat6rwadef4translation.Rwadef4ToApiTesterFormat6Converter.convertRwadef4IntoApiTesterFormat6;
import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef4ToApiTesterFormat6ConverterTest {

    /**
     * The request ids are compared with these values, so they must match the operation ids in the
     * fixture file.
     */
    private static final UUID PROJECT_ID = UUID.fromString("3f2b6c1e-8a4d-4f51-9c0e-1b2d3e4f5a6b");
    private static final UUID STAGING_BASE_URL = UUID.fromString("00000000-0000-4000-8000-000000000b02");
    private static final UUID GET_PET = UUID.fromString("00000000-0000-4000-8000-000000000401");
    private static final UUID UPLOAD_FORM = UUID.fromString("00000000-0000-4000-8000-000000000403");

    /**
     * Any message from reading the fixture fails the test, so the conversion tests always start
     * from a definition that was read without problems.
     */
    private static Definition pets() throws Exception {
        Path file = Paths.get(Rwadef4ToApiTesterFormat6ConverterTest.class.getResource("/apitesterformat6/pets.yaml").toURI());
        TranslationResult<Definition> read = RWADEF4_MAPPER.fromPath(file);
        assertEquals(Collections.emptyList(), read.getMessages());
        return read.getResult();
    }

    /** An OpenAPI 3.0 definition with resources in and out of a section, read into RWADEF 4. */
    private static Definition shop() throws Exception {
        Path file = Paths.get(Rwadef4ToApiTesterFormat6ConverterTest.class.getResource("/oas3/shop.yaml").toURI());
        // The OpenAPI file passes through the translator into RWADEF 4; messages from that step
        // are not checked.
        return new Translator<Definition>().from(OpenApi30Source.fromPath(file)).to(Rwadef4Format.class).translate().getResult();
    }

    /**
     * Visits a node before its children, and the children in order, so the list follows the tree
     * from top to bottom.
     */
    private static List<HttpRequest> requests(EntityTreeNode node) {
        List<HttpRequest> requests = new ArrayList<>();
        if (node.entity instanceof HttpRequest) {
            requests.add((HttpRequest) node.entity);
        }
        node.children.forEach(child -> requests.addAll(requests(child)));
        return requests;
    }

    /**
     * Parses inline YAML as UTF-8 and keeps only the result, ignoring messages.
     */
    private static Definition read(String yaml) {
        return RWADEF4_MAPPER.fromStream(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)), MediaType.YAML).getResult();
    }

    /**
     * Throws ClassCastException when the node holds something other than a request; the test of an
     * unknown operation checks its null entity directly instead.
     */
    private static HttpRequest request(EntityTreeNode node) {
        return (HttpRequest) node.entity;
    }

    private static List<String> headers(HttpRequest request) {
        // For example, a disabled header X-Trace with value abc becomes "-X-Trace=abc"; a null
        // value is printed as "null".
        return request.headers.stream().map(h -> (h.enabled ? "+" : "-") + h.name + "=" + h.value).collect(Collectors.toList());
    }

    private static List<String> query(HttpRequest request) {
        // The URI must have a query; the form request, which has none, is never passed here.
        return request.uri.query.items.stream().map(q -> (q.enabled ? "+" : "-") + q.name + "=" + q.value).collect(Collectors.toList());
    }

    private static List<String> variables(Environment environment) {
        // Lists variables in the map's iteration order, which the assertions rely on.
        return environment.variables.values().stream()
                .map(v -> (v.isPrivate ? "private " : "") + v.name + "=" + v.value).collect(Collectors.toList());
    }

    @Test
    void definitionBecomesAProjectWithAServicePerSectionARequestPerOperationAndAnEnvironment() throws Exception {
        // The context sets only the project id, so the environment comes from the base URLs the
        // definition publishes.
        TranslationResult<ApiTesterFormat> result = convertRwadef4IntoApiTesterFormat6(pets(), new Atf6ConversionContext().setProjectId(PROJECT_ID));

        assertEquals(Collections.emptyList(), result.getMessages());
        EntityTreeNode root = result.getResult().entities.get(0);
        Project project = (Project) root.entity;
        assertEquals("Pets 1.0", project.name);
        assertEquals("Pet store", project.description);
        assertEquals(PROJECT_ID, project.importedFrom);
        // The requests of unsorted resources come first, then a service per section.
        assertEquals(3, root.children.size());
        EntityTreeNode service = root.children.get(2);
        assertEquals("Animals", ((Service) service.entity).name);

        // GET: URI on the base URL variable with the path and its variables, security parameters
        // first, values from the default and a referenced example, Accept from the first response.
        HttpRequest get = request(service.children.get(0));
        assertEquals(GET_PET, get.id);
        assertEquals("GET /pets/{id}", get.name);
        assertEquals("GET", get.method.name);
        assertFalse(get.method.custom);
        assertFalse(get.method.requestBody);
        assertEquals("${\"BaseUrl\"}", get.uri.host);
        assertEquals("/pets/{id}", get.uri.path);
        assertEquals('&', get.uri.query.delimiter);
        assertEquals(Arrays.asList("-token=${\"ApikeyQueryToken\"}", "+limit=10"), query(get));
        assertTrue(get.uriEditor);
        // Accept joins the media types of the first response with ", ".
        assertEquals(Arrays.asList("+X-Key=${\"ApikeyHeaderX-Key\"}", "-X-Trace=abc", "+Accept=application/json, application/xml"),
                headers(get));
        assertNull(get.body);

        // PUT: a JSON body from the example of the referenced type, typed with the contract's media type.
        HttpRequest put = request(service.children.get(1));
        assertEquals("replacePet", put.name);
        assertEquals("Replaces a pet", put.description);
        assertTrue(put.method.requestBody);
        assertEquals(RequestBodyType.Text, put.body.bodyType);
        // The example is written as compact JSON with no spaces.
        assertEquals("{\"name\":\"Rex\",\"age\":3}", put.body.textBody);
        assertEquals(Arrays.asList("+X-Key=${\"ApikeyHeaderX-Key\"}", "+Content-Type=application/json"), headers(put));

        // POST under "securedBy: [null]": no security; a form with an item per property, only
        // required ones enabled, and no value for a file.
        HttpRequest form = request(root.children.get(0));
        assertEquals(UPLOAD_FORM, form.id);
        assertNull(form.uri.query);
        assertFalse(form.uriEditor);
        assertEquals(Arrays.asList("+Content-Type=multipart/form-data", "-Content-Type=application/x-www-form-urlencoded"), headers(form));
        assertEquals(RequestBodyType.Form, form.body.bodyType);
        assertEquals("multipart/form-data", form.body.formBody.encoding);
        List<String> items = form.body.formBody.items.stream()
                .map(i -> (i.enabled ? "+" : "-") + i.type + " " + i.name + "=" + i.value).collect(Collectors.toList());
        // A file item has no value, so its null value is printed as "null".
        assertEquals(Arrays.asList("+Text name=Rex", "-Text age=3", "-File photo=null"), items);

        // PATCH: a file body carries no content.
        HttpRequest file = request(root.children.get(1));
        assertEquals(RequestBodyType.File, file.body.bodyType);
        assertNull(file.body.textBody);

        // One environment per published base URL, with a private empty variable per security value.
        assertEquals(1, result.getResult().environments.size());
        Environment environment = result.getResult().environments.get(0);
        assertEquals("Pets 1.0", environment.name);
        assertEquals(PROJECT_ID, environment.importedFrom.projectId);
        // The variable names match the references in the requests, for example
        // ${"ApikeyHeaderX-Key"} in the GET header and ApikeyHeaderX-Key here; their values are
        // empty and private.
        assertEquals(Arrays.asList("BaseUrl=https://api.pets.test/v1", "private ApikeyQueryToken=", "private ApikeyHeaderX-Key="),
                variables(environment));
    }

    @Test
    void oneOperationBecomesTheRootRequestAndTheContextChoosesTheBaseUrl() throws Exception {
        Definition definition = pets();
        Atf6ConversionContext context = new Atf6ConversionContext().setProjectId(PROJECT_ID).setBaseUrlId(STAGING_BASE_URL);

        ApiTesterFormat single = convertOperationFromRwadef4IntoApiTesterFormat6(definition, UPLOAD_FORM, context).getResult();

        assertEquals(1, single.entities.size());
        HttpRequest request = request(single.entities.get(0));
        assertEquals(UPLOAD_FORM, request.id);
        assertEquals("POST /upload", request.name);
        // With one operation, the request itself is the root entity, with no project or service
        // above it.
        assertTrue(single.entities.get(0).children.isEmpty());
        // The chosen base URL, even unpublished, is the only environment.
        assertEquals(1, single.environments.size());
        assertEquals(STAGING_BASE_URL, single.environments.get(0).importedFrom.baseUrlId);
        assertEquals(Collections.singletonList("BaseUrl=http://staging.pets.test"), variables(single.environments.get(0)));

        // An unknown operation gives an empty root; a URL in the context stands for an unknown id.
        ApiTesterFormat none = convertOperationFromRwadef4IntoApiTesterFormat6(definition, UUID.randomUUID(),
                new Atf6ConversionContext().setBaseUrlId(UUID.randomUUID()).setDefaultBaseUrl("https://other.test")).getResult();
        // The root node is still there, with a null entity, rather than the call failing.
        assertNull(none.entities.get(0).entity);
        assertEquals(Collections.singletonList("BaseUrl=https://other.test"), variables(none.environments.get(0)));
    }

    @Test
    void anOpenApiDefinitionGivesARequestPerOperationInAndOutOfSections() throws Exception {
        ApiTesterFormat project = convertRwadef4IntoApiTesterFormat6(shop(), new Atf6ConversionContext()).getResult();

        // Because requests() follows tree order, this list also fixes the order in which the
        // converter lays out the requests.
        assertEquals(Arrays.asList("GET /owners", "POST /owners", "GET /owners/{ownerId}", "DELETE /owners/{ownerId}", "GET /orders"),
                requests(project.entities.get(0)).stream().map(r -> r.method.name + " " + r.uri.path).collect(Collectors.toList()));
    }

    @Test
    void requestsHaveDistinctIdsAndOneOperationExportsThatOperation() throws Exception {
        Definition shop = shop();
        List<HttpRequest> requests = requests(convertRwadef4IntoApiTesterFormat6(shop, new Atf6ConversionContext()).getResult().entities.get(0));
        // Five distinct ids for the five requests listed above.
        assertEquals(5, requests.stream().map(r -> r.id).distinct().count());

        // Index 3 is the DELETE request, by the order checked in the previous test.
        HttpRequest delete = requests.get(3);
        // The id taken from the whole-definition conversion finds the same operation again in a
        // second conversion of the same definition.
        HttpRequest single = request(convertOperationFromRwadef4IntoApiTesterFormat6(shop, delete.id, new Atf6ConversionContext()).getResult().entities.get(0));
        assertEquals(delete.id, single.id);
        assertEquals("DELETE /owners/{ownerId}", single.method.name + " " + single.uri.path);
    }

    @Test
    void severalSchemesGiveDisabledValuesAndComponentsAreResolved() {
        // Defines two custom security schemes on one resource, one with a header and one with a
        // query parameter, and an operation whose header and query parameter refer to components.
        Definition definition = read(String.join("\n",
                "specVersion: 4.1.0",
                "info: {name: Keys, version: \"2\"}",
                "contract:",
                "  baseUrls:",
                "    00000000-0000-4000-8000-000000000b01: {url: https://hidden.test, isPublished: false}",
                "  securitySchemes:",
                "    00000000-0000-4000-8000-000000000a01:",
                "      name: first",
                "      type: custom",
                "      describedBy: {headers: {00000000-0000-4000-8000-000000000a11: {name: X-One, type: STRING, required: true}}}",
                "    00000000-0000-4000-8000-000000000a02:",
                "      name: second",
                "      type: custom",
                "      describedBy: {queryParameters: {00000000-0000-4000-8000-000000000a12: {name: key, type: STRING, required: true}}}",
                "  unsortedElementOrder: [\"#/contract/resources/00000000-0000-4000-8000-000000000301\"]",
                "  resources:",
                "    00000000-0000-4000-8000-000000000301:",
                "      path: /keys",
                "      securedBy:",
                "        - scheme: \"#/contract/securitySchemes/00000000-0000-4000-8000-000000000a01\"",
                "        - scheme: \"#/contract/securitySchemes/00000000-0000-4000-8000-000000000a02\"",
                "      operations:",
                "        00000000-0000-4000-8000-000000000401:",
                "          method: DELETE",
                "          headers:",
                "            00000000-0000-4000-8000-000000000411: {type: \"#/components/headers/00000000-0000-4000-8000-000000000d02\"}",
                "          queryParameters:",
                "            00000000-0000-4000-8000-000000000421: {type: \"#/components/queryParameters/00000000-0000-4000-8000-000000000d01\"}",
                "components:",
                "  queryParameters:",
                "    00000000-0000-4000-8000-000000000d01: {name: force, componentName: Force, type: BOOLEAN, required: true, enum: [true]}",
                "  headers:",
                "    00000000-0000-4000-8000-000000000d02: {name: X-Reason, componentName: Reason, type: STRING, default: cleanup}",
                ""));

        ApiTesterFormat result = convertRwadef4IntoApiTesterFormat6(definition, new Atf6ConversionContext()).getResult();

        HttpRequest request = request(result.entities.get(0).children.get(0));
        // With two schemes on the resource, both security values are disabled. X-Reason takes its
        // component's default "cleanup" and is disabled since it isn't required; the name
        // "FirstHeaderX-One" comes from the scheme name "first", the location and the parameter
        // name.
        assertEquals(Arrays.asList("-X-One=${\"FirstHeaderX-One\"}", "-X-Reason=cleanup"), headers(request));
        // force is required, so it is enabled, with its single enum value true as the value.
        assertEquals(Arrays.asList("-key=${\"SecondQueryKey\"}", "+force=true"), query(request));
        // Without a published base URL the environment points at example.com.
        assertEquals(Arrays.asList("BaseUrl=https://example.com", "private SecondQueryKey=", "private FirstHeaderX-One="),
                variables(result.environments.get(0)));
    }

    @Test
    void aValueThatCannotBeWrittenIsLeftEmptyWithAWarning() throws Exception {
        Definition definition = pets();
        // Puts a plain Object into the first example of the components, the one the X-Trace header
        // draws its value from; it can't be written as text.
        definition.components.examples.values().iterator().next().value(new Object());

        TranslationResult<ApiTesterFormat> result = convertOperationFromRwadef4IntoApiTesterFormat6(definition, GET_PET,
                new Atf6ConversionContext());

        // X-Trace stays at index 1 after the security header, with an empty value in place of the
        // example.
        assertEquals("-X-Trace=", headers(request(result.getResult().entities.get(0))).get(1));
        List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
        // The failed value gives exactly one message, a warning, and the conversion still returns
        // a result.
        assertEquals(1, messages.size());
        assertEquals("ATF6_EXPORT_INVALID_DATATYPE_VALUE", messages.get(0).code);
        assertEquals(ValidationMessage.Type.warning, messages.get(0).type);
        assertEquals("The value of 'X-Trace' could not be written as text, so it was left empty.", messages.get(0).message);
    }
}
