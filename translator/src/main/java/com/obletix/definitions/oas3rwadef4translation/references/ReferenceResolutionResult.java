package com.obletix.definitions.oas3rwadef4translation.references;

import java.util.Optional;

/**
 * The outcome of looking an OpenAPI 3.0 reference up in the converted RWADEF 4 definition: either
 * the JSON reference of the element it leads to, or the reason it leads to none.
 */
public class ReferenceResolutionResult {

    /**
     * Why a reference leads to no element.
     */
    public enum InvalidReferenceReason {
        /**
         * The reference has the form expected for its kind, but no component of that name exists.
         */
        BROKEN,
        /**
         * The reference does not have the form expected for its kind, e.g. "#/paths/~1pets" where
         * a schema reference "#/components/schemas/{name}" is expected.
         */
        MALFORMED
    }

    /**
     * Exactly one of the two fields is set: resolved passes a null reason and invalid passes a
     * null reference.
     */
    private final String resolvedReference;
    private final InvalidReferenceReason invalidReferenceReason;

    /**
     * Private, so results come only from the two factories below and a resolved result never
     * carries a reason.
     */
    private ReferenceResolutionResult(String resolvedReference, InvalidReferenceReason invalidReferenceReason) {
        this.resolvedReference = resolvedReference;
        this.invalidReferenceReason = invalidReferenceReason;
    }

    public static ReferenceResolutionResult resolved(String rwadef4JsonReference) {
        return new ReferenceResolutionResult(rwadef4JsonReference, null);
    }

    public static ReferenceResolutionResult invalid(InvalidReferenceReason invalidReferenceReason) {
        return new ReferenceResolutionResult(null, invalidReferenceReason);
    }

    /**
     * The RWADEF 4 JSON reference of the element reached, empty when the reference is invalid.
     */
    public Optional<String> getResolvedReference() {
        // Empty for an invalid result, because its reference field is null.
        return Optional.ofNullable(resolvedReference);
    }

    /**
     * Null when the reference resolved; read it only when the resolved reference is empty.
     */
    public InvalidReferenceReason getInvalidReferenceReason() {
        return invalidReferenceReason;
    }
}
