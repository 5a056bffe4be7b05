/*
 * Collects references met while translating rwadef30 into rwadef4 and rewrites them once both
 * definitions exist. It also maps rwadef4 references back to rwadef30 reference strings. During
 * translation the register methods record three kinds of reference in three lists: type
 * references, string attributes and lists of strings. A later call to
 * resolveAndConvertRegisteredReferences walks the rwadef30 definition along each recorded
 * reference and uses Rwadef3ToRwadef4JsonReferenceConverter to build the matching rwadef4
 * reference. The lists are never cleared here, so resolution must follow all registration, and
 * resolving twice would process every earlier entry again.
 */
package com.obletix.definitions.rwadef3rwadef4translation.references;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef3rwadef4translation.utils.JsonReferenceUtils;
import com.obletix.definitions.rwadef4.references.ReferenceMessage;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.jsonreferences.JsonReferenceResolutionListener;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;
import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;
import com.obletix.definitions.utils.utilitary.ReflectionUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferenceMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReferenceMapper.class);

    /**
     * ReferenceDataType instances already placed in the rwadef4 tree whose type still holds an
     * rwadef30 reference string.
     */
    private final List<ReferenceDataType> temporaryRwadef4TypeReferences;
    /**
     * Pending string attributes whose value is set by reflection during resolution.
     */
    private final List<StringReferenceWrapper> stringReferenceWrappers;
    /**
     * Pending lists of rwadef30 reference strings, rewritten in place during resolution.
     */
    private final List<ListOfStringReferencesWrapper> listOfStringReferenceWrappers;

    public ReferenceMapper() {
        this.temporaryRwadef4TypeReferences = new ArrayList<>();
        this.stringReferenceWrappers = new ArrayList<>();
        this.listOfStringReferenceWrappers = new ArrayList<>();
    }

    /**
     * The returned instance is also kept, so the caller can put it into the rwadef4 tree now. Its
     * rwadef30 type string is then replaced in place during resolution, leaving its tree position
     * untouched.
     */
    public ReferenceDataType registerAndConvertRwadef3TypeReference(String rwadef3TypeReference) {
        ReferenceDataType rwadef4TypeReference = new ReferenceDataType()
                .type(rwadef3TypeReference);

        temporaryRwadef4TypeReferences.add(rwadef4TypeReference);

        return rwadef4TypeReference;
    }

    /**
     * Shorthand for when the object owning the attribute is also the element whose functional path
     * locates any warning.
     */
    public void registerRwadef3StringReference(DefinitionElementChild rwadef4Parent, String attributeName, String reference) {
        registerRwadef3StringReference(rwadef4Parent, attributeName, reference, rwadef4Parent);
    }

    /**
     * The parent may be any object, because the attribute is later written by reflection using
     * attributeName. The referenceable parent only supplies the functional path for warnings.
     */
    public void registerRwadef3StringReference(Object rwadef4Parent, String attributeName, String reference, DefinitionElementChild rwadef4ReferenceableParent) {
        stringReferenceWrappers.add(new StringReferenceWrapper(rwadef4Parent, rwadef4ReferenceableParent, attributeName, reference));
    }

    /**
     * The caller's list is kept, not copied, and is cleared and refilled during resolution, so
     * that same list ends up holding rwadef4 references.
     */
    public void registerRwadef3ListOfStringReferences(List<String> rwadef3ListOfStringReferences, DefinitionElementChild rwadef4ReferenceableParent) {
        listOfStringReferenceWrappers.add(new ListOfStringReferencesWrapper(rwadef3ListOfStringReferences, rwadef4ReferenceableParent));
    }

    /**
     * Handles type references first, then string attributes, then string lists, each in
     * registration order. Every broken-reference warning goes into the given translationResult.
     */
    public void resolveAndConvertRegisteredReferences(TranslationResult<com.obletix.definitions.rwadef4.Definition> translationResult,
                                                      Definition rwadef3Definition,
                                                      com.obletix.definitions.rwadef4.Definition rwadef4Definition) {
        temporaryRwadef4TypeReferences.forEach(referenceDataType ->
                resolveDataTypeReference(translationResult, rwadef3Definition, rwadef4Definition, referenceDataType)
        );

        stringReferenceWrappers.forEach(stringReferenceWrapper ->
                resolveStringReference(translationResult, rwadef3Definition, rwadef4Definition, stringReferenceWrapper)
        );

        listOfStringReferenceWrappers.forEach(listOfStringReferencesWrapper -> resolveListOfStringReferences(translationResult,
                rwadef3Definition, rwadef4Definition, listOfStringReferencesWrapper)
        );
    }

    private void resolveDataTypeReference(TranslationResult<com.obletix.definitions.rwadef4.Definition> translationResult,
                                          Definition rwadef3Definition,
                                          com.obletix.definitions.rwadef4.Definition rwadef4Definition,
                                          ReferenceDataType referenceDataType) {
        // On success only the type string changes, and the ReferenceDataType stays where it is in
        // the tree.
        Optional<String> resolvedReference = convertRwadef3ReferenceToRwadef4(rwadef3Definition, rwadef4Definition, referenceDataType.type);
        if (resolvedReference.isPresent()) {
            referenceDataType.type(resolvedReference.get());
        } else {
            ReferenceMessage.INVALID_BROKEN_REFERENCE.addMessage(translationResult, referenceDataType.getFunctionalPath(), ValidationMessage.Type.warning);

            // A broken reference held directly in a UuidMap is replaced by a fallback object type
            // under the same key. Under any other parent it keeps its unresolved rwadef30 string.
            if (referenceDataType.getParent() instanceof UuidMap) {
                @SuppressWarnings("unchecked") UuidMap<DataType<?>> parentMap = ((UuidMap) referenceDataType.getParent());
                // The technical path fragment is read as the map key. UUID.fromString throws
                // IllegalArgumentException if the fragment is not in UUID form.
                UUID referenceUuid = UUID.fromString(referenceDataType.getTechnicalPathFragment());
                parentMap.put(referenceUuid, mapReferenceToFallbackDataType(referenceDataType));
            }
        }
    }

    /**
     * The fallback copies the descriptive attributes of the broken reference (name, examples,
     * restrictions, media types, section, description, required) onto an empty object type.
     */
    private ObjectDataType mapReferenceToFallbackDataType(ReferenceDataType rwadef4Reference) {
        return (ObjectDataType) new ObjectDataType()
                .name(rwadef4Reference.name)
                .examples(rwadef4Reference.examples)
                .restrictions(rwadef4Reference.restrictions)
                .mediaTypes(rwadef4Reference.mediaTypes)
                .section(rwadef4Reference.section)
                .description(rwadef4Reference.description)
                .required(rwadef4Reference.required);
    }

    private void resolveStringReference(TranslationResult<com.obletix.definitions.rwadef4.Definition> translationResult,
                                        Definition rwadef3Definition,
                                        com.obletix.definitions.rwadef4.Definition rwadef4Definition,
                                        StringReferenceWrapper stringReferenceWrapper) {
        Optional<String> resolvedReference = convertRwadef3ReferenceToRwadef4(rwadef3Definition, rwadef4Definition, stringReferenceWrapper.rwadef3Reference);
        // A warning is added, but the code carries on, so a failed resolution writes null into the
        // attribute instead of leaving the rwadef30 string there.
        if (!resolvedReference.isPresent()) {
            ReferenceMessage.INVALID_BROKEN_REFERENCE.addMessage(translationResult, stringReferenceWrapper.referenceableParent.getFunctionalPath(), ValidationMessage.Type.warning);
        }
        String rwadef4Reference = resolvedReference.orElse(null);

        // setFieldSafely reports failure through its return value. A failure is only logged and is
        // not added to translationResult.
        boolean isReferenceConverted = ReflectionUtils.setFieldSafely(stringReferenceWrapper.parent, stringReferenceWrapper.attributeName, rwadef4Reference);
        if (!isReferenceConverted) {
            LOGGER.warn("Unable to set {}#{} attribute value with value '{}'", stringReferenceWrapper.parent.getClass().getSimpleName(), stringReferenceWrapper.attributeName, rwadef4Reference == null ? "null" : rwadef4Reference);
        }
    }

    private void resolveListOfStringReferences(TranslationResult<com.obletix.definitions.rwadef4.Definition> translationResult,
                                               Definition rwadef3Definition,
                                               com.obletix.definitions.rwadef4.Definition rwadef4Definition,
                                               ListOfStringReferencesWrapper listOfStringReferencesWrapper) {
        // Resolved references go into a new list and broken ones are skipped after a warning. For
        // example, three references with one broken leave two in the list.
        List<String> rwadef4References = new ArrayList<>(listOfStringReferencesWrapper.listOfStringReferences.size());
        listOfStringReferencesWrapper.listOfStringReferences.forEach(rwadef3Reference -> {
            Optional<String> resolvedReference = convertRwadef3ReferenceToRwadef4(rwadef3Definition, rwadef4Definition, rwadef3Reference);
            if (resolvedReference.isPresent()) {
                rwadef4References.add(resolvedReference.get());
            } else {
                ReferenceMessage.INVALID_BROKEN_REFERENCE.addMessage(translationResult, listOfStringReferencesWrapper.referenceableParent.getFunctionalPath(), ValidationMessage.Type.warning);
            }
        });
        // Clearing and refilling keeps the same list instance, which is the one the rwadef4
        // element was given at registration.
        listOfStringReferencesWrapper.listOfStringReferences.clear();
        listOfStringReferencesWrapper.listOfStringReferences.addAll(rwadef4References);
    }

    /**
     * Returns empty when the rwadef30 path does not resolve, and also when the rwadef4 walk run
     * alongside it failed at any step.
     */
    private Optional<String> convertRwadef3ReferenceToRwadef4(Definition rwadef3Definition, com.obletix.definitions.rwadef4.Definition rwadef4Definition, String rwadef3Reference) {
        // The raw string goes through fixRwadef3JsonReference first and is then URL-encoded for
        // JsonReferences.resolve.
        NonUrlEncodedJsonReference rwadef3JsonReference = JsonReferenceUtils.fixRwadef3JsonReference(rwadef3Reference);

        // A new converter is made for each reference, because its listener gathers tokens and
        // validity for a single walk. listenAndConvert is called inside the resolve call, before
        // the converter is queried, which otherwise would throw IllegalStateException.
        Rwadef3ToRwadef4JsonReferenceConverter converter = Rwadef3ToRwadef4JsonReferenceConverter.forDefinition(rwadef4Definition);
        Optional<Object> rwadef3Target = JsonReferences
                .resolve(rwadef3Definition, rwadef3JsonReference.toUrlEncodedJsonReference(), converter.listenAndConvert());

        if (!rwadef3Target.isPresent() || !converter.isValidRwadef4Reference()) {
            return Optional.empty();
        }
        return Optional.of(converter.getRwadef4Reference().toString());
    }

    /**
     * Uses recursive resolution by default.
     */
    public Optional<MappedReference> resolveAndConvertRwadef4Reference(com.obletix.definitions.rwadef4.Definition definition,
                                                                       ReferenceDataType referenceDataType) {
        return resolveAndConvertRwadef4Reference(definition, referenceDataType, ReferenceResolver.RecursivenessOption.RECURSIVE);
    }

    public Optional<MappedReference> resolveAndConvertRwadef4Reference(com.obletix.definitions.rwadef4.Definition definition,
                                                                       String referenceAsString,
                                                                       ReferenceResolver.RecursivenessOption recursive) {
        // Wraps the string in a ReferenceDataType that is not part of any tree, so string
        // references use the same resolution path.
        ReferenceDataType referenceDataType = new ReferenceDataType().type(referenceAsString);
        return resolveAndConvertRwadef4Reference(definition, referenceDataType, recursive);
    }

    /**
     * Works in the opposite direction: ReferenceResolver walks the rwadef4 reference while the
     * listener rebuilds an rwadef30 token path.
     */
    public Optional<MappedReference> resolveAndConvertRwadef4Reference(com.obletix.definitions.rwadef4.Definition definition,
                                                                       ReferenceDataType reference,
                                                                       ReferenceResolver.RecursivenessOption recursive) {
        // Filled by the listener during resolution and read in the map step, which runs on the
        // resolver's result after the listener has been called.
        List<String> rwadef3Tokens = new ArrayList<>();
        return ReferenceResolver.resolveRwadef4Reference(definition, reference, recursive, new JsonReferenceResolutionListener() {
            @Override
            public void onSimpleValue(String token, Object resolved) {
                rwadef3Tokens.add(token);
            }

            @Override
            public void onCompositeValue(String token, Object parent, String nextToken, Object child) {
                // After the token of a composite step, the rwadef30 name of the child from
                // resolveNameForRwadef3 is appended. Nothing is appended when the child is null or
                // no name is returned.
                rwadef3Tokens.add(token);

                Optional.ofNullable(child)
                        .map(Rwadef3References::resolveNameForRwadef3)
                        .ifPresent(rwadef3Tokens::add);
            }
        }).map(referenceChain -> {
            // The tokens are joined into a non-URL-encoded reference, then
            // unfixJsonReferenceForRwadef3 turns it into rwadef30 form. MappedReference pairs that
            // string with the resolved target and the chain.
            String newReference = new NonUrlEncodedJsonReference(rwadef3Tokens).toString();
            String unfixedRwadef3Reference = JsonReferenceUtils.unfixJsonReferenceForRwadef3(newReference);
            return new MappedReference(referenceChain.target, referenceChain, unfixedRwadef3Reference);
        });
    }

    /**
     * One pending string attribute: parent receives the value, and referenceableParent gives the
     * path for warnings.
     */
    private static class StringReferenceWrapper {
        final Object parent;
        final DefinitionElementChild referenceableParent;
        final String attributeName;
        final String rwadef3Reference;

        StringReferenceWrapper(Object parent, DefinitionElementChild referenceableParent, String attributeName, String rwadef3Reference) {
            this.parent = parent;
            this.referenceableParent = referenceableParent;
            this.attributeName = attributeName;
            this.rwadef3Reference = rwadef3Reference;
        }
    }

    /**
     * One pending list registration. The list is the caller's own instance, changed in place.
     */
    private static class ListOfStringReferencesWrapper {
        final List<String> listOfStringReferences;
        final DefinitionElementChild referenceableParent;

        ListOfStringReferencesWrapper(List<String> listOfStringReferences, DefinitionElementChild referenceableParent) {
            this.listOfStringReferences = listOfStringReferences;
            this.referenceableParent = referenceableParent;
        }
    }
}
