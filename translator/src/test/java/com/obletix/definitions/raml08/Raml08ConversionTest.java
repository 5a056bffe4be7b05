/*
 * Tests conversion between RAML 0.8 and the Rwadef 2.0 model, in both directions. The first test
 * converts the API constant and checks each part of the resulting Definition. API uses every kind
 * of security scheme, base-URI and resource parameters, a form body and an inline schema. The
 * second test converts RWADEF2 into RAML, prints it and parses it again, then sends API through
 * both converters and back. Further tests cover paths that differ only in variable names, schema
 * properties with broken references or arrays without items, and security without a base URI.
 * Helpers find a resource or operation and build requirement maps to compare against.
 */
package com.obletix.definitions.raml08;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.Resource;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.translator.utils.raml08.SecureRaml08Utils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.raml.model.Action;
import org.raml.model.MimeType;
import org.raml.model.ParamType;
import org.raml.model.Raml;
import org.raml.model.SecurityReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Raml08ConversionTest {

    /**
     * A RAML 0.8 definition with two protocols and a base URI whose host is a parameter. It
     * declares seven security schemes of different types, and the API-level securedBy includes
     * null. /{petId} is nested under /pets, and the PUT body carries an inline JSON schema with a
     * title.
     */
    static final String API = "#%RAML 0.8\n"
            + "title: Pets\n"
            + "version: v1\n"
            + "baseUri: https://{host}/api\n"
            + "protocols: [HTTP, HTTPS]\n"
            + "baseUriParameters:\n"
            + "  host:\n"
            + "    description: The host\n"
            + "    example: pets.example.com\n"
            + "securitySchemes:\n"
            + "  - oauth:\n"
            + "      type: OAuth 2.0\n"
            + "      description: Tokens\n"
            + "      settings:\n"
            + "        authorizationUri: https://auth.example.com/authorize\n"
            + "        accessTokenUri: https://auth.example.com/token\n"
            + "        authorizationGrants: [code, credentials]\n"
            + "        scopes: [read, write]\n"
            + "  - legacy:\n"
            + "      type: OAuth 1.0\n"
            + "  - basic:\n"
            + "      type: Basic Authentication\n"
            + "  - digest:\n"
            + "      type: Digest Authentication\n"
            + "  - key:\n"
            + "      type: x-key\n"
            + "      describedBy:\n"
            + "        headers:\n"
            + "          X-Key:\n"
            + "  - token:\n"
            + "      type: x-token\n"
            + "      describedBy:\n"
            + "        queryParameters:\n"
            + "          token:\n"
            + "  - other:\n"
            + "      type: x-other\n"
            + "securedBy: [basic, null]\n"
            + "schemas:\n"
            + "  - pet: '{\"type\": \"object\", \"properties\": {\"name\": {\"type\": \"string\", \"required\": true}, \"age\": {\"type\": \"integer\"}}}'\n"
            + "/pets:\n"
            + "  securedBy: [key]\n"
            + "  get:\n"
            + "    securedBy: [oauth: {scopes: [read]}]\n"
            + "    queryParameters:\n"
            + "      limit:\n"
            + "        type: integer\n"
            + "        required: true\n"
            + "    headers:\n"
            + "      X-Trace:\n"
            + "        type: string\n"
            + "        enum: [a, b]\n"
            + "    responses:\n"
            + "      200:\n"
            + "        description: The pets\n"
            + "        headers:\n"
            + "          X-Total:\n"
            + "            type: integer\n"
            + "        body:\n"
            + "          application/json:\n"
            + "            schema: pet\n"
            + "            example: '{\"name\": \"Rex\"}'\n"
            + "  post:\n"
            + "    body:\n"
            + "      application/x-www-form-urlencoded:\n"
            + "        formParameters:\n"
            + "          name:\n"
            + "            type: string\n"
            + "            required: true\n"
            + "          age:\n"
            + "            type: number\n"
            + "            minimum: 0\n"
            + "    responses:\n"
            + "      201:\n"
            + "  /{petId}:\n"
            + "    uriParameters:\n"
            + "      petId:\n"
            + "        type: integer\n"
            + "    put:\n"
            + "      securedBy: [legacy, digest, token, other]\n"
            + "      body:\n"
            + "        application/json:\n"
            + "          schema: '{\"type\": \"object\", \"title\": \"Update\", \"properties\": {\"tags\": {\"type\": \"array\", \"items\": {\"type\": \"string\"}}}}'\n"
            + "          example: '{\"tags\": [\"x\"]}'\n"
            + "      responses:\n"
            + "        204:\n";

    /**
     * A Rwadef 2.0 definition with one https endpoint, an implicit OAuth 2.0 scheme and a query
     * API key. Item refers to itself through parent, and Picture is raw. One resource has a GET
     * returning an Item array under two security requirements, and a PUT taking a Picture.
     */
    static final String RWADEF2 = "version: v2\n"
            + "endpoints: [{protocol: https, domain: api.example.com, basePath: /v2}]\n"
            + "contract:\n"
            + "  name: Shop\n"
            + "  securitySchemes:\n"
            + "    implicit: {type: OAUTH2, grant: IMPLICIT, authorizationUrl: https://auth.example.com, scopes: {read: Read}}\n"
            + "    sign: {type: API_KEY, name: sig, placement: QUERY}\n"
            + "  representations:\n"
            + "    - name: Item\n"
            + "      properties:\n"
            + "        - {name: id, type: integer, minOccurs: 1}\n"
            + "        - {name: parent, type: \"#/representations/Item\"}\n"
            + "    - {name: Picture, raw: true}\n"
            + "  resources:\n"
            + "    - resourcePath: /items/{id}\n"
            + "      pathVariables: [{name: id, type: long, required: true}]\n"
            + "      operations:\n"
            + "        - method: GET\n"
            + "          produces: [application/json]\n"
            + "          securityRequirements: {implicit: {scopes: [read]}, sign: {}}\n"
            + "          responses:\n"
            + "            - {code: 200, outputPayLoad: {type: \"#/representations/Item\", array: true}}\n"
            + "        - method: PUT\n"
            + "          inputPayLoad: {type: \"#/representations/Picture\"}\n"
            + "          responses: [{code: 204}]\n";

    private static Raml read(String raml) {
        // Parses UTF-8 RAML text through SecureRaml08Utils without a file location, so the text
        // must not need includes.
        return SecureRaml08Utils.fromInputStream(new ByteArrayInputStream(raml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Resource resource(Contract contract, String path) {
        // Returns the first resource with exactly this path. orElseThrow fails the test if none
        // matches.
        return contract.resources.stream().filter(resource -> path.equals(resource.resourcePath)).findFirst().orElseThrow();
    }

    private static Operation operation(Resource resource, String method) {
        // Returns the first operation of the resource whose method equals the given name, for
        // example "GET", and fails the test if there is none.
        return resource.operations.stream().filter(operation -> method.equals(operation.method)).findFirst().orElseThrow();
    }

    /**
     * Takes names and requirements in alternating order, so ("key", SecurityRequirement.empty())
     * gives one entry. A null value is allowed, as the API-level "_NONE" entry needs. The argument
     * count must be even, because each name reads the element after it.
     */
    private static Map<String, SecurityRequirement> requirements(Object... namesAndScopes) {
        Map<String, SecurityRequirement> requirements = new LinkedHashMap<>();
        for (int i = 0; i < namesAndScopes.length; i += 2) {
            requirements.put((String) namesAndScopes[i], (SecurityRequirement) namesAndScopes[i + 1]);
        }
        return requirements;
    }

    private static Map<String, org.raml.model.SecurityScheme> schemes(Raml raml) {
        Map<String, org.raml.model.SecurityScheme> schemes = new LinkedHashMap<>();
        // RAML 0.8 returns security schemes as a list of maps. Merging them into one LinkedHashMap
        // keeps the declaration order and lets a test look a scheme up by name.
        raml.getSecuritySchemes().forEach(schemes::putAll);
        return schemes;
    }

    private static List<String> names(List<SecurityReference> securedBy) {
        // Maps each securedBy reference to its name, in order. The null entry of a RAML securedBy
        // comes out as a null name.
        return securedBy.stream().map(SecurityReference::getName).collect(Collectors.toList());
    }

    @Test
    void raml08IsConvertedIntoRwadef20() {
        // The text is parsed first and then converted. The result bundles the Definition with any
        // messages the conversion produced.
        TranslationResult<Definition> result = Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(read(API));
        // An empty message list means every part of API converted without warnings.
        assertEquals(Collections.emptyList(), result.getMessages());
        Definition definition = result.getResult();
        assertEquals("v1", definition.version);
        // One endpoint per declared protocol, in the order HTTP, HTTPS, and each keeps the {host}
        // template from the base URI.
        assertEquals(Arrays.asList("http://{host}/api", "https://{host}/api"), definition.endpoints.stream()
                .map(endpoint -> endpoint.computeUrl()).collect(Collectors.toList()));
        // The first challenge scheme declared (OAuth 2.0 with grants) is the authentication protocol.
        assertEquals("HTTP_OAUTH", definition.endpoints.get(0).authenticationProtocol);
        Contract contract = definition.contract;
        assertEquals("Pets", contract.name);

        // Security schemes of each type, one OAuth 2.0 scheme per grant
        Map<String, SecurityScheme> schemes = contract.securitySchemes;
        // The OAuth 2.0 scheme with grants code and credentials yields two schemes. oauth takes
        // the first grant and oauth_1 the second, inserted right after it and before the schemes
        // declared later.
        assertEquals(Arrays.asList("oauth", "oauth_1", "legacy", "basic", "digest", "key", "token", "other"),
                Arrays.asList(schemes.keySet().toArray()));
        // The grant code becomes AUTHORIZATION_CODE. The authorization and token URIs and the
        // description are carried onto that scheme.
        assertEquals(SecurityScheme.OAuth2Grant.AUTHORIZATION_CODE, schemes.get("oauth").grant);
        assertEquals("https://auth.example.com/authorize", schemes.get("oauth").authorizationUrl);
        assertEquals("https://auth.example.com/token", schemes.get("oauth").tokenUrl);
        assertEquals("Tokens", schemes.get("oauth").description);
        // The second grant, credentials, becomes CLIENT_CREDENTIALS, and this scheme gets both
        // declared scopes in order.
        assertEquals(SecurityScheme.OAuth2Grant.CLIENT_CREDENTIALS, schemes.get("oauth_1").grant);
        assertEquals(Arrays.asList("read", "write"), Arrays.asList(schemes.get("oauth_1").scopes.keySet().toArray()));
        assertEquals(SecurityScheme.SchemeType.OAUTH1, schemes.get("legacy").type);
        assertEquals(SecurityScheme.SchemeType.BASIC, schemes.get("basic").type);
        assertEquals(SecurityScheme.SchemeType.DIGEST, schemes.get("digest").type);
        // An x- scheme whose describedBy lists a header becomes an API key placed like one built
        // by headerApiKey and named after the header. token, which lists a query parameter,
        // becomes a query key instead.
        assertEquals(SecurityScheme.headerApiKey("X-Key", null).placement, schemes.get("key").placement);
        assertEquals("X-Key", schemes.get("key").name);
        assertEquals(SecurityScheme.ApiKeyPlacement.QUERY, schemes.get("token").placement);
        assertEquals("token", schemes.get("token").name);
        // other is described by nothing and stays a CUSTOM scheme.
        assertEquals(SecurityScheme.SchemeType.CUSTOM, schemes.get("other").type);

        // Their use: API, resources (inherited by nested ones), operations (each grant, with scopes)
        assertEquals(requirements("basic", SecurityRequirement.empty(), "_NONE", null), contract.securityRequirements);
        // In the check above, basic with no scopes maps to an empty requirement, and the null in
        // the API's securedBy becomes the "_NONE" key with no requirement.
        Resource pets = resource(contract, "/pets");
        Resource pet = resource(contract, "/pets/{petId}");
        assertEquals(requirements("key", SecurityRequirement.empty()), pets.securityRequirements);
        // /pets/{petId} declares no securedBy of its own and gets key from its parent /pets.
        assertEquals(requirements("key", SecurityRequirement.empty()), pet.securityRequirements);
        SecurityRequirement read = SecurityRequirement.forOAuth2(new LinkedHashSet<>(Arrays.asList("read")));
        Operation list = operation(pets, "GET");
        // The scope read named in the operation's securedBy applies to both schemes made from
        // oauth, one per grant.
        assertEquals(requirements("oauth", read, "oauth_1", read), list.securityRequirements);
        Operation update = operation(pet, "PUT");
        // The PUT keeps its four schemes in the order listed in its securedBy.
        assertEquals(Arrays.asList("legacy", "digest", "token", "other"),
                Arrays.asList(update.securityRequirements.keySet().toArray()));

        // URI parameters: the base URI ones on every resource, then the resource's own
        assertEquals(Arrays.asList("host", "petId"), pet.pathVariables.stream().map(variable -> variable.name)
                .collect(Collectors.toList()));
        // host comes first, from the base URI parameters, and carries its example. The resource's
        // own petId follows.
        assertEquals("pets.example.com", pet.pathVariables.get(0).example);
        // The RAML type integer maps to long.
        assertEquals("long", pet.pathVariables.get(1).type);

        // Query parameters and headers
        assertEquals("limit", list.queryParameters.get(0).name);
        assertEquals("long", list.queryParameters.get(0).type);
        // required: true on the RAML query parameter carries over.
        assertTrue(list.queryParameters.get(0).required);
        assertEquals("X-Trace", list.headers.get(0).name);
        // The header's enum becomes its enumeration, in the same order.
        assertEquals(Arrays.asList("a", "b"), list.headers.get(0).enumeration);

        // Responses with a declared schema, an example and headers
        assertEquals(Arrays.asList("application/json"), list.produces);
        assertEquals(200, list.responses.get(0).code);
        assertEquals("The pets", list.responses.get(0).description);
        // The named schema pet becomes a reference to the representation of the same name.
        assertEquals("#/representations/pet", list.responses.get(0).outputPayLoad.type);
        // Examples are keyed by media type and kept as the raw text from RAML.
        assertEquals("{\"name\": \"Rex\"}", list.responses.get(0).examples.get("application/json"));
        assertEquals("X-Total", list.responses.get(0).headers.get(0).name);
        assertEquals("pet", contract.representations.get(0).name);
        assertEquals(Arrays.asList("name", "age"), contract.representations.get(0).properties.stream()
                .map(property -> property.name).collect(Collectors.toList()));
        // A JSON schema property with required: true gets minOccurs 1.
        assertEquals(Integer.valueOf(1), contract.representations.get(0).properties.get(0).minOccurs);
        // The second property, age, is an integer in the JSON schema and also becomes long.
        assertEquals("long", contract.representations.get(0).properties.get(1).type);

        // Form parameters
        Operation create = operation(pets, "POST");
        // A form-urlencoded body becomes a payload of type form, and its form parameters keep
        // their declared order.
        assertEquals("form", create.inputPayLoad.type);
        assertEquals(Arrays.asList("application/x-www-form-urlencoded"), create.consumes);
        assertEquals("name", create.inputPayLoad.formParameters.get(0).name);
        assertTrue(create.inputPayLoad.formParameters.get(0).required);
        // The RAML type number maps to double.
        assertEquals("double", create.inputPayLoad.formParameters.get(1).type);
        assertEquals(201, create.responses.get(0).code);

        // An inline body schema becomes a representation named after its title
        assertEquals("#/representations/Update", update.inputPayLoad.type);
        // The PUT body's example is stored on the operation, keyed by its media type.
        assertEquals("{\"tags\": [\"x\"]}", update.examples.get("application/json"));
        // An array property gets maxOccurs -1 and takes its item type, string, as its own type.
        assertEquals(Integer.valueOf(-1), contract.getRepresentation("Update").properties.get(0).maxOccurs);
        assertEquals("string", contract.getRepresentation("Update").properties.get(0).type);
    }

    @Test
    void rwadef20IsConvertedIntoRaml08() {
        // The Rwadef text is parsed with the model's own mapper before conversion.
        Definition definition = Rwadef20Mapper.RWADEF20_MAPPER.fromString(RWADEF2).getResult();
        TranslationResult<Raml> result = Rwadef20ToRaml08Converter.convertRwadef20IntoRaml08(definition);
        assertEquals(Collections.emptyList(), result.getMessages());
        // Printed and read again, the RAML is valid and keeps what was converted.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printing and parsing again checks that the converted model can be written as RAML that
        // reads back, not only that its fields are set.
        SecureRaml08Utils.print(result.getResult(), printed);
        Raml raml = read(printed.toString(StandardCharsets.UTF_8));

        assertEquals("Shop", raml.getTitle());
        assertEquals("v2", raml.getVersion());
        // The base URI joins the endpoint's protocol, domain and base path.
        assertEquals("https://api.example.com/v2", raml.getBaseUri());
        assertEquals(Arrays.asList("Item", "Picture"), Arrays.asList(raml.getConsolidatedSchemas().keySet().toArray()));
        // Item's parent refers to Item itself. In RAML that reference is rewritten to point into
        // the schemas section.
        assertTrue(raml.getConsolidatedSchemas().get("Item").contains("\"$ref\":\"#/schemas/Item\""));

        org.raml.model.SecurityScheme implicit = schemes(raml).get("implicit");
        assertEquals("OAuth 2.0", implicit.getType());
        // The IMPLICIT grant is written as the RAML grant token, with the authorization URL and
        // the scope names carried over.
        assertEquals(Arrays.asList("token"), implicit.getSettings().getAuthorizationGrants());
        assertEquals("https://auth.example.com", implicit.getSettings().getAuthorizationUri());
        assertEquals(Arrays.asList("read"), implicit.getSettings().getScopes());
        org.raml.model.SecurityScheme sign = schemes(raml).get("sign");
        // The API key scheme sign becomes an x- type built from its name. Because its placement is
        // QUERY, its key name sig appears as a query parameter.
        assertEquals("x-sign", sign.getType());
        assertEquals(Arrays.asList("sig"), Arrays.asList(sign.getDescribedBy().getQueryParameters().keySet().toArray()));

        org.raml.model.Resource item = raml.getResource("/items/{id}");
        // A long path variable becomes a RAML integer.
        assertEquals(ParamType.INTEGER, item.getUriParameters().get("id").getType());
        Action get = item.getAction("GET");
        // The references follow the order of the operation's securityRequirements.
        assertEquals(Arrays.asList("implicit", "sign"), names(get.getSecuredBy()));
        // The implicit scheme's scopes are passed in the reference's scopes parameter.
        assertEquals(Arrays.asList("read"), get.getSecuredBy().get(0).getParameters().get("scopes"));
        MimeType items = get.getResponses().get("200").getBody().get("application/json");
        // The response refers to the Item schema by name, while the generated example below is a
        // list.
        assertEquals("Item", items.getSchema());
        // Without an example, one is made from the representation, as a list for an array payload.
        assertEquals("[ {\n  \"id\" : 0,\n  \"parent\" : { }\n} ]\n", items.getExample());
        // A raw representation is sent as a file of a multipart form.
        MimeType picture = item.getAction("PUT").getBody().get("multipart/form-data");
        // The single form parameter is file, of type FILE, and the body has no schema.
        assertEquals(ParamType.FILE, picture.getFormParameters().get("file").get(0).getType());
        assertNull(picture.getSchema());

        // The RAML 0.8 of the first test comes back with its security schemes and their use.
        Raml back = Rwadef20ToRaml08Converter.convertRwadef20IntoRaml08(
                Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(read(API)).getResult()).getResult();
        // The scheme order, including the split oauth_1, survives the trip to Rwadef and back.
        assertEquals(Arrays.asList("oauth", "oauth_1", "legacy", "basic", "digest", "key", "token", "other"),
                Arrays.asList(schemes(back).keySet().toArray()));
        // key returns as an x- type built from the scheme name.
        assertEquals("x-key", schemes(back).get("key").getType());
        // The "_NONE" entry comes back as null in the API's securedBy.
        assertEquals(Arrays.asList("basic", null), names(back.getSecuredBy()));
        assertEquals(Arrays.asList("key"), names(back.getResource("/pets").getSecuredBy()));
        assertEquals("limit", back.getResource("/pets").getAction("GET").getQueryParameters().keySet().iterator().next());
        // Query and form parameters come back under their original names.
        assertEquals("name", back.getResource("/pets").getAction("POST").getBody()
                .get("application/x-www-form-urlencoded").getFormParameters().keySet().iterator().next());
    }

    @Test
    void pathsThatDifferOnlyInPathVariableNamesAreReportedAndLeftOut() {
        // The two paths have the form /pets/{x} and differ only in the variable's name.
        String raml = "#%RAML 0.8\n"
                + "title: Pets\n"
                + "/pets/{id}:\n"
                + "  get:\n"
                + "/pets/{name}:\n"
                + "  delete:\n";
        TranslationResult<Definition> result = Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(read(raml));
        // Only the first path is kept, so the DELETE declared on the second is left out with it.
        assertEquals(Arrays.asList("/pets/{id}"), result.getResult().contract.resources.stream()
                .map(resource -> resource.resourcePath).collect(Collectors.toList()));
        // Messages are put into English before their code, type and text are compared.
        List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
        assertEquals(1, messages.size(), messages.toString());
        assertEquals("RAML08_PATH_DUPLICATES_IGNORED", messages.get(0).code);
        assertEquals(ValidationMessage.Type.warning, messages.get(0).type);
        assertEquals("The path '/pets/{id}' is the same as '/pets/{name}' apart from the names of its path variables,"
                + " so those were left out.", messages.get(0).message);
    }

    @Test
    void schemaPropertiesKeepTheirSiblingsAndItemRulesAndArraysMayLackItems() {
        // Schema pet has three properties. bad refers to another file, tags is an array without
        // items, and lines is an array of objects whose items require id. The /tags PUT body is an
        // array with no items.
        String raml = "#%RAML 0.8\n"
                + "title: Pets\n"
                + "schemas:\n"
                + "  - pet: '{\"type\": \"object\", \"properties\": {\"bad\": {\"$ref\": \"other.json\"}, \"tags\": {\"type\": \"array\"},"
                + " \"lines\": {\"type\": \"array\", \"items\": {\"type\": \"object\", \"required\": [\"id\"], \"properties\": {\"id\": {\"type\": \"string\"}}}}}}'\n"
                + "/tags:\n"
                + "  put:\n"
                + "    body:\n"
                + "      application/json:\n"
                + "        schema: '{\"type\": \"array\"}'\n";
        // Only the result is taken here. This test checks what was kept, not the messages.
        Definition definition = Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(read(raml)).getResult();

        // The property with a broken reference is left out, not those after it.
        List<Property> properties = definition.contract.getRepresentation("pet").getProperties();
        // bad is left out, yet tags and lines after it are kept. tags, lacking items, gets type
        // object, and lines gets composite from its object items.
        assertEquals(Arrays.asList("tags object", "lines composite"), properties.stream()
                .map(property -> property.getName() + " " + property.getType()).collect(Collectors.toList()));
        // The required list inside the items marks the nested id property as required.
        assertTrue(properties.get(1).getProperties().get(0).isRequired());
        // A top-level array body without items still becomes an array payload.
        assertTrue(operation(resource(definition.contract, "/tags"), "PUT").inputPayLoad.isArray());
    }

    @Test
    void securitySchemesAreConvertedWithoutABaseUri() {
        String raml = "#%RAML 0.8\n"
                + "title: Pets\n"
                + "securitySchemes:\n"
                + "  - basic:\n"
                + "      type: Basic Authentication\n"
                + "securedBy: [basic]\n"
                + "/pets:\n"
                + "  get:\n";
        // Without a baseUri the converter makes no endpoints.
        Definition definition = Raml08ToRwadef20Converter.convertRaml08IntoRwadef20(read(raml)).getResult();
        assertTrue(definition.endpoints.isEmpty());
        assertEquals(SecurityScheme.SchemeType.BASIC, definition.contract.securitySchemes.get("basic").type);
        // Security schemes and the API-level securedBy still convert with no endpoint present.
        assertEquals(requirements("basic", SecurityRequirement.empty()), definition.contract.securityRequirements);
    }
}
