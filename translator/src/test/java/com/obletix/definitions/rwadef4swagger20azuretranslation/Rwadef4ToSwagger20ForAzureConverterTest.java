/*
 * Checks how RWADEF 4 definitions are converted into Swagger 2.0, and checks the adaptation that
 * reports a required query parameter sharing its name with a required path variable. definition()
 * fills a YAML template with path variables and query parameters, reads it, and fails on any
 * reading message. messages() renders each message as "type code@field" with the full code and
 * checks that its text was found.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4swagger20azuretranslation.adaptations.InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Path;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.Parameter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.obletix.definitions.rwadef4.deserializer.Rwadef4Mapper.RWADEF4_MAPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class Rwadef4ToSwagger20ForAzureConverterTest {

    /**
     * Field path of the GET operation; messages about query parameters append ".queryParameters."
     * and the parameter name.
     */
    private static final String PATH = "resources./pets/{id}.operations.get";

    /**
     * A definition with one resource /pets/{id} and its GET operation, and a required query
     * parameter "pet" in the components; the parts are YAML map entries.
     */
    private static Definition definition(String pathVariables, String queryParameters) {
        // The parts are placed under pathVariables (column 8) and under the operation's
        // queryParameters (column 12). The required component query parameter Pet, named pet, can
        // be referenced through its id under #/components/queryParameters.
        String yaml = """
                specVersion: 4.1.0
                info: {name: Pets, version: '1.0'}
                components:
                  queryParameters:
                    00000000-0000-4000-8000-000000000d01: {name: pet, componentName: Pet, type: STRING, required: true}
                contract:
                  mediaTypes: [application/json]
                  unsortedElementOrder: ['#/contract/resources/00000000-0000-4000-8000-000000000301']
                  resources:
                    00000000-0000-4000-8000-000000000301:
                      name: Pet
                      path: /pets/{id}
                      pathVariables:
                %s
                      operations:
                        00000000-0000-4000-8000-000000000401:
                          method: GET
                          name: getPet
                          queryParameters:
                %s
                          responses:
                            00000000-0000-4000-8000-000000000431: {status: '200', description: OK}
                """.formatted(pathVariables.indent(8), queryParameters.indent(12));
        TranslationResult<Definition> read = RWADEF4_MAPPER.fromStream(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)), MediaType.YAML);
        assertEquals(List.of(), messages(read));
        return read.getResult();
    }

    /**
     * Each message as "type code@field", with its text looked up, so that a key without a text fails.
     */
    private static List<String> messages(TranslationResult<?> result) {
        return result.internationalize(Locale.ENGLISH).getMessages().stream()
                .peek(message -> assertFalse(message.message.isEmpty()))
                .map(message -> message.type + " " + message.code + "@" + message.field)
                .collect(Collectors.toList());
    }

    @Test
    void convertsADefinitionAdaptedForAzureIntoSwagger20() {
        // Both the path variable and the query parameter are named id and required. The adaptation
        // reports this as an error, and conversion still goes on.
        Definition definition = definition(
                "00000000-0000-4000-8000-000000000311: {name: id, type: INTEGER, required: true}",
                "00000000-0000-4000-8000-000000000421: {name: id, type: STRING, required: true}");

        TranslationResult<Swagger> result = Rwadef4ToSwagger20ForAzureConverter.convertRwadef4IntoSwagger20ForAzure(definition);

        Path path = result.getResult().getPath("/pets/{id}");
        // Path variables become parameters of the Path itself, while query parameters stay on the
        // GET operation.
        assertEquals(List.of("path id"), path.getParameters().stream().map(p -> p.getIn() + " " + p.getName()).collect(Collectors.toList()));
        List<Parameter> queryParameters = path.getGet().getParameters();
        assertEquals(List.of("query id"), queryParameters.stream().map(p -> p.getIn() + " " + p.getName()).collect(Collectors.toList()));
        assertEquals("OK", path.getGet().getResponses().get("200").getDescription());
        // The conversion steps' own messages follow the adaptation's.
        assertEquals(List.of("error AZURE_SWAGGER2_EXPORT_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS@" + PATH + ".queryParameters.id",
                "warning INTERNAL_4_TO_3_IGNORED_COMPONENTS@components"), messages(result));
    }

    @Test
    void reportsOnlyRequiredQueryParametersNamedAsARequiredPathVariableAndFollowsReferences() {
        // Only pet is reported. Query id is not required, and owner is required but its path
        // variable is not. pet arrives through a reference to the required component, so the
        // message points at the component's field path, not the operation's.
        Definition definition = definition("""
                00000000-0000-4000-8000-000000000311: {name: id, type: INTEGER, required: true}
                00000000-0000-4000-8000-000000000312: {name: pet, type: STRING, required: true}
                00000000-0000-4000-8000-000000000313: {name: owner, type: STRING}
                """, """
                00000000-0000-4000-8000-000000000421: {name: id, type: STRING}
                00000000-0000-4000-8000-000000000422: {type: '#/components/queryParameters/00000000-0000-4000-8000-000000000d01'}
                00000000-0000-4000-8000-000000000423: {name: owner, type: STRING, required: true}
                """);

        TranslationResult<Definition> result = new InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation().adapt(definition);

        assertEquals(List.of("error AZURE_SWAGGER2_EXPORT_DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS@components.queryParameters.Pet"),
                messages(result));
    }
}
