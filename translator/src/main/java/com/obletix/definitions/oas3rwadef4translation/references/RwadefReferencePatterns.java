package com.obletix.definitions.oas3rwadef4translation.references;

import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferenceMapKeyAdapter;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.Arrays;

/**
 * Patterns denoting the various RWADef references found amongst the RWADef elements and that should be converted to JSON references to OAS3 elements
 */
public enum RwadefReferencePatterns {
    /**
     * Each constant maps an RWADef container path to the OAS3 components section that receives the
     * referenced element, keyed by its resolved name rather than its UUID.
     */
    TYPES(new ElementPath().resolve("contract").resolve("types")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("schemas").resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    PATH_VARIABLE_COMPONENT(new ElementPath().resolve("components").resolve("pathVariables")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            // Path variables and query parameters both land in components/parameters, so two
            // RWADef components with the same resolved name would produce the same OAS3 reference.
            return new ElementPath("components").resolve("parameters").resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    QUERY_PARAMETER_COMPONENT(new ElementPath().resolve("components").resolve("queryParameters")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("parameters").resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    RESPONSE_COMPONENT(new ElementPath().resolve("components").resolve("responses")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("responses").resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    HEADER_COMPONENT(new ElementPath().resolve("components").resolve("headers")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            // Headers reached through this pattern also become parameters; callers that need
            // components/headers must use convertRwadefHeaderReferenceToOas instead.
            return new ElementPath("components").resolve("parameters").resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    };

    private final ElementPath rwadefPattern;

    RwadefReferencePatterns(ElementPath rwadefPattern) {
        this.rwadefPattern = rwadefPattern;
    }

    /**
     * The RWADef JSON references are written using UUIDs as keys so we first need to resolve the RWADef JSON reference to a name
     */
    private static String resolveNameFromRwadefJsonReference(ElementPath rwadefReference, Definition definition) {
        // Resolution runs against the whole definition with the RWADef key adapter, so a reference
        // whose UUID is absent yields an empty result and an IllegalArgumentException rather than
        // null.
        return JsonReferences.resolve(definition, JsonReference.parse(rwadefReference.toJsonReference()), null, new Rwadef4JsonReferenceMapKeyAdapter())
                .map(targetAsObject -> (NamedElement) targetAsObject)
                .map(RwadefReferencePatterns::resolveNameFromElement)
                .orElseThrow(() -> new IllegalArgumentException(String.format("JSON reference leads to nowhere: %s", rwadefReference.toJsonReference())));
    }

    /**
     * A ComponentElement prefers its component name and falls back to its plain name only when the
     * component name is null; any other element always uses its plain name.
     */
    private static String resolveNameFromElement(NamedElement namedElement) {
        if (namedElement instanceof ComponentElement) {
            ComponentElement componentElement = (ComponentElement) namedElement;
            return MoreObjects.firstNonNull(componentElement.getComponentName(), namedElement.getName());
        }
        return namedElement.getName();
    }

    /**
     * Checks that a RWADef reference matches any of the defined patterns and converts it to a JSON reference to the equivalent OAS3 element
     *
     * @param rwadefPath the RWADef reference to convert
     * @return a JSON reference leading to the OAS3 component
     */
    public static ElementPath convertRwadefReferenceToOas(ElementPath rwadefPath, Definition definition) {
        // Constants are tried in declaration order and the first match wins, so reordering the
        // enum changes results whenever two patterns could match the same path.
        return Arrays.stream(values())
                .filter(referencePattern -> referencePattern.matchesPattern(rwadefPath)) // the first matching pattern is used
                .findFirst()
                .map(referencePattern -> referencePattern.convertRwadefToOas(rwadefPath, definition))
                .orElseGet(() -> {
                    // Throwing inside orElseGet turns an unmatched path into an
                    // IllegalArgumentException instead of an empty result.
                    throw new IllegalArgumentException(String.format("No pattern matching RWADef reference %s", rwadefPath.toJsonReference()));
                });
    }

    /**
     * Header components found in paths are converted to header components rather than to parameters
     *
     * @param rwadefPath the RWADef reference to the element to convert
     * @return a header component path
     */
    public static ElementPath convertRwadefHeaderReferenceToOas(ElementPath rwadefPath, Definition definition) {
        return new ElementPath("components").resolve("headers").resolve(resolveNameFromRwadefJsonReference(rwadefPath, definition));
    }

    /**
     * Checks if a reference path matches the current pattern
     *
     * @param path The path to check
     * @return True if the path matches
     */
    public boolean matchesPattern(ElementPath path) {
        // Matching is by path ancestry only, so any reference below contract/types, for example,
        // takes the TYPES pattern.
        return path.isChildOf(rwadefPattern);
    }

    /**
     * Converts a RWADef reference to an OAS3 JSON reference
     *
     * @param rwadefReference The RWADef reference
     * @return A JSON reference that can be resolved in the destination OAS3 document
     */
    public abstract ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition);
}
