/*
 * Checks each operation for a name shared between its resource's path variables, its own query
 * parameters and its own headers. Each offending operation gets one error message. Reference types
 * are resolved to their targets before names are read, and unresolved ones are dropped. The
 * definition is not modified.
 */
package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Adds an error when path variables, query parameters and headers of an operation share a name. The message is
 * added to the operation instead of the parameter
 */
public class InformUnsupportedDuplicatedNameBetweenPathVariableQueryParameterAndHeaderAdaptation implements
        DefinitionAdaptation<Definition> {

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        TranslationResult<Definition> translationResult = TranslationResult.of(apiDefinition);
        Collection<Resource> resources = apiDefinition.contract.resources.values();

        for (Resource resource : resources) {
            // Path variable names are gathered once per resource and then compared against each of
            // that resource's operations.
            Set<String> pathVariableNames = resource.pathVariables.values().stream()
                    .map(referenceInliner(apiDefinition))
                    .filter(Objects::nonNull)
                    .map(DataType::getName)
                    .collect(Collectors.toSet());

            Collection<Operation> operations = resource.operations.values();
            for (Operation operation : operations) {
                // Sets drop repeats, so two query parameters with the same name count once and are
                // never reported. Only names shared across the three groups matter.
                Set<String> queryParameterNames = operation.queryParameters.values().stream()
                        .map(referenceInliner(apiDefinition))
                        .filter(Objects::nonNull)
                        .map(DataType::getName)
                        .collect(Collectors.toSet());

                Set<String> headerNames = operation.headers.values().stream()
                        .map(referenceInliner(apiDefinition))
                        .filter(Objects::nonNull)
                        .map(DataType::getName)
                        .collect(Collectors.toSet());

                // The three pairwise checks short-circuit. For path {id}, query {id, page} and
                // headers {}, the first check is already true. Names are compared exactly, so id
                // and ID do not match.
                boolean hasCommonParameterNames = hasCommonNames(pathVariableNames, queryParameterNames) ||
                        hasCommonNames(pathVariableNames, headerNames) ||
                        hasCommonNames(queryParameterNames, headerNames);
                if (hasCommonParameterNames) {
                    // Reported once per operation at error level, however many names collide.
                    DUPLICATED_NAME_PATH_VARIABLES_QUERY_PARAMETERS_OR_HEADERS.addMessage(translationResult, operation.getFunctionalPath(), ValidationMessage.Type.error);
                }
            }
        }

        return translationResult;
    }

    /**
     * True when any element of set1 is in set2, and empty sets give false. The stream counts every
     * match rather than stopping at the first one.
     */
    private boolean hasCommonNames(Set<String> set1, Set<String> set2) {
        return set1.stream().filter(set2::contains).count() >= 1;
    }

    /**
     * An unresolvable reference becomes null, which callers filter out before reading the name.
     */
    private static <T> Function<DataType, DataType> referenceInliner(Definition apiDefinition) {
        // Reference types are replaced by the target of their resolved reference chain. Any other
        // value, null included, is returned as given.
        return dataType -> {
            if (dataType instanceof ReferenceDataType) {
                return ReferenceResolver.resolveRwadef4Reference(apiDefinition, (ReferenceDataType) dataType)
                        .map(ReferenceChain::getTarget)
                        .orElse(null);
            }
            return dataType;
        };
    }
}
