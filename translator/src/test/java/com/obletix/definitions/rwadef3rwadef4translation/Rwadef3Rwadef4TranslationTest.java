/*
 * Tests conversion between RWADEF 3.0 and RWADEF 4 in both directions. A RWADEF 3 petstore is
 * converted to RWADEF 4 and checked element by element. A full RWADEF 4 fixture is converted back,
 * and a round trip compares printed contracts part by part. Then one small inline RWADEF 4
 * definition is built per warning of the way back. Inline definitions are HEAD plus YAML keyed by
 * UUIDs made from ID and two digits, and rwadef4 requires them to read without messages.
 * References in the converted model are resolved to objects, so tests can check identity with
 * assertSame.
 */
package com.obletix.definitions.rwadef3rwadef4translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.NumberFormat;
import com.obletix.definitions.rwadef4.validation.RwaDef4Validator;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef30.deserializer.Rwadef30Mapper.RWADEF30_MAPPER;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef30ToRwadef4Converter.convertRwadef30IntoRwadef4;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30Converter.convertRwadef4IntoRwadef30;
import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class Rwadef3Rwadef4TranslationTest {

    /**
     * Has 34 characters. Appending two digits, as in ID + "01", gives a full 36-character UUID
     * used as an element key.
     */
    private static final String ID = "00000000-0000-4000-8000-0000000000";
    /**
     * Prepended to every inline definition, so the snippets only need to supply the contract and
     * components.
     */
    private static final String HEAD = "specVersion: 4.1.0\ninfo: {name: T, version: \"1\"}\n";

    /**
     * Reads the fixture again on each call. The round-trip test therefore gets two separate
     * definitions, one to convert and one to compare against.
     */
    private static com.obletix.definitions.rwadef30.model.Definition petstore() throws Exception {
        return RWADEF30_MAPPER.fromPath(Paths.get(Rwadef3Rwadef4TranslationTest.class.getResource("/rwadef30/petstore.yaml").toURI())).getResult();
    }

    /** The codes of the messages, each with the text it is given in English. */
    private static List<String> codes(TranslationResult<?> result) {
        // Every message must have an English text, otherwise the peek fails the test. The
        // INTERNAL_4_TO_3_ prefix is removed, so INTERNAL_4_TO_3_REFERENCE_COMPONENT compares as
        // REFERENCE_COMPONENT. INTERNAL_4_INVALID_BROKEN_REFERENCE lacks that prefix and stays as
        // it is.
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .peek(message -> assertNotNull(message.message, message.code))
                .map(message -> message.code.replace("INTERNAL_4_TO_3_", ""))
                .collect(Collectors.toList());
    }

    /** The contract as RWADEF 3 prints it. */
    private static JsonNode contract(com.obletix.definitions.rwadef30.model.Definition definition) throws Exception {
        // Printing and reparsing as a generic tree lets contract parts be compared structurally,
        // independent of the model classes.
        return new ObjectMapper(new YAMLFactory()).readTree(RWADEF30_MAPPER.print(definition, MediaType.YAML)).get("contract");
    }

    /**
     * Returns the first element with that name. It fails with NoSuchElementException when none
     * matches.
     */
    private static <T> T byName(Collection<T> elements, String name) {
        return elements.stream().filter(element -> name.equals(nameOf(element))).findFirst().orElseThrow();
    }

    /**
     * Chooses the naming property by element kind, for example the path for a resource or the
     * status for a response. Any other element is cast to DataType, so an unsupported kind throws
     * ClassCastException.
     */
    private static String nameOf(Object element) {
        return element instanceof Resource ? ((Resource) element).path
                : element instanceof Operation ? ((Operation) element).method.name()
                : element instanceof Response ? ((Response) element).status
                : element instanceof Text ? ((Text) element).title
                : element instanceof Section ? ((Section) element).name
                : element instanceof SecurityScheme ? ((SecurityScheme) element).name
                : element instanceof Scope ? ((Scope) element).name
                : ((DataType<?>) element).name;
    }

    private static Object target(Definition definition, String reference) {
        // Resolves the reference against this definition and returns the object it leads to. It
        // throws when the reference leads nowhere.
        return Rwadef4JsonReferences.resolve(definition, JsonReference.parse(reference)).orElseThrow();
    }

    private static Definition rwadef4(String yaml) {
        // Fails the test if reading the snippet reports any message, so each warning test starts
        // from a valid definition.
        TranslationResult<Definition> read = RWADEF4_MAPPER.fromString(HEAD + yaml);
        assertEquals(List.of(), codes(read));
        return read.getResult();
    }

    @Test
    void convertsRwadef3IntoRwadef4() throws Exception {
        // The whole petstore converts without a single message.
        TranslationResult<Definition> converted = convertRwadef30IntoRwadef4(petstore());
        assertEquals(List.of(), codes(converted));
        Definition definition = converted.getResult();

        assertEquals("Pet store", definition.info.name);
        assertEquals("MIT", definition.info.license.name);
        assertEquals("shop@example.com", definition.info.contact.email);
        assertEquals(2, definition.contract.baseUrls.size());

        // Data types of every kind, the reference between them and the example.
        DataType<?> category = byName(definition.contract.types.values(), "Category");
        ObjectDataType pet = (ObjectDataType) byName(definition.contract.types.values(), "Pet");
        assertEquals("Pet", pet.componentName);
        // Properties keep their order. The category property is a reference built from
        // "#/contract/types/" and Category's technical path fragment, while the rest are primitive
        // type names.
        assertEquals(List.of("STRING", "#/contract/types/" + category.getTechnicalPathFragment(), "NUMBER", "BOOLEAN", "DATE", "DATETIME", "TIME", "FILE", "ARRAY"),
                pet.properties.values().stream().map(property -> property.type).collect(Collectors.toList()));
        assertEquals("STRING", ((ArrayDataType) byName(pet.properties.values(), "tags")).items.type);
        // The petstore's first example value is converted into a map of plain values.
        assertEquals(Map.of("name", "Rex", "category", "dog"), ((com.obletix.definitions.rwadef4.examples.Example) pet.examples.values().iterator().next()).value);

        // Sections, texts and the element orders point at the converted elements.
        Section section = byName(definition.contract.sections.values(), "Pets");
        Text text = byName(definition.contract.texts.values(), "Introduction");
        Resource resource = byName(definition.contract.resources.values(), "/pets/{petId}");
        // The section's element order resolves to the very objects created, in the order text,
        // resource, pet.
        assertEquals(List.of(text, resource, pet), section.elementOrder.stream().map(reference -> target(definition, reference)).collect(Collectors.toList()));
        // Category is the first entry of the unsorted element order, which resolves to the same
        // instance.
        assertSame(category, target(definition, definition.contract.unsortedElementOrder.get(0)));
        assertSame(section, target(definition, text.section));
        assertSame(section, target(definition, pet.section));

        // Resource, path variable, operations with their parameters, headers, bodies and responses.
        assertEquals(NumberFormat.INT64, ((com.obletix.definitions.rwadef4.types.IntegerDataType) byName(resource.pathVariables.values(), "petId")).format);
        Operation get = byName(resource.operations.values(), "GET");
        assertEquals("getPet", get.operationId);
        assertEquals(true, byName(get.headers.values(), "X-Trace").required);
        assertEquals("ARRAY", byName(get.queryParameters.values(), "fields").type);
        // Responses are cast to Response so byName can match on their status.
        Response ok = byName(get.responses.values().stream().map(Response.class::cast).collect(Collectors.toList()), "200");
        assertEquals("INTEGER", byName(ok.headers.values(), "X-Rate").type);
        DataType<?> okBody = ok.bodies.values().iterator().next();
        // The 200 body is a reference whose resolved target is the same Pet instance.
        assertSame(pet, ReferenceResolver.resolveRwadef4Reference(definition, (ReferenceDataType) okBody).orElseThrow().target);
        assertEquals(List.of("application/json"), okBody.mediaTypes);
        // Among PUT's bodies, the first that is a FileDataType is the upload. It keeps its file
        // type and its 1000-byte limit.
        FileDataType upload = (FileDataType) byName(resource.operations.values(), "PUT").bodies.values().stream()
                .filter(FileDataType.class::isInstance).findFirst().orElseThrow();
        assertEquals(List.of("image/png"), upload.fileTypes);
        assertEquals(1000L, upload.maxLength);

        // Security schemes and where they are used.
        SecurityScheme basic = byName(definition.contract.securitySchemes.values(), "basicAuth");
        SecurityScheme oauth = byName(definition.contract.securitySchemes.values(), "oauth");
        // The basic scheme is described by an Authorization header.
        assertEquals("Authorization", basic.describedBy.headers.values().iterator().next().name);
        // The contract-level requirement uses basicAuth, while the resource is secured by oauth
        // with its read scope. All three are resolved to the same scheme and scope objects.
        assertSame(basic, target(definition, definition.contract.securedBy.get(0).scheme));
        assertSame(oauth, target(definition, resource.securedBy.get(0).scheme));
        assertSame(byName(oauth.settings.scopes.values(), "read"), target(definition, resource.securedBy.get(0).scopes.get(0)));

        // The result is valid as it is and is printed and read back unchanged.
        assertEquals(List.of(), codes(RwaDef4Validator.validateAndAdapt(definition)));
        String printed = RWADEF4_MAPPER.print(definition, MediaType.YAML);
        TranslationResult<Definition> readBack = RWADEF4_MAPPER.fromString(printed);
        assertEquals(List.of(), codes(readBack));
        // Printing, reading and printing again gives identical text, so the converted model
        // survives the format unchanged.
        assertEquals(printed, RWADEF4_MAPPER.print(readBack.getResult(), MediaType.YAML));
    }

    @Test
    void convertsRwadef4IntoRwadef3() throws Exception {
        Definition full = RWADEF4_MAPPER.fromPath(Paths.get(getClass().getResource("/rwadef4/full.yaml").toURI())).getResult();
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(full);
        // The warnings for what RWADEF 3 cannot hold: a read-only property (seen in Pet and again
        // in Cat, which takes Pet's properties), the combining types and the components.
        assertEquals(List.of("IGNORED_TYPE_RESTRICTION", "IGNORED_TYPE_RESTRICTION", "UNSUPPORTED_COMBINING_DATA_TYPE", "UNSUPPORTED_COMBINING_DATA_TYPE",
                "UNSUPPORTED_COMBINING_DATA_TYPE", "REFERENCE_COMPONENT", "REFERENCE_COMPONENT", "IGNORED_COMPONENTS"), codes(converted));
        com.obletix.definitions.rwadef30.model.Definition definition = converted.getResult();
        com.obletix.definitions.rwadef30.model.Contract contract = definition.contract;

        assertEquals("Team", definition.info.contact.name);
        // Base URLs become endpoints, keyed by their URL.
        assertEquals(List.of("https://api.example.com"), List.copyOf(contract.endpoints.keySet()));
        // Element orders use RWADEF 3 references, such as #/types/Pet in place of a UUID path.
        assertEquals(List.of("#/types/Pet"), contract.sections.get("Animals").elementOrder);
        assertEquals("Animals", contract.texts.get("Intro").section);

        com.obletix.definitions.rwadef30.model.types.ObjectDataType pet = (com.obletix.definitions.rwadef30.model.types.ObjectDataType) contract.types.get("Pet");
        assertEquals("Animals", pet.section);
        // RWADEF 4 type names become RWADEF 3's lower-case names, in the same property order.
        assertEquals(List.of("integer", "string", "number", "boolean", "date", "datetime", "time", "file", "array"),
                pet.properties.values().stream().map(property -> property.type).collect(Collectors.toList()));
        // The example given by reference to a component is copied in.
        assertEquals(List.of(Map.of("id", 1, "name", "rex"), Map.of("id", 2)), pet.examples.stream().map(example -> example.value).collect(Collectors.toList()));
        // It takes the reference's name, and the component keeps its own.
        assertEquals(List.of("rex", "rexToo"), pet.examples.stream().map(example -> example.name).collect(Collectors.toList()));
        assertEquals("shared", full.components.examples.values().iterator().next().name);
        // allOf becomes an object holding Pet's properties and its own.
        assertEquals(10, ((com.obletix.definitions.rwadef30.model.types.ObjectDataType) contract.types.get("Cat")).properties.size());
        // AnyPet cannot be held as a combining type and is written as an object.
        assertEquals("object", contract.types.get("AnyPet").type);

        com.obletix.definitions.rwadef30.model.Operation get = contract.resources.get("/pets/{id}").operations.get(Method.get);
        // Resources are keyed by path and operations by Method. Responses are keyed by integer
        // status, as in get.responses.get(200).
        assertEquals("integer", contract.resources.get("/pets/{id}").pathVariables.get("id").type);
        assertEquals("string", get.headers.get("X-Trace").type);
        assertEquals("boolean", get.queryParameters.get("verbose").type);
        assertEquals("#/types/Pet", get.responses.get(200).bodies.get(0).type);
        assertEquals("Not found", get.responses.get(404).description);

        // Scopes become a map from scope name to its description.
        assertEquals(Map.of("read", "Read pets"), contract.securitySchemes.get("oauth").settings.scopes);
        // The requirement is printed in long form: a wrapper keyed by the scheme name, holding the
        // scope names.
        SecuredByObjectWrapper securedBy = (SecuredByObjectWrapper) contract.securedBy.get(0);
        assertEquals("oauth", securedBy.getKey());
        assertEquals(List.of("read"), ((SecuredByObjectContent) securedBy.getValue()).scopes);

        // The result prints and reads back as RWADEF 3 (where reading completes the element orders).
        JsonNode printed = contract(definition);
        // Only the six listed parts are compared, so sections and unsortedElementOrder are left
        // out.
        JsonNode readBack = contract(RWADEF30_MAPPER.fromString(RWADEF30_MAPPER.print(definition, MediaType.YAML)).getResult());
        for (String part : List.of("endpoints", "resources", "types", "securitySchemes", "securedBy", "texts")) {
            assertEquals(printed.get(part), readBack.get(part), part);
        }
    }

    @Test
    void keepsADefinitionThroughRwadef4AndBack() throws Exception {
        JsonNode before = contract(petstore());
        // Converts to RWADEF 4 and back without a message in either step.
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> back = convertRwadef4IntoRwadef30(convertRwadef30IntoRwadef4(petstore()).getResult());
        assertEquals(List.of(), codes(back));
        JsonNode after = contract(back.getResult());

        // These five parts must be equal before and after. securedBy and texts change form on the
        // way back and are checked separately below.
        for (String part : List.of("endpoints", "resources", "types", "securitySchemes", "unsortedElementOrder")) {
            assertEquals(before.get(part), after.get(part), part);
        }
        // The contract is still secured by the same scheme (in the long form) and texts are known
        // by their title.
        assertEquals("basicAuth", after.get("securedBy").get(0).fieldNames().next());
        assertEquals("Welcome", after.get("texts").get("Introduction").get("content").asText());
    }

    // One test for each warning of the way back.

    @Test
    void warnsOfSchemeTypesRwadef3CannotHold() {
        // A bearer scheme has no RWADEF 3 type. Both the scheme and the requirement that uses it
        // are dropped.
        Definition definition = rwadef4("contract:\n  securitySchemes:\n    " + ID + "01: {name: jwt, type: bearer}\n"
                + "  securedBy: [{scheme: \"#/contract/securitySchemes/" + ID + "01\"}]\n");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("UNSUPPORTED_SECURITY_SCHEME_TYPE"), codes(converted));
        assertEquals(Map.of(), converted.getResult().contract.securitySchemes);
        assertEquals(List.of(), converted.getResult().contract.securedBy);
    }

    /**
     * A resource /a with one GET operation. Other snippets append fields indented at the
     * operation's level.
     */
    private static final String OPERATION = "contract:\n  resources:\n    " + ID + "01:\n      path: /a\n      operations:\n        " + ID + "02:\n          method: GET\n";

    @Test
    void warnsOfResponseRangesAndDefaultResponses() {
        // A range and a default response each give a warning and are left out. Only 201 remains,
        // as an integer key.
        Definition definition = rwadef4(OPERATION + "          responses:\n"
                + "            " + ID + "03: {status: 2XX}\n            " + ID + "04: {status: default}\n            " + ID + "05: {status: \"201\"}\n");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("RANGE_STATUS_UNSUPPORTED", "DEFAULT_STATUS_UNSUPPORTED"), codes(converted));
        assertEquals(List.of(201), List.copyOf(converted.getResult().contract.resources.get("/a").operations.get(Method.get).responses.keySet()));
    }

    @Test
    void warnsOfRestrictions() {
        // The WRITE_ONLY restriction cannot be held and is dropped with one warning.
        Definition definition = rwadef4("contract:\n  types:\n    " + ID + "01: {name: A, componentName: A, type: STRING, restrictions: WRITE_ONLY}\n");
        assertEquals(List.of("IGNORED_TYPE_RESTRICTION"), codes(convertRwadef4IntoRwadef30(definition)));
    }

    /**
     * Object type A with a single string property id, used as the target of combining types.
     */
    private static final String OBJECT_A = "contract:\n  types:\n    " + ID + "01: {name: A, componentName: A, type: OBJECT, properties: {" + ID + "11: {name: id, type: STRING}}}\n";

    @Test
    void warnsOfAnyOfAndOneOf() {
        // anyOf and oneOf each give one warning. The text names the type in lower case, and C
        // becomes an object with no properties.
        Definition definition = rwadef4(OBJECT_A
                + "    " + ID + "02: {name: B, componentName: B, type: ANYOF, anyOf: [\"#/contract/types/" + ID + "01\"]}\n"
                + "    " + ID + "03: {name: C, componentName: C, type: ONEOF, oneOf: [\"#/contract/types/" + ID + "01\"]}\n");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("UNSUPPORTED_COMBINING_DATA_TYPE", "UNSUPPORTED_COMBINING_DATA_TYPE"), codes(converted));
        assertEquals("RWADEF 3 has no anyof type, so it was changed to an object.", converted.internationalize(Locale.ENGLISH).getMessages().get(0).message);
        assertEquals(Map.of(), ((com.obletix.definitions.rwadef30.model.types.ObjectDataType) converted.getResult().contract.types.get("C")).properties);
    }

    @Test
    void warnsOfAllOfPropertiesOverridden() {
        // B's own id property clashes with A's. Two warnings are given, the override first and
        // then the combining type.
        Definition definition = rwadef4(OBJECT_A
                + "    " + ID + "02: {name: B, componentName: B, type: ALLOF, allOf: [\"#/contract/types/" + ID + "01\"], properties: {" + ID + "12: {name: id, type: INTEGER}}}\n");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("ALL_OF_PROPERTY_OVERRIDDEN", "UNSUPPORTED_COMBINING_DATA_TYPE"), codes(converted));
        // The type's own property wins.
        assertEquals("integer", ((com.obletix.definitions.rwadef30.model.types.ObjectDataType) converted.getResult().contract.types.get("B")).properties.get("id").type);
    }

    @Test
    void warnsOfAllOfReferencesToOtherThanObjects() {
        // allOf pointing at a string type is warned of before the combining-type warning.
        Definition definition = rwadef4("contract:\n  types:\n    " + ID + "01: {name: A, componentName: A, type: STRING}\n"
                + "    " + ID + "02: {name: B, componentName: B, type: ALLOF, allOf: [\"#/contract/types/" + ID + "01\"]}\n");
        assertEquals(List.of("ALL_OF_REFERENCE_INVALID_TYPE", "UNSUPPORTED_COMBINING_DATA_TYPE"), codes(convertRwadef4IntoRwadef30(definition)));
    }

    /**
     * The operation's query parameter refers to the Q component. The NotFound response component
     * is there only to serve as a non-data-type target for a test below.
     */
    private static final String QUERY_PARAMETER = OPERATION + "          queryParameters:\n            " + ID + "03: {type: \"#/components/queryParameters/" + ID + "04\"}\n"
            + "components:\n  queryParameters:\n    " + ID + "04: {name: q, componentName: Q, type: STRING}\n"
            + "  responses:\n    " + ID + "05: {status: \"404\", componentName: NotFound}\n";

    /**
     * Takes the first resource, the first operation and its first query parameter, which is the
     * only one in these snippets.
     */
    private static ReferenceDataType queryParameter(Definition definition) {
        return (ReferenceDataType) definition.contract.resources.values().iterator().next()
                .operations.values().iterator().next().queryParameters.values().iterator().next();
    }

    @Test
    void warnsOfComponentsCopiedInAndLeftOut() {
        // The component is copied inline, so q keeps the string type. IGNORED_COMPONENTS follows
        // because the definition has components.
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(rwadef4(QUERY_PARAMETER));
        assertEquals(List.of("REFERENCE_COMPONENT", "IGNORED_COMPONENTS"), codes(converted));
        assertEquals("string", converted.getResult().contract.resources.get("/a").operations.get(Method.get).queryParameters.get("q").type);
    }

    @Test
    void warnsOfReferencesToOtherThanDataTypes() {
        Definition definition = rwadef4(QUERY_PARAMETER);
        // Points the parameter at the response component, which is not a data type.
        queryParameter(definition).type("#/components/responses/" + ID + "05");
        assertEquals(List.of("REFERENCE_NON_DATA_TYPE", "IGNORED_COMPONENTS"), codes(convertRwadef4IntoRwadef30(definition)));
    }

    @Test
    void warnsOfReferencesToNoType() {
        Definition definition = rwadef4(QUERY_PARAMETER);
        // The key ending 99 exists nowhere, so the reference leads to no type.
        queryParameter(definition).type("#/components/queryParameters/" + ID + "99");
        assertEquals(List.of("REFERENCE_NON_EXISTING_TYPE", "IGNORED_COMPONENTS"), codes(convertRwadef4IntoRwadef30(definition)));
        // A type reference outside the components leading nowhere is kept as an object too.
        Definition other = rwadef4(OBJECT_A);
        // B is attached directly to the contract's types, with a reference to key 98, which does
        // not exist. It is converted to an object.
        other.contract.types.attachChild(new ReferenceDataType().type("#/contract/types/" + ID + "98").name("B"));
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(other);
        assertEquals(List.of("REFERENCE_NON_EXISTING_TYPE"), codes(converted));
        assertEquals("object", converted.getResult().contract.types.get("B").type);
    }

    @Test
    void warnsOfDefaultValuesThatDoNotFitTheType() {
        // A reference to a string type whose default is a number.
        Definition definition = rwadef4("contract:\n  types:\n    " + ID + "01: {name: A, componentName: A, type: STRING}\n"
                + "    " + ID + "02: {name: B, componentName: B, type: \"#/contract/types/" + ID + "01\", default: 5}\n");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("INVALID_DEFAULT_VALUE"), codes(converted));
        assertEquals("#/types/A", converted.getResult().contract.types.get("B").type);
    }

    @Test
    void warnsOfBrokenElementOrderReferences() {
        Definition definition = rwadef4(OBJECT_A);
        // Adds an entry leading to no element. It is dropped from the unsorted element order with
        // one message.
        definition.contract.unsortedElementOrder.add("#/contract/types/" + ID + "98");
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("INTERNAL_4_INVALID_BROKEN_REFERENCE"), codes(converted));
        assertEquals(List.of(), converted.getResult().contract.unsortedElementOrder);
    }

    /** A value that cannot be written as JSON. */
    public static class Unprintable {
        public String getValue() {
            throw new IllegalStateException("no value");
        }
    }

    @Test
    void warnsOfVendorExtensionsThatCannotBeCopied() {
        Definition definition = rwadef4(OBJECT_A);
        // Copying this extension fails, but conversion continues and type A is still converted.
        definition.contract.vendorExtensions(Map.of("x-object", new Unprintable()));
        TranslationResult<com.obletix.definitions.rwadef30.model.Definition> converted = convertRwadef4IntoRwadef30(definition);
        assertEquals(List.of("UNABLE_TO_COPY_VENDOR_EXTENSIONS"), codes(converted));
        assertInstanceOf(com.obletix.definitions.rwadef30.model.types.ObjectDataType.class, converted.getResult().contract.types.get("A"));
    }
}
