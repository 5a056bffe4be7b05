/*
 * Works in two phases. While the definition is being converted, callers register references with
 * their holders and listeners, along with response mappings and ignored header names. Afterwards,
 * resolveAndConvertReferences goes through the registrations and gives each listener either a JSON
 * reference or a reason for failure. Resolution reads the response mappings and ignored names as
 * they stand, so all of them must be registered before it runs. The TranslationResult given at
 * construction is passed to the listener of every invalid reference.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult.InvalidReferenceReason;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceValidationListener;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Keeps the OpenAPI 3.0 references met during the conversion, and resolves them once the whole
 * definition is converted, so that a reference may lead to a component converted after it. Each
 * reference is looked up among the converted components of its kind, by component name, and its
 * listener is told the RWADEF 4 JSON reference found or why there is none.
 */
public class ReferenceRegistry {

    /**
     * Kind names that are compared with the first part returned by
     * ReferenceUtils.splitComponentReference; each reference type accepts only some of them.
     */
    private static final String SCHEMAS = "schemas";
    private static final String PARAMETERS = "parameters";
    private static final String HEADERS = "headers";
    private static final String RESPONSES = "responses";
    private static final String EXAMPLES = "examples";

    /**
     * Used only to hand to the listeners of invalid references.
     */
    private final TranslationResult<Definition> translationResult;
    /**
     * A list, so resolution follows registration order. Duplicates are kept, and each one is
     * resolved and reported.
     */
    private final List<ReferenceToResolve<?>> referencesToResolve = new ArrayList<>();
    /**
     * A later mapping for the same component name replaces the earlier one.
     */
    private final Map<String, Response> responsesByComponentName = new HashMap<>();
    /**
     * Read only for references of the headers kind.
     */
    private final Set<String> ignoredResponseHeaderComponentNames = new HashSet<>();

    public ReferenceRegistry(TranslationResult<Definition> translationResult) {
        this.translationResult = translationResult;
    }

    /**
     * Only stores the reference. The typed listener later receives the same holder it was
     * registered with.
     */
    public <T> void registerReferenceToResolve(T referenceHolder,
                                               String reference,
                                               ReferenceValidationListener<T> listener,
                                               ReferenceType referenceType) {
        referencesToResolve.add(new ReferenceToResolve<>(referenceHolder, reference, listener, referenceType));
    }

    /**
     * The response converted from the response component {@code componentName}, which
     * "#/components/responses/{componentName}" leads to.
     */
    public void registerResponseMapping(String componentName, Response response) {
        responsesByComponentName.put(componentName, response);
    }

    /**
     * A response header component left out because a header parameter component has its name but
     * another definition: references to it lead to nothing.
     */
    public void registerResponseHeaderAsIgnoredSinceItConflictsWithParameterHeader(String componentName) {
        ignoredResponseHeaderComponentNames.add(componentName);
    }

    /**
     * Resolves every registered reference, in the order of registration, and tells its listener.
     */
    public void resolveAndConvertReferences(Definition definition) {
        // The list is not cleared, so a second call resolves and reports every reference again.
        referencesToResolve.forEach(referenceToResolve -> referenceToResolve.resolve(definition));
    }

    private ReferenceResolutionResult resolve(Definition definition, String oas3Reference, ReferenceType referenceType) {
        // An empty result means the reference does not split into a kind and a name, so it is
        // reported as malformed.
        Optional<String[]> kindAndName = ReferenceUtils.splitComponentReference(oas3Reference);
        if (kindAndName.isEmpty()) {
            return ReferenceResolutionResult.invalid(InvalidReferenceReason.MALFORMED);
        }
        String kind = kindAndName.get()[0];
        String name = kindAndName.get()[1];
        Optional<? extends DefinitionElement> target;
        // The reference type decides which kinds are allowed. A data type may point to schemas,
        // parameters or headers, a response only to responses, and an example only to examples. A
        // kind that is not allowed counts as malformed, whereas an allowed kind with no target
        // counts as broken.
        switch (referenceType) {
            case DATA_TYPE:
                if (SCHEMAS.equals(kind)) {
                    // Schemas are matched on the name field of the contract types, not on a
                    // component name. If several types share a name, the first in the map's
                    // iteration order wins.
                    target = definition.contract.types.values().stream()
                            .filter(type -> name.equals(type.name))
                            .findFirst();
                } else if (PARAMETERS.equals(kind)) {
                    // A parameters reference is searched among path variables, then query
                    // parameters, then headers. The first component with the name wins.
                    target = findComponent(name, Stream.of(definition.components.pathVariables.values(),
                                                           definition.components.queryParameters.values(),
                                                           definition.components.headers.values()));
                } else if (HEADERS.equals(kind)) {
                    // A header name registered as ignored resolves to nothing even when a header
                    // component with that name exists, so the reference is reported as broken.
                    target = ignoredResponseHeaderComponentNames.contains(name)
                             ? Optional.empty()
                             : findComponent(name, Stream.of(definition.components.headers.values()));
                } else {
                    return ReferenceResolutionResult.invalid(InvalidReferenceReason.MALFORMED);
                }
                break;
            case RESPONSE:
                if (!RESPONSES.equals(kind)) {
                    return ReferenceResolutionResult.invalid(InvalidReferenceReason.MALFORMED);
                }
                // Responses are found through the mappings registered during conversion, not in
                // the definition, so a name with no mapping is broken.
                target = Optional.ofNullable(responsesByComponentName.get(name));
                break;
            case EXAMPLE:
                if (!EXAMPLES.equals(kind)) {
                    return ReferenceResolutionResult.invalid(InvalidReferenceReason.MALFORMED);
                }
                target = findComponent(name, Stream.of(definition.components.examples.values()));
                break;
            default:
                // Only a ReferenceType constant with no case above reaches this line. The
                // exception is not caught by resolveAndConvertReferences, so no later reference is
                // resolved or reported.
                throw new IllegalArgumentException("Unknown reference type: " + referenceType);
        }
        // For example, "#/components/examples/Pet" gives the JSON reference of the example
        // component named Pet if there is one, and BROKEN if there is not.
        return target.map(element -> ReferenceResolutionResult.resolved(element.getJsonReference()))
                .orElseGet(() -> ReferenceResolutionResult.invalid(InvalidReferenceReason.BROKEN));
    }

    /**
     * Returns the first component, across the collections in the order given, whose name equals
     * componentName under Objects.equals. Each matching component must also be a
     * DefinitionElement, since the match is cast to that type for its JSON reference.
     */
    private static Optional<DefinitionElement> findComponent(String componentName,
                                                             Stream<? extends Collection<? extends ComponentElement>> components) {
        return components.flatMap(Collection::stream)
                .filter(component -> Objects.equals(componentName, component.getComponentName()))
                .map(DefinitionElement.class::cast)
                .findFirst();
    }

    /**
     * Not static, so it can call the registry's resolve method and reach translationResult. The
     * type parameter ties the holder to a listener of the same type.
     */
    private final class ReferenceToResolve<T> {
        private final T referenceHolder;
        private final String reference;
        private final ReferenceValidationListener<T> listener;
        private final ReferenceType referenceType;

        private ReferenceToResolve(T referenceHolder, String reference, ReferenceValidationListener<T> listener, ReferenceType referenceType) {
            this.referenceHolder = referenceHolder;
            this.reference = reference;
            this.listener = listener;
            this.referenceType = referenceType;
        }

        private void resolve(Definition definition) {
            // The ReferenceRegistry.this qualifier is needed because this class's own resolve
            // method hides the outer one, even though their parameter lists differ.
            ReferenceResolutionResult result = ReferenceRegistry.this.resolve(definition, reference, referenceType);
            // Exactly one listener method runs for each reference: the resolved one receives the
            // JSON reference, and the invalid one receives the result, the original OpenAPI
            // reference and the reason.
            result.getResolvedReference().ifPresentOrElse(
                    resolvedReference -> listener.onResolvedReference(referenceHolder, resolvedReference),
                    () -> listener.onInvalidReference(translationResult, referenceHolder, reference, result.getInvalidReferenceReason()));
        }
    }
}
