/*
 * Tests the 2.x mapper RWADEF20_MAPPER against the petstore.yaml fixture on the test classpath. A
 * definition is printed and read back from JSON and from the default print, and the read-back must
 * print the same JSON; a set of spot checks pins the details the round trip must keep. Reading by
 * path, URL and stream must also agree. Input that is broken, or that parses but has the wrong
 * shape, must throw MalformedDefinitionException. Comparing JSON prints as text checks every
 * printed field at once, without relying on equals in the model classes.
 */
package com.obletix.definitions.rwadef;

import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef.deserializer.Rwadef20Mapper.RWADEF20_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Rwadef2Test {

    /**
     * getResource returns null when the fixture is not on the classpath, so every caller would
     * then fail with a NullPointerException.
     */
    private static URL petstore() {
        return Rwadef2Test.class.getResource("/rwadef/petstore.yaml");
    }

    /**
     * Goes through the URI rather than URL.getPath, so percent-escaped characters in the location
     * are decoded.
     */
    private static Path petstorePath() throws URISyntaxException {
        return Paths.get(petstore().toURI());
    }

    @Test
    void aDefinitionReadPrintedAndReadAgainComesBackTheSame() throws Exception {
        // Only getResult is used; unlike the 3.0 test, this one does not check the result's
        // messages.
        Definition definition = RWADEF20_MAPPER.fromPath(petstorePath()).getResult();

        String json = RWADEF20_MAPPER.print(definition, MediaType.JSON);
        // The one-argument print is fed back through fromString, so fromString must accept
        // whatever format that default produces, not only JSON.
        String yaml = RWADEF20_MAPPER.print(definition);
        assertEquals(json, RWADEF20_MAPPER.print(RWADEF20_MAPPER.fromString(json).getResult(), MediaType.JSON));
        assertEquals(json, RWADEF20_MAPPER.print(RWADEF20_MAPPER.fromString(yaml).getResult(), MediaType.JSON));

        // What the round trip rests on: unsecured access ("_NONE": null), extensions, immutable
        // schemes, and facets of several types are kept.
        Definition again = RWADEF20_MAPPER.fromString(json).getResult();
        // containsKey together with a null get means the key must be present with a null value; a
        // map that dropped null entries would fail here, while get alone would still pass.
        assertTrue(again.contract.securityRequirements.containsKey("_NONE"));
        assertNull(again.contract.securityRequirements.get("_NONE"));
        assertEquals(SecurityRequirement.forOAuth2(Collections.singleton("read")), again.contract.securityRequirements.get("oauth"));
        assertTrue(again.contract.getVendorExtensions().containsKey("x-raml-documentation"));
        SecurityScheme key = again.contract.securitySchemes.get("key");
        assertEquals(SecurityScheme.ApiKeyPlacement.HEADER, key.placement);
        assertEquals("Read pets", again.contract.securitySchemes.get("oauth").scopes.get("read"));
        // computeUrl assembles the first endpoint's URL, so host, port and base path must all
        // survive the cycle.
        assertEquals("https://api.example.com:8443/v1", again.endpoints.get(0).computeUrl());
        assertTrue(again.contract.getRepresentation("Pet").getProperties().get(1).isList());
        assertTrue(again.contract.getRepresentation("Photo").isRaw());
        PathVariable id = again.contract.resources.get(0).pathVariables.get(0);
        // Compared as text, so the decimal maximum is checked in its printed form whatever numeric
        // type getMaximum returns.
        assertEquals("99.5", id.getMaximum().toString());
        Operation put = again.contract.resources.get(0).operations.get(0);
        assertEquals(BigInteger.valueOf(2), put.headers.get(0).getMinLength());
        assertTrue(put.headers.get(0).allowsMultiple());
        assertEquals("File", put.inputPayLoad.formParameters.get(0).type);
        assertTrue(put.responses.get(0).outputPayLoad.isArray());
        assertEquals("[]", put.responses.get(0).getExamples().get("application/json"));
    }

    @Test
    void aDefinitionIsReadTheSameFromEachKindOfSource() throws Exception {
        // The JSON print of the path-read definition is the reference that every other source must
        // match.
        String expected = RWADEF20_MAPPER.print(RWADEF20_MAPPER.fromPath(petstorePath()).getResult(), MediaType.JSON);
        String json = expected;

        assertEquals(expected, RWADEF20_MAPPER.print(RWADEF20_MAPPER.fromUrl(petstore()).getResult(), MediaType.JSON));
        // Feeds the reference JSON bytes, not the YAML file, with the media type stated, so this
        // exercises the stream reader on JSON input.
        assertEquals(expected, RWADEF20_MAPPER.print(RWADEF20_MAPPER.fromStream(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), MediaType.JSON).getResult(), MediaType.JSON));
    }

    @Test
    void malformedDefinitionsAreReportedAsSuch() {
        // The first input breaks JSON syntax with an unclosed array; the second is valid YAML but
        // gives resources a number, so shape errors must also throw instead of yielding a partial
        // result.
        assertThrows(MalformedDefinitionException.class, () -> RWADEF20_MAPPER.fromString("{\"contract\": ["));
        assertThrows(MalformedDefinitionException.class, () -> RWADEF20_MAPPER.fromString("contract: {resources: 3}"));
    }
}
