package com.obletix.definitions.rwadef4.references;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.ReferenceElement;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferenceResolutionListener;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility component for references.
 */
public class ReferenceResolver {

    /**
     * A flag indicating if the {@link #resolveRwadef4Reference(Definition, ReferenceElement, RecursivenessOption) reference resolution} must be recursive or not.
     */
    public enum RecursivenessOption {
        /**
         * The reference resolution must be recursive.
         */
        RECURSIVE,
        /**
         * The reference resolution must NOT be recursive.
         */
        NON_RECURSIVE
    }

    /**
     * Resolve a json-reference - Evaluates and validates the reference.
     *
     * @param definition    the rwadef4 Definition
     * @param reference     the reference to resolve
     * @return the resolved reference, or an empty Optional if the reference could not be resolved to an existing element.
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, ReferenceElement reference) {
        return resolveRwadef4Reference(definition, reference, RecursivenessOption.RECURSIVE, null);
    }

    /**
     * Resolve a json-reference - Evaluates and validates the reference.
     *
     * @param definition    the rwadef4 Definition
     * @param reference     the reference to resolve
     * @param recursive a flag indicating if the resolution must resolve the reference even if it points to another reference.
     * @return the resolved reference, or an empty Optional if the reference could not be resolved to an existing element.
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, ReferenceElement reference, RecursivenessOption recursive) {
        return resolveRwadef4Reference(definition, reference, recursive, null);
    }

    /**
     * Resolve a json-reference - Evaluates and validates the reference.
     *
     * @param definition    the rwadef4 Definition
     * @param reference     the reference to resolve
     * @param recursive     a flag indicating if the resolution must resolve the reference even if it points to another reference.
     * @param referenceResolutionListener a listener to inform about resolution failure on $ref on fields which should have one
     * @return the resolved reference, or an empty Optional if the reference could not be resolved to an existing element.
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, ReferenceElement reference, RecursivenessOption recursive, @Nullable JsonReferenceResolutionListener referenceResolutionListener) {
        // Walks the chain of references, keeping every visited element so a loop can be detected
        // and reported rather than followed forever.
        ReferenceElement currentReference = reference;
        boolean isFirstReferenceInChain = true;
        boolean isCircularReference = false;

        Deque<Object> referenceChain = new ArrayDeque<>();
        // The starting reference is the chain's first entry, so a reference that eventually points
        // back to it is caught as circular.
        referenceChain.add(reference);

        Optional<Object> optionalTarget;
        boolean isReferenceToAReference;
        do {
            JsonReference jsonReference = JsonReference.parse(currentReference.getReferencedElementJsonReference());

            // Only the first hop informs the listener; later hops are resolved silently, so a
            // failure is reported at most once per call.
            if (isFirstReferenceInChain) {
                optionalTarget = Rwadef4JsonReferences.resolve(definition, jsonReference, referenceResolutionListener);
            } else {
                optionalTarget = Rwadef4JsonReferences.resolve(definition, jsonReference);
            }

            // An empty result also ends the loop, and the whole method then returns an empty
            // Optional even if earlier hops resolved.
            isReferenceToAReference = optionalTarget.isPresent() && optionalTarget.get() instanceof ReferenceElement;
            if (isReferenceToAReference) {
                // Any ReferenceElement target is followed, whatever kind of reference element it
                // is.
                currentReference = (ReferenceElement) optionalTarget.get();
                isFirstReferenceInChain = false;

                // Containment uses the elements' equals; on a revisit the repeat is not added and
                // the loop stops, leaving the revisited element as the target.
                if (referenceChain.contains(currentReference)) {
                    isCircularReference = true;
                } else {
                    referenceChain.add(currentReference);
                }
            }

        } while (!isCircularReference && isReferenceToAReference && recursive == RecursivenessOption.RECURSIVE);
        // The flag is copied into an effectively final local so the lambda below can capture it.
        boolean circular = isCircularReference;
        return optionalTarget.map(target -> new ReferenceChain(target, referenceChain, circular));
    }

    /**
     * Resolve an example or a reference to an example
     *
     * @param dataTypeTranslation the translation to fill with messages
     * @param rwadef4Definition the rwadef4 definition
     * @param exampleOrReference the example of a reference to an example
     * @return the resolved example, or an empty Optional if the reference could not be resolved.
     */
    public static <S> Optional<Example> resolveExampleOrReference(
        TranslationResult<S> dataTypeTranslation,
        Definition rwadef4Definition,
        ExampleOrReference exampleOrReference
        ) {
        // An inline example is returned as is, with no validation message.
        if (exampleOrReference instanceof Example) {
            return Optional.of((Example) exampleOrReference);
        }

        // Anything that is not an Example is assumed to be an ExampleReference; another subtype
        // would throw ClassCastException.
        ExampleReference exampleReference = (ExampleReference) exampleOrReference;
        return ReferenceResolver.resolveExampleReference(dataTypeTranslation, rwadef4Definition, exampleReference)
            .map(example -> {
                // The resolved example is the shared target object, so a copy takes the reference's
                // name; the copy keeps the target's parent, which locates its messages.
                Example namedExample = new Example().name(exampleReference.name).componentName(example.componentName)
                    .description(example.description).value(example.value);
                namedExample.setParent(example.getParent());
                return namedExample;
            });
    }

    /**
     * Resolve a reference to an example
     *
     * @param dataTypeTranslation the translation to fill with messages
     * @param rwadef4Definition the rwadef4 definition
     * @param exampleReference the rwadef4 example reference to resolve
     * @return the resolved example, or an empty Optional if the reference could not be resolved.
     */
    public static <S> Optional<Example> resolveExampleReference(
        TranslationResult<S> dataTypeTranslation,
        Definition rwadef4Definition,
        ExampleReference exampleReference
    ) {
        // A one-element stream is used only to chain parse, resolve and validate; findFirst yields
        // empty when validation drops the target.
        return Stream.of(exampleReference.getReferencedElementJsonReference())
            .map(JsonReference::parse)
            .map(jsonReference -> Rwadef4JsonReferences.resolve(rwadef4Definition, jsonReference))
            .map(resolvedReference -> ReferenceResolver.validateReference(
                resolvedReference,
                dataTypeTranslation,
                exampleReference.getFunctionalPath(),
                Example.class
            ))
            .flatMap(StreamUtils::optionalAsStream)
            .findFirst();
    }

    /**
     * Resolve the target of a section reference
     *
     * @param translationResult the translation result to fill with translation messages
     * @param definition        the rwadef4 definition
     * @param sectionElement    the element which may reference a section (e.g. a variable, a method or a section)
     * @return the name of the referenced section
     */
    public static Optional<String> getResolvedSectionName(
        TranslationResult<?> translationResult,
        Definition definition,
        SectionElement sectionElement
    ) {
        // A missing section is not a broken reference, so no message is added.
        if (sectionElement.getSection() == null) {
            return Optional.empty();
        }

        return Stream.of(sectionElement)
            .map(SectionElement::getSection)
            .map(JsonReference::parse)
            .map(jsonReference -> Rwadef4JsonReferences.resolve(definition, jsonReference))
            .map(resolvedReference -> ReferenceResolver.validateReference(
                resolvedReference,
                translationResult,
                sectionElement.getFunctionalPath().resolve("section"),
                Section.class
            ))
            .flatMap(StreamUtils::optionalAsStream)
            .map(section -> section.name)
            .findFirst();
    }

    /**
     * Checks that the reference is valid (exists, and has a valid type) and adds the appropriate translation messages.
     *
     * @param resolvedReference the reference to resolve
     * @param translationResult the translation to fill with messages
     * @param <T>               the expected type of the element
     * @return the resolved element, or an empty Optional if the validation fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> validateReference(
        Optional<Object> resolvedReference,
        TranslationResult<?> translationResult,
        ElementPath elementPath,
        Class<T> targetType
    ) {
        // Exactly one warning is added per failure: broken when nothing resolved, wrong type when
        // the target has another class. Both return empty.
        if (!resolvedReference.isPresent()) {
            ReferenceMessage.INVALID_BROKEN_REFERENCE.addMessage(translationResult, elementPath, ValidationMessage.Type.warning);
        } else if (!targetType.isInstance(resolvedReference.get())) {
            ReferenceMessage.REFERENCE_TO_AN_INVALID_TYPE.addMessage(translationResult, elementPath, ValidationMessage.Type.warning, targetType.getSimpleName());
        }

        // The unchecked cast is covered by the isInstance filter just before it.
        return resolvedReference
            .filter(targetType::isInstance)
            .map(target -> (T) target);
    }

    /**
     * Resolve SecuredBy scopes
     *
     * @param translationResult   the translation result to fill with translation messages
     * @param rwadef4Definition   the rwadef4 definition
     * @param parentElementPath   the path of the parent element
     * @param rwadef4SecuredBy    the scopes reference
     * @return the resolved SecuredBy Scopes
     */
    public static List<String> resolveSecuredByScopes(
        TranslationResult<?> translationResult,
        Definition rwadef4Definition,
        ElementPath parentElementPath,
        SecuredBy rwadef4SecuredBy
    ) {
        ElementPath securedByPath = parentElementPath.resolve("securedBy");
        // A null scopes list yields null, not an empty list, so callers can tell an absent list
        // from an empty one; the computed path goes unused then.
        if (rwadef4SecuredBy.scopes == null) {
            return null;
        }

        // Broken or wrongly typed scopes are warned about and dropped, so the result can be
        // shorter than the input; order is kept.
        return rwadef4SecuredBy.scopes.stream()
            .map(JsonReference::parse)
            .map(jsonReference -> Rwadef4JsonReferences.resolve(rwadef4Definition, jsonReference))
            .map(resolvedReference -> ReferenceResolver.validateReference(
                resolvedReference,
                translationResult,
                securedByPath.resolve("scopes"),
                Scope.class
            ))
            .flatMap(StreamUtils::optionalAsStream)
            .map(scope -> scope.name)
            .collect(Collectors.toList());
    }

    /**
     * Resolve SecuredBy scheme
     *
     * @param translationResult   the translation result to fill with translation messages
     * @param rwadef4Definition   the rwadef4 definition
     * @param rwadef4SecuredBy    the securedBy holding the scheme reference
     * @param securedByElementPath the path of the securedBy element
     * @return the resolved SecuredBy Scheme
     */
    public static @NotNull Optional<SecurityScheme> resolveSecuredBy(
        TranslationResult<?> translationResult,
        Definition rwadef4Definition,
        SecuredBy rwadef4SecuredBy,
        ElementPath securedByElementPath
    ) {
        // A null securedBy gives an empty result with no warning; a null scheme reaches
        // JsonReference.parse.
        return Optional.ofNullable(rwadef4SecuredBy)
            .map(securedBy -> JsonReference.parse(securedBy.scheme))
            .map(jsonReference -> Rwadef4JsonReferences.resolve(rwadef4Definition, jsonReference))
            .flatMap(resolvedReference -> ReferenceResolver.validateReference(
                resolvedReference,
                translationResult,
                securedByElementPath,
                SecurityScheme.class
            ));
    }

    /**
     * Resolves a reference to a {@link Response}.
     *
     * @param translationResult   the translation result to fill with translation messages
     * @param rwadef4Definition   the rwadef4 definition
     * @param responseReference the response reference
     * @return the reference {@link Response}, or an empty Optional if the reference is invalid or the target is not a {@link Response}.
     */
    public static Optional<Response> resolveResponseComponent(
        TranslationResult<?> translationResult,
        Definition rwadef4Definition,
        ResponseReference responseReference
    ) {
        // A null reference string gives an empty result with no warning, unlike an unresolvable
        // one.
        return Optional.ofNullable(responseReference.reference)
            .map(JsonReference::parse)
            .map(jsonReference -> Rwadef4JsonReferences.resolve(rwadef4Definition, jsonReference))
            .flatMap(resolvedReference ->
                ReferenceResolver.validateReference(resolvedReference, translationResult, responseReference.getFunctionalPath(), Response.class));
    }
}
