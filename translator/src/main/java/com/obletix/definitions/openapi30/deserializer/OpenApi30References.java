package com.obletix.definitions.openapi30.deserializer;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.parser.ResolverCache;
import io.swagger.v3.parser.util.RefUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The resolver replaces path items, parameters and responses given by reference with the elements
 * they lead to (for a reference to a component, the component itself). The reference is then saved
 * as an extension of that element, so that a converter can still refer to the component instead of
 * copying it.
 */
public class OpenApi30References {

    /**
     * The extension holding the reference through which the resolver reached an element.
     */
    static final String SAVED_REFERENCE_EXTENSION = "x-saved-ref";

    /**
     * This matches a reference into any component section, e.g. "#/components/parameters/limit" or
     * "#/components/responses/NotFound".
     */
    private static final String COMPONENT_REFERENCE_PREFIX = "#/components/";

    private OpenApi30References() {
    }

    /**
     * The reference an element holds, or else the one saved when the resolver put it in place of
     * a reference.
     */
    public static Optional<String> getReference(@Nullable String reference, @Nullable Map<String, Object> extensions) {
        // A reference the element still holds wins over a saved one.
        return reference != null ? Optional.of(reference) : getSavedReference(extensions);
    }

    /**
     * The reference saved on an element that the resolver put in place of a reference.
     */
    public static Optional<String> getSavedReference(@Nullable Map<String, Object> extensions) {
        // A saved value that is not a string is ignored, as if none had been saved.
        return Optional.ofNullable(extensions)
                .map(elementExtensions -> elementExtensions.get(SAVED_REFERENCE_EXTENSION))
                .filter(String.class::isInstance)
                .map(String.class::cast);
    }

    /**
     * To be called before resolution: notes the path items, parameters and responses of the paths
     * that are references. The action returned, run after resolution, saves each reference on the
     * element the resolver reached through it, as the reference reads then (the resolver rewrites
     * a reference to another file into one to the component it copies that element to). Parameter
     * and response references are saved only when they lead to a component: any other target is
     * kept as a copy.
     */
    public static Runnable prepareReferenceSaving(@Nullable OpenAPI openApi, ResolverCache cache) {
        List<Runnable> savings = new ArrayList<>();
        // Only references found directly on path items, on their parameters, and on their
        // operations' parameters and responses are noted. References nested deeper are not.
        Optional.ofNullable(openApi).map(OpenAPI::getPaths).ifPresent(paths -> paths.values().forEach(pathItem -> {
            addSaving(savings, cache, pathItem::get$ref, PathItem.class, false,
                      (target, reference) -> target.addExtension(SAVED_REFERENCE_EXTENSION, reference));
            addParameterSavings(savings, cache, pathItem.getParameters());
            pathItem.readOperations().forEach(operation -> {
                addParameterSavings(savings, cache, operation.getParameters());
                Optional.ofNullable(operation.getResponses()).ifPresent(responses -> responses.values().forEach(response ->
                        addSaving(savings, cache, response::get$ref, ApiResponse.class, true,
                                  (target, reference) -> target.addExtension(SAVED_REFERENCE_EXTENSION, reference))));
            });
        }));
        // Savings run in the order the references were noted. A target reached twice keeps the
        // reference saved last.
        return () -> savings.forEach(Runnable::run);
    }

    /**
     * A null parameter list adds nothing.
     */
    private static void addParameterSavings(List<Runnable> savings, ResolverCache cache, @Nullable Collection<Parameter> parameters) {
        Optional.ofNullable(parameters).ifPresent(elements -> elements.forEach(parameter ->
                addSaving(savings, cache, parameter::get$ref, Parameter.class, true,
                          (target, reference) -> target.addExtension(SAVED_REFERENCE_EXTENSION, reference))));
    }

    /**
     * This notes one reference. The saver writes it on the target, and onlyComponentReferences
     * limits saving to references under "#/components/".
     */
    private static <T> void addSaving(List<Runnable> savings,
                                      ResolverCache cache,
                                      Supplier<String> reference,
                                      Class<T> elementClass,
                                      boolean onlyComponentReferences,
                                      BiConsumer<T, String> saver) {
        // An element without a reference is skipped now, before resolution runs, so only elements
        // that held one get a saving.
        if (reference.get() == null) {
            return;
        }
        // This runs after resolution. The reference is read again from the same element, so a
        // rewritten reference is the one saved.
        savings.add(() -> {
            String resolvedReference = reference.get();
            // Path item references skip this test and are saved whatever their target.
            if (onlyComponentReferences && !resolvedReference.startsWith(COMPONENT_REFERENCE_PREFIX)) {
                return;
            }
            // An unresolvable reference leads to no element: the resolver kept the element holding it.
            Optional.ofNullable(cache.loadRef(resolvedReference, RefUtils.computeRefFormat(resolvedReference), elementClass))
                    .ifPresent(target -> saver.accept(target, resolvedReference));
        });
    }
}
