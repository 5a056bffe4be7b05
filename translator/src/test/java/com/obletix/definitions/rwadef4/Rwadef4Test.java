/*
 * Tests RWADEF4_MAPPER on version 4 definitions, where elements are keyed by UUID and referenced
 * by pointer strings such as "#/contract/types/<uuid>". A full fixture is read with no messages,
 * and references of several kinds are resolved through ReferenceResolver. It is then printed as
 * JSON and YAML and read back from a string, a stream and a temporary file URL; each read-back
 * must carry no messages and print the same JSON. The other tests build small YAML definitions
 * with definitionWithOperation, then check the coded messages and the mended model for broken
 * references, a reference cycle, unnamed parameters and headers, an OAuth 2 scheme without a
 * grant, and mixed web form media types.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef4Test {

	/**
	 * Prefix of type references; joined with PET it gives the JSON reference expected for the Pet
	 * type.
	 */
	private static final String TYPES = "#/contract/types/";
	/**
	 * Kept as a string because it is both appended to TYPES and parsed as a UUID.
	 */
	private static final String PET = "00000000-0000-4000-8000-000000000701";
	/**
	 * RESOURCE and OPERATION are the keys that definitionWithOperation writes, so operation()
	 * finds the operation in any definition built by it.
	 */
	private static final UUID RESOURCE = UUID.fromString("00000000-0000-4000-8000-000000000301");
	private static final UUID OPERATION = UUID.fromString("00000000-0000-4000-8000-000000000401");

	private static Path resource(String name) throws Exception {
		return Paths.get(Rwadef4Test.class.getResource("/rwadef4/" + name).toURI());
	}

	/**
	 * Prefixes each message with its code, so expectations pin both the code and the English text.
	 */
	private static List<String> messages(TranslationResult<?> result) {
		return result.internationalize(Locale.ENGLISH).getMessages().stream()
				.map(message -> message.code + ": " + message.message)
				.collect(Collectors.toList());
	}

	private static Operation operation(Definition definition) {
		// Throws NullPointerException when the definition has no resource under RESOURCE.
		return definition.contract.resources.get(RESOURCE).operations.get(OPERATION);
	}

	private static TranslationResult<Definition> read(String yaml) {
		// Encodes the YAML as UTF-8 and reads it through the stream entry point with the media
		// type stated.
		return RWADEF4_MAPPER.fromStream(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)), MediaType.YAML);
	}

	@Test
	void readsResolvesPrintsAndReadsBackADefinition() throws Exception {
		TranslationResult<Definition> fromPath = RWADEF4_MAPPER.fromPath(resource("full.yaml"));
		assertEquals(Collections.emptyList(), messages(fromPath));
		Definition definition = fromPath.getResult();

		// References of every kind resolve to their targets.
		Operation operation = operation(definition);
		Response ok = (Response) operation.responses.get(UUID.fromString("00000000-0000-4000-8000-000000000431"));
		// The response's first body is a reference type; resolving it gives a chain whose target
		// is the Pet type.
		DataType<?> body = ok.bodies.values().iterator().next();
		ReferenceChain bodyChain = ReferenceResolver.resolveRwadef4Reference(definition, (ReferenceDataType) body).get();
		assertEquals("Pet", bodyChain.getTarget().name);
		// The chain's target is the full object type, with all nine of its properties.
		assertEquals(9, ((ObjectDataType) bodyChain.target).properties.size());
		// For a query parameter that is a reference, getNameOrReferenceTargetName yields the name
		// of its target.
		assertEquals("verbose", operation.queryParameters.values().iterator().next().getNameOrReferenceTargetName());
		ResponseReference notFound = (ResponseReference) operation.responses.get(UUID.fromString("00000000-0000-4000-8000-000000000432"));
		// The response reference resolves to the shared response component, whose description is
		// checked.
		assertEquals("Not found", ReferenceResolver.resolveResponseComponent(fromPath, definition, notFound).get().description);
		ExampleReference shared = (ExampleReference) definition.contract.types.get(UUID.fromString(PET)).examples.get(UUID.fromString("00000000-0000-4000-8000-000000000902"));
		// An example stored as a reference resolves to the shared example, whose value is an
		// untyped map read by key.
		assertEquals(2, ((java.util.Map<?, ?>) ReferenceResolver.resolveExampleReference(fromPath, definition, shared).get().value).get("id"));
		// Resolving a securedBy entry also takes an ElementPath naming where the entry is used.
		SecurityScheme scheme = ReferenceResolver.resolveSecuredBy(fromPath, definition, definition.contract.securedBy.get(0), new com.obletix.definitions.utils.conversion.elementpath.ElementPath("securedBy")).get();
		assertEquals(List.of(OAuth2Grant.AUTHORIZATION_CODE), scheme.settings.authorizationGrants);
		// The scopes of the first securedBy entry come back as a plain list of names.
		assertEquals(List.of("read"), ReferenceResolver.resolveSecuredByScopes(fromPath, definition, new com.obletix.definitions.utils.conversion.elementpath.ElementPath(), definition.contract.securedBy.get(0)));
		// The first text's section reference resolves to the section's name.
		assertEquals("Animals", ReferenceResolver.getResolvedSectionName(fromPath, definition, definition.contract.texts.values().iterator().next()).get());
		// Elements know where they are.
		assertEquals(TYPES + PET, definition.contract.types.get(UUID.fromString(PET)).getJsonReference());
		// The functional path is built from names such as the resource path, the method and the
		// header name, not from UUIDs, joined by dots.
		assertEquals("resources./pets/{id}.operations.get.headers.X-Trace", operation.headers.values().iterator().next().getFunctionalPath().toString());

		// Printed as JSON and YAML, then read back from a string, a stream and a URL: the same.
		String json = RWADEF4_MAPPER.print(definition, MediaType.JSON);
		String yaml = RWADEF4_MAPPER.print(definition, MediaType.YAML);
		TranslationResult<Definition> fromString = RWADEF4_MAPPER.fromString(json);
		TranslationResult<Definition> fromStream = read(yaml);
		// A temporary file lets fromUrl read the JSON print rather than the YAML fixture; it is
		// deleted once the read is done.
		Path copy = java.nio.file.Files.createTempFile("rwadef4", ".json");
		java.nio.file.Files.writeString(copy, json);
		TranslationResult<Definition> fromUrl = RWADEF4_MAPPER.fromUrl(copy.toUri().toURL());
		java.nio.file.Files.delete(copy);
		// All three sources must read without messages and print the reference JSON.
		for (TranslationResult<Definition> again : List.of(fromString, fromStream, fromUrl)) {
			assertEquals(Collections.emptyList(), messages(again));
			assertEquals(json, RWADEF4_MAPPER.print(again.getResult(), MediaType.JSON));
		}
		// Composition kinds are printed as upper-case type values; the JSON is passed as the
		// failure message.
		assertTrue(json.contains("\"type\" : \"ANYOF\"") && json.contains("\"type\" : \"ONEOF\"") && json.contains("\"type\" : \"ALLOF\""), json);
		// Restrictions are written as quoted strings in the YAML print.
		assertTrue(yaml.contains("restrictions: \"READ_ONLY\""), yaml);
	}

	/**
	 * A definition with one GET operation on /pets, whose parts are given as YAML lines.
	 */
	private static String definitionWithOperation(String contractLines, String operationLines) {
		// Indentation carries the nesting: contractLines must be indented two spaces to sit under
		// contract, and operationLines ten spaces to sit under the operation. An empty string
		// leaves that part out.
		return "specVersion: 4.1.0\ninfo: {name: Pets}\ncontract:\n" + contractLines
				+ "  resources:\n    00000000-0000-4000-8000-000000000301:\n      path: /pets\n      operations:\n"
				+ "        00000000-0000-4000-8000-000000000401:\n          method: GET\n" + operationLines;
	}

	@Test
	void referencesToMissingElementsAreReportedAndMended() {
		// Three references to UUIDs that no element has: a component query parameter, a body type
		// and a response.
		TranslationResult<Definition> result = read(definitionWithOperation("",
				"          queryParameters:\n"
						+ "            00000000-0000-4000-8000-000000000421: {type: \"#/components/queryParameters/00000000-0000-4000-8000-00000000dead\"}\n"
						+ "          bodies:\n"
						+ "            00000000-0000-4000-8000-000000000441: {type: \"#/contract/types/00000000-0000-4000-8000-00000000dead\"}\n"
						+ "          responses:\n"
						+ "            00000000-0000-4000-8000-000000000432: {status: \"404\", reference: \"#/components/responses/00000000-0000-4000-8000-00000000dead\"}\n"));

		List<String> messages = messages(result);
		// The broken query parameter reference is reported as a type reference, with the same
		// message as the body.
		assertEquals(List.of(
				"INTERNAL_4_REFERENCE_NON_EXISTING_OBJECT: The type reference leads to no existing type.",
				"INTERNAL_4_REFERENCE_NON_EXISTING_OBJECT: The type reference leads to no existing type.",
				"INTERNAL_4_REFERENCE_NON_EXISTING_OBJECT: The response reference leads to no existing response."), messages);
		Operation operation = operation(result.getResult());
		// The broken component reference is dropped, the broken body becomes a string, and the
		// broken response reference becomes an empty response with its status.
		assertTrue(operation.queryParameters.isEmpty());
		assertInstanceOf(StringDataType.class, operation.bodies.values().iterator().next());
		Response response = (Response) operation.responses.get(UUID.fromString("00000000-0000-4000-8000-000000000432"));
		// The mended response keeps the status given on the reference entry.
		assertEquals("404", response.status);
	}

	@Test
	void aReferenceCycleIsReportedAndBroken() {
		// Two types, each referring to the other by its UUID.
		TranslationResult<Definition> result = read(definitionWithOperation(
				"  types:\n"
						+ "    00000000-0000-4000-8000-000000000701: {name: A, componentName: A, type: \"#/contract/types/00000000-0000-4000-8000-000000000702\"}\n"
						+ "    00000000-0000-4000-8000-000000000702: {name: B, componentName: B, type: \"#/contract/types/00000000-0000-4000-8000-000000000701\"}\n",
				""));

		// One message per cycle member, each listing the cycle starting from itself.
		assertEquals(List.of(
				"INTERNAL_4_REFERENCE_CYCLE_MEMBER: The type reference is part of a reference cycle (A, B).",
				"INTERNAL_4_REFERENCE_CYCLE_MEMBER: The type reference is part of a reference cycle (B, A)."), messages(result));
		// Both members of the cycle are turned into strings, keeping their names.
		assertEquals(List.of("A", "B"), result.getResult().contract.types.values().stream()
				.peek(type -> assertInstanceOf(StringDataType.class, type))
				.map(type -> type.name).collect(Collectors.toList()));
	}

	@Test
	void queryParametersAndHeadersWithoutNameAreLeftOut() {
		// One unnamed query parameter, one named one and one unnamed header; only the named
		// parameter should survive.
		TranslationResult<Definition> result = read(definitionWithOperation("",
				"          queryParameters:\n"
						+ "            00000000-0000-4000-8000-000000000421: {type: STRING}\n"
						+ "            00000000-0000-4000-8000-000000000422: {name: limit, type: INTEGER}\n"
						+ "          headers:\n"
						+ "            00000000-0000-4000-8000-000000000411: {type: STRING}\n"));

		// The header message comes before the query parameter message although the input lists
		// query parameters first, so the order follows the mapper's checks, not the input.
		assertEquals(List.of(
				"INTERNAL_4_IGNORED_HEADER_WITHOUT_NAME: A header without a name was left out.",
				"INTERNAL_4_IGNORED_QUERY_PARAMETER_WITHOUT_NAME: A query parameter without a name was left out."), messages(result));
		Operation operation = operation(result.getResult());
		assertTrue(operation.headers.isEmpty());
		assertEquals(List.of("limit"), operation.queryParameters.values().stream().map(type -> type.name).collect(Collectors.toList()));
	}

	@Test
	void anOAuth2SchemeWithoutGrantGetsTheImplicitGrant() {
		// The scheme has only a name and the oauth2 type, with no grant or URI.
		TranslationResult<Definition> result = read(definitionWithOperation(
				"  securitySchemes:\n"
						+ "    00000000-0000-4000-8000-000000000a01: {name: oauth, type: oauth2}\n",
				""));

		// Two messages: the missing grant is filled with the implicit one, and then that grant's
		// missing authorization URI is reported.
		assertEquals(List.of(
				"INTERNAL_4_MISSING_OAUTH2_GRANT: The OAuth 2 security scheme has no grant, so the implicit grant is used.",
				"INTERNAL_4_MISSING_OAUTH2_AUTHORIZATION_URI: The OAuth 2 security scheme has no authorization URI, which its grant needs."),
				messages(result));
		SecurityScheme scheme = result.getResult().contract.securitySchemes.values().iterator().next();
		assertEquals(List.of(OAuth2Grant.IMPLICIT), scheme.settings.authorizationGrants);
		// The mended scheme is written with its grant.
		assertTrue(RWADEF4_MAPPER.print(result.getResult(), MediaType.YAML).contains("- \"implicit\""));
	}

	@Test
	void webFormMediaTypesMixedWithOthersInABodyAreReported() {
		// The first body mixes multipart with JSON; the second uses only a web form type, which
		// causes no message.
		TranslationResult<Definition> result = read(definitionWithOperation("",
				"          bodies:\n"
						+ "            00000000-0000-4000-8000-000000000441: {type: OBJECT, mediaTypes: [multipart/form-data, application/json]}\n"
						+ "            00000000-0000-4000-8000-000000000442: {type: OBJECT, mediaTypes: [application/x-www-form-urlencoded]}\n"));

		assertEquals(List.of(
				"INTERNAL_4_MIXED_WEBFORM_NON_WEBFORM_MEDIATYPES: The body mixes web form media types ('multipart/form-data') with other media types ('application/json')."),
				messages(result));
		// Here the severity is read after internationalizing, through the type field.
		List<ValidationMessage> messages = result.internationalize(Locale.ENGLISH).getMessages();
		assertEquals(ValidationMessage.Type.warning, messages.get(0).type);
		// The mixed body is only reported and stays in the operation.
		assertFalse(operation(result.getResult()).bodies.isEmpty());
	}
}
