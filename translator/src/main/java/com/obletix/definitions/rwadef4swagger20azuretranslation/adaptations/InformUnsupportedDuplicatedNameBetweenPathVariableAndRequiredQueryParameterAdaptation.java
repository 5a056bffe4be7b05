/*
 * Reports, without changing the definition, each required query parameter whose name equals a
 * required path variable of the same resource. For every resource it first collects the names of
 * its required path variables. It then checks each operation's query parameters against that set
 * and adds an error carrying the parameter's functional path to a result that wraps the input
 * definition. Reference types are resolved to their target before the required check, and
 * references that cannot be resolved are dropped.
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

import static com.obletix.definitions.rwadef4.references.ReferenceResolver.resolveRwadef4Reference;
import static com.obletix.definitions.rwadef4swagger20azuretranslation.Rwadef4ToSwagger20ForAzureConversionMessages.DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS;

public class InformUnsupportedDuplicatedNameBetweenPathVariableAndRequiredQueryParameterAdaptation implements DefinitionAdaptation<Definition> {

    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {

        // The result wraps the same definition instance, and messages are added to it as conflicts
        // are found.
        TranslationResult<Definition> translationResult = TranslationResult.of(apiDefinition);

        Collection<Resource> resources = apiDefinition.contract.resources.values();
        for (Resource resource : resources) {
            // Only required path variables enter the set, and unresolved references become null in
            // the inliner and are filtered out. For example, a required path variable id clashes
            // with a required query parameter id, but not with an optional one.
            Set<String> pathVariableNames = resource.pathVariables.values()
                    .stream()
                    .map(referenceInliner(apiDefinition))
                    .filter(Objects::nonNull)
                    .filter(DataType::isRequired)
                    .map(DataType::getName)
                    .collect(Collectors.toSet());
            Collection<Operation> operations = resource.operations.values();
            for (Operation operation : operations) {
                Set<DataType> queryParametersWithNameConflicts = new HashSet<>();
                // Reports every required query parameter sharing its name with a required path variable
                operation.queryParameters.values()
                        .stream()
                        .map(referenceInliner(apiDefinition))
                        .filter(Objects::nonNull)
                        .filter(DataType::isRequired)
                        .filter(queryParameter -> pathVariableNames.contains(queryParameter.name))
                        .forEach(queryParameterWithConflictingName -> {
                            // Each conflicting parameter adds one error, so an operation with two
                            // clashing parameters yields two messages, and the same name repeated
                            // across operations is reported once per operation.
                            DUPLICATED_NAME_PATH_VARIABLES_OR_QUERY_PARAMETERS.addMessage(translationResult,
                                    queryParameterWithConflictingName.getFunctionalPath(),
                                    ValidationMessage.Type.error);
                        });

            }
        }

        return translationResult;
    }

    /**
     * Returns a mapper that replaces a reference type with the target of its resolved reference
     * chain, or with null when resolution finds nothing. Any other type passes through unchanged.
     */
    private static <T> Function<DataType, DataType> referenceInliner(Definition apiDefinition) {
        return dataType -> {
            if (dataType instanceof ReferenceDataType) {
                return resolveRwadef4Reference(apiDefinition, (ReferenceDataType) dataType)
                        .map(ReferenceChain::getTarget)
                        .orElse(null);
            } else {
                return dataType;
            }
        };
    }

}
