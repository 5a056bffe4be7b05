/*
 * Reports, as errors, any required query parameter whose name matches a required path variable of
 * the same resource, and leaves the definition itself unchanged. For each resource it first
 * gathers the names of the required path variables, then checks the required query parameters of
 * every operation against that set. Reference data types are resolved to their targets before the
 * required flag and name are read, and references that cannot be resolved are dropped.
 */
package com.obletix.definitions.rwadef4swagger20azuretranslation.adaptations;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4swagger20azuretranslation.Rwadef4ToSwagger20ForAzureConversionMessages;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Adaptation responsible for checking that there are no duplication of names among operation required query parameters and path variables
 */
public class InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation implements DefinitionAdaptation<Definition> {

    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        // The incoming definition becomes the result as is; this adaptation only adds messages to
        // it.
        TranslationResult<Definition> translationResult = TranslationResult.of(apiDefinition);

        Collection<Resource> resources = apiDefinition.contract.resources.values();
        for (Resource resource : resources) {
            // Optional path variables are left out. For example, a required path variable id plus
            // a required query parameter id gives one error, while an optional path variable id
            // gives none.
            Set<String> pathVariableNames = resource.pathVariables.values().stream()
                    .map(referenceInliner(apiDefinition))
                    .filter(Objects::nonNull)
                    .filter(DataType::isRequired)
                    .map(DataType::getName)
                    .collect(Collectors.toSet());

            Collection<Operation> operations = resource.operations.values();
            // The name set is built once per resource and shared by all of its operations, so
            // clashes are detected only within the same resource.
            for (Operation operation : operations) {

                Set<String> requiredQueryParameterNames = new HashSet<>();
                operation.queryParameters.values().stream()
                        .map(referenceInliner(apiDefinition))
                        .filter(Objects::nonNull)
                        .filter(DataType::isRequired)
                        .filter(queryParameter -> pathVariableNames.contains(queryParameter.name))
                        .forEach(queryParameterWithConflictingName ->
                                Rwadef4ToSwagger20ForAzureConversionMessages.DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS.addMessage(translationResult,
                                        queryParameterWithConflictingName.getFunctionalPath(), ValidationMessage.Type.error)
                        );

            }
        }

        return translationResult;
    }


    /**
     * An unresolvable reference maps to null, which callers filter out before reading it.
     */
    private static <T> Function<DataType, DataType> referenceInliner(Definition apiDefinition) {
        // Resolves a reference against the whole definition and yields the chain's final target;
        // any other data type passes through unchanged.
        return (dataType) -> {
            if (dataType instanceof ReferenceDataType) {
                return ReferenceResolver.resolveRwadef4Reference(apiDefinition, (ReferenceDataType) dataType)
                        .map(ReferenceChain::getTarget)
                        .orElse(null);
            }
            return dataType;
        };
    }

}
