/*
 * Checks that references inside a definition point at an existing element of the expected kind and
 * records a warning in the shared TranslationResult for each problem it finds. Callers obtain a
 * Validator through newValidator, which binds the result and the definition being checked. Each
 * typed entry point wraps its reference in a ReferenceDataType and calls validateReference with a
 * predicate for the expected target class. validateReference checks the reference syntax, resolves
 * it through ReferenceResolver, detects cycles, and then applies the predicate. The returned
 * boolean lets callers drop or replace references that failed.
 */
package com.obletix.definitions.rwadef4.validation;

import com.google.common.base.Joiner;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceMessage;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class References {
    /**
     * Kind name used in messages for data-type references; the other entry points pass their own
     * kind names, "response" and "section".
     */
    static final String TYPE_ATTRIBUTE = "type";

    public static Validator newValidator(TranslationResult<Definition> translationResult, Definition definition) {
        return new Validator(translationResult, definition);
    }

    /**
     * Holds no state besides the result that warnings are added to and the definition that
     * references are resolved against, so one instance can check any number of references.
     */
    public static class Validator {
        private final TranslationResult<Definition> translationResult;
        private final Definition definition;

        private Validator(TranslationResult<Definition> translationResult, Definition definition) {
            this.translationResult = translationResult;
            this.definition = definition;
        }

        public boolean validateDatatypeReference(ElementPath referencePath, String dataTypeStringReference) {
            // Wraps the raw string in a throwaway ReferenceDataType so that plain string
            // references follow the same resolution path as typed ones.
            ReferenceDataType fakeReferenceDataType = new ReferenceDataType().type(dataTypeStringReference);
            return validateDatatypeReference(referencePath, fakeReferenceDataType);
        }

        public boolean validateDatatypeReference(ElementPath referencePath, ReferenceDataType referenceDataType) {
            // The predicate adds its own warning before returning false, so validateReference adds
            // no second message when the target has the wrong kind.
            return validateReference(referencePath, TYPE_ATTRIBUTE, referenceDataType,
                    target -> {
                        if (target instanceof DataType) {
                            return true;
                        } else {
                            RwaDef4ValidationMessage.REFERENCE_NON_DATA_TYPE
                                    .addMessage(translationResult, referencePath, ValidationMessage.Type.warning);
                            return false;
                        }
                    });
        }

        public boolean validateResponseReference(ElementPath responsePath, ResponseReference responseReference) {
            // The response status is stored as the name so that a cycle message, which lists the
            // name of each chain element, can show it; the cast is needed because name(...) is not
            // statically typed as ReferenceDataType.
            ReferenceDataType fakeReferenceDataType =
                    (ReferenceDataType) new ReferenceDataType().type(responseReference.reference).name(responseReference.status);
            return validateReference(responsePath, "response", fakeReferenceDataType,
                (target) -> {
                    if (target instanceof Response) {
                        return true;
                    } else {
                        RwaDef4ValidationMessage.REFERENCE_NON_RESPONSE
                                .addMessage(translationResult, responsePath, ValidationMessage.Type.warning);

                        return false;
                    }
                }
            );
        }

        public boolean validateSectionReference(ElementPath sectionReferencePath, String sectionReference) {
            ReferenceDataType fakeReferenceDataType = new ReferenceDataType().type(sectionReference);
            return validateReference(sectionReferencePath, "section", fakeReferenceDataType,
                    target -> {
                        if (target instanceof Section) {
                            return true;
                        } else {
                            RwaDef4ValidationMessage.REFERENCE_NON_SECTION
                                    .addMessage(translationResult, sectionReferencePath, ValidationMessage.Type.warning);
                            return false;
                        }
                    });
        }

        /**
         * Returns true when the reference resolves without a cycle through it and the predicate,
         * if any, accepts the final target, or when full resolution fails but the directly named
         * element exists; every failure adds one warning at referencePath.
         */
        public boolean validateReference(ElementPath referencePath,
                                         String referenceParentTypeName,
                                         ReferenceDataType referenceDataType,
                                         @Nullable Predicate<Object> targetPredicate) {
            // The syntax is checked before any resolution, so a malformed reference yields only
            // the broken-reference warning and is never looked up.
            if (!JsonReference.isValidJsonReference(referenceDataType.getReferencedElementJsonReference())) {
                ReferenceMessage.INVALID_BROKEN_REFERENCE
                        .addMessage(translationResult, referencePath, ValidationMessage.Type.warning);
                return false;
            }

            Optional<ReferenceChain> optionalReferenceChain =
                    ReferenceResolver.resolveRwadef4Reference(definition, referenceDataType);

            boolean referenceIsValid = true;
            if (optionalReferenceChain.isPresent()) {
                ReferenceChain referenceChain = optionalReferenceChain.get();
                // A chain can be circular without this reference being one of its members, for
                // example when it leads into a loop further along; only in that case is it still
                // treated as valid. The message lists each chain element's name, for example "A,
                // B, A".
                if (referenceChain.isCircular && referenceChain.isReferenceInCycle(referenceDataType)) {
                    referenceIsValid = false;
                    RwaDef4ValidationMessage.REFERENCE_CYCLE_MEMBER
                            .addMessage(translationResult, referencePath, ValidationMessage.Type.warning, referenceParentTypeName,
                                    Joiner.on(", ").join(referenceChain.chain.stream()
                                            .map(r -> ((ReferenceDataType) r).name).collect(Collectors.toList())));
                }

                // With a cycle there is no meaningful final target to test, so the predicate is
                // skipped and the cycle warning is the only message.
                if (referenceIsValid && targetPredicate != null) { // apply predicate only on targets when there is no cycle
                    referenceIsValid = targetPredicate.test(referenceChain.target);
                }
            } else {
                // Full resolution failed, so a single-step lookup decides whether the directly
                // named element exists; if it does, the reference is kept as valid and no warning
                // is added here.
                Optional<ReferenceChain> optionalDirectReference =
                        ReferenceResolver.resolveRwadef4Reference(definition, referenceDataType,
                                ReferenceResolver.RecursivenessOption.NON_RECURSIVE);
                if (!optionalDirectReference.isPresent()) {
                    referenceIsValid = false;
                    // The kind name fills both message arguments.
                    RwaDef4ValidationMessage.REFERENCE_NON_EXISTING_OBJECT
                            .addMessage(translationResult, referencePath, ValidationMessage.Type.warning,
                                    referenceParentTypeName, referenceParentTypeName);
                }
            }
            return referenceIsValid;
        }
    }
}
