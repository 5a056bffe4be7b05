/*
 * Drives the command-line entry point Main.main end to end against copies of the test resources
 * and checks what it prints. Before each test the resources are copied into per-language folders
 * under a temporary directory, the definitions.folder property is pointed at it and System.out is
 * redirected into a buffer; after each test both are restored. Arguments are a file name, a source
 * language and a destination language, which the tests give in either case. The captured text is
 * read two ways: lines holding " -> " are the translation steps, and the text from the last "---"
 * on is the final document.
 */
package com.obletix.definitions.translator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    /**
     * The temporary folder is static, so all tests of the class share it; files written by one
     * test stay for the next, which is why copy replaces existing files.
     */
    @TempDir
    static Path definitions;

    /**
     * The real stream is captured when the instance is built, before setUp redirects it, so
     * tearDown can put it back.
     */
    private final PrintStream standardOutput = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void setUp() throws Exception {
        Path resources = Paths.get("src/test/resources");
        copy(resources.resolve("oas3/petstore.yaml"), definitions.resolve("oas30/api.yaml"));
        copy(resources.resolve("swagger20rwadef30translation/petstore-swagger.yaml"), definitions.resolve("swagger2/api.yaml"));
        copy(resources.resolve("rwadef30/petstore.yaml"), definitions.resolve("rwadef3/api.yaml"));
        copy(resources.resolve("rwadef4/full.yaml"), definitions.resolve("rwadef4/api.yaml"));
        // The property names the root folder, and each language's file sits in its own subfolder
        // such as oas30 or swagger2.
        System.setProperty("definitions.folder", definitions.toString());
        // Autoflush is on and the encoding is UTF-8, matching how the buffer is decoded in steps
        // and lastDocument.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void tearDown() {
        System.setOut(standardOutput);
        // Clearing the property keeps it from leaking into other test classes run in the same JVM.
        System.clearProperty("definitions.folder");
    }

    private static void copy(Path from, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The output is split on "\n" and only step lines, those holding " -> ", are kept in print
     * order.
     */
    private List<String> steps() {
        return Arrays.stream(printed.toString(StandardCharsets.UTF_8).split("\n"))
                .filter(line -> line.contains(" -> "))
                .collect(Collectors.toList());
    }

    /**
     * The last document runs from the final "---" to the end; with no "---" in the output,
     * lastIndexOf gives -1 and substring throws.
     */
    private String lastDocument() {
        String output = printed.toString(StandardCharsets.UTF_8);
        return output.substring(output.lastIndexOf("---"));
    }

    @Test
    void importsAndExportsBetweenExternalAndInternalLanguages() {
        Main.main(new String[] {"api.yaml", "oas3", "r4"});
        assertEquals(List.of("LANGUAGE_OAS3 -> LANGUAGE_R4"), steps());
        // The whole output, not only the last document, must contain the OpenAPI version line.
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("openapi: \"3.0.1\""));
        assertTrue(lastDocument().contains("specVersion: \"4."), lastDocument());

        // Clearing the buffer keeps the second run's steps and document apart from the first's.
        printed.reset();
        // Upper-case names select the same languages as lower-case ones.
        Main.main(new String[] {"api.yaml", "R3", "OAS2"});
        assertEquals(List.of("LANGUAGE_R3 -> LANGUAGE_OAS2"), steps());
        assertTrue(lastDocument().contains("swagger: \"2.0\""), lastDocument());
    }

    @Test
    void elementsInNoSectionGoOnBelowRwadef4() throws Exception {
        // The extra file goes into the oas30 folder, the one the oas3 language reads from.
        copy(Paths.get("src/test/resources/oas3/shop.yaml"), definitions.resolve("oas30/shop.yaml"));
        Main.main(new String[] {"shop.yaml", "oas3", "oas2"});

        JsonNode swagger = new YAMLMapper().readTree(lastDocument());
        for (String operation : List.of("/~1owners/get", "/~1owners/post", "/~1owners~1{ownerId}/get", "/~1owners~1{ownerId}/delete", "/~1orders/get")) {
            assertTrue(swagger.at("/paths" + operation).isObject(), operation);
        }
        List<String> definitionNames = new ArrayList<>();
        swagger.get("definitions").fieldNames().forEachRemaining(definitionNames::add);
        // A list, not a set, so the definitions must come out in exactly this order.
        assertEquals(List.of("Owner", "Order"), definitionNames);
        assertEquals(2, swagger.at("/x-talend/texts").size());
    }

    @Test
    void onlyAGivenEnumerationIsWritten() throws Exception {
        // Only size has an enumeration; the other three properties check that none is invented for
        // them.
        Files.writeString(definitions.resolve("swagger2/enums.yaml"), String.join("\n",
                "swagger: \"2.0\"",
                "info: {title: Enums, version: \"1\"}",
                "paths: {}",
                "definitions:",
                "  Pet:",
                "    properties:",
                "      id: {type: integer, format: int64}",
                "      weight: {type: number, format: double}",
                "      name: {type: string}",
                "      size: {type: integer, format: int32, enum: [1, 2]}",
                ""));
        Main.main(new String[] {"enums.yaml", "oas2", "oas3"});

        JsonNode properties = new YAMLMapper().readTree(lastDocument()).at("/components/schemas/Pet/properties");
        for (String property : List.of("id", "weight", "name")) {
            assertFalse(properties.get(property).has("enum"), properties.toString());
        }
        // toString prints compact JSON, so the enumeration must be exactly the two integers.
        assertEquals("[1,2]", properties.at("/size/enum").toString());
    }

    @Test
    void convertsBetweenInternalLanguages() {
        Main.main(new String[] {"api.yaml", "r4", "r3"});
        assertEquals(List.of("LANGUAGE_R4 -> LANGUAGE_R3"), steps());
        assertTrue(lastDocument().contains("specVersion: \"3.0.2\""), lastDocument());
    }

    @Test
    void chainsTheStepsBetweenExternalLanguages() {
        // Between these two outer languages the run goes up to R3, across to R4 and out to OAS3,
        // printing one line per step.
        Main.main(new String[] {"api.yaml", "oas2", "oas3"});
        assertEquals(List.of("LANGUAGE_OAS2 -> LANGUAGE_R3", "LANGUAGE_R3 -> LANGUAGE_R4", "LANGUAGE_R4 -> LANGUAGE_OAS3"),
                steps());
        assertTrue(lastDocument().contains("openapi: \"3.0.1\""), lastDocument());
    }

    @Test
    void unknownLanguagesAndPairsWithoutMappingAreRefused() {
        // An unknown name and a pair with the same language on both sides fail with different
        // messages.
        RuntimeException unknown = assertThrows(RuntimeException.class,
                () -> Main.main(new String[] {"api.yaml", "raml", "r4"}));
        assertEquals("Can't find language raml", unknown.getMessage());

        RuntimeException sameLanguage = assertThrows(RuntimeException.class,
                () -> Main.main(new String[] {"api.yaml", "r4", "R4"}));
        assertEquals("Could not find a mapping for LANGUAGE_R4 -> LANGUAGE_R4", sameLanguage.getMessage());
    }
}
