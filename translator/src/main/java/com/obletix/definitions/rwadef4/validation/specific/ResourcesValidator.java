/*
 * Walks every resource of the contract and checks, and where needed repairs, its section
 * reference, path variables and operations, collecting all warnings in one TranslationResult built
 * from the definition. For each operation it validates headers, query parameters and bodies
 * through DataTypes validators with item-specific messages, and checks that each body does not mix
 * webform and non-webform media types. Inline responses have their headers checked, and response
 * references are resolved through References. A reference that does not resolve is later replaced
 * in its parent map by an inline response that carries only the same status. The definition is
 * changed in place, and the same definition is returned inside the result.
 */
package com.obletix.definitions.rwadef4.validation.specific;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.validation.DataTypes;
import com.obletix.definitions.rwadef4.validation.References;
import com.obletix.definitions.rwadef4.validation.RwaDef4ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourcesValidator implements DefinitionElementValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourcesValidator.class);
    /**
     * These two media types count as webform; any other type counts as non-webform in the mixing
     * check.
     */
    private static final List<String> WEBFORM_MEDIA_TYPES = Arrays.asList("multipart/form-data", "application/x-www-form-urlencoded");

    @Override
    public TranslationResult<Definition> validateAndAdapt(Definition definition) {
        TranslationResult<Definition> translationResult = TranslationResult.of(definition);
        definition.contract.resources.values().forEach(resource -> {

            // resource section validation
            if (resource.section != null) {
                // An invalid section reference is cleared instead of kept, so later stages never
                // see a reference that cannot be resolved; the warning was already recorded by the
                // reference validator.
                boolean isSectionReferenceValid =
                        References.newValidator(translationResult, definition)
                                .validateSectionReference(resource.getFunctionalPath().resolve("section"), resource.section);

                if (!isSectionReferenceValid) {
                    resource.section = null;
                }
            }

            // resource path variable validation
            DataTypes.newValidator(translationResult, definition)
                    .usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_PATH_VARIABLE)
                    .usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_PATH_VARIABLE_WITHOUT_NAME)
                    .validateAndAdapt(resource.pathVariables);

            // operation validation
            resource.operations.values().forEach(operation -> validateOperation(translationResult, definition, operation));
        });

        return translationResult;
    }

    private void validateOperation(TranslationResult<Definition> translationResult, Definition definition, Operation operation) {
        // header validation
        DataTypes.Validator headersValidator =
                DataTypes.newValidator(translationResult, definition)
                        .usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_HEADER)
                        .usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_HEADER_WITHOUT_NAME);
        // This validator is kept in a variable because inline response headers below are checked
        // with it, so they get the same header warnings as the operation's own headers.
        headersValidator.validateAndAdapt(operation.headers);

        // query parameter validation
        DataTypes.newValidator(translationResult, definition)
                .usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_QUERY_PARAMETER)
                .usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_QUERY_PARAMETER_WITHOUT_NAME)
                .validateAndAdapt(operation.queryParameters);

        // body type validation
        DataTypes.newValidator(translationResult, definition)
                .removeTypesWithoutName(false)
                .validateAndAdapt(operation.bodies);

        // bodies media types validation
        operation.bodies.values().forEach(body -> validateResponseBody(translationResult, definition, operation.getFunctionalPath().resolve("bodies"), body));

        // business responses headers & inline responses validation, populate invalid response reference list
        List<ResponseReference> invalidResponseReferences = new ArrayList<>();
        // Invalid references are only collected here and replaced after the loop, so the responses
        // map is not modified while its values are being iterated.
        operation.responses.values().forEach(responseOrReference -> {

            if (responseOrReference instanceof Response) {
                Response response = (Response) responseOrReference;
                // Any value that is not a Response is cast to ResponseReference in the else
                // branch, so the responses map is expected to hold only these two kinds.
                headersValidator.validateAndAdapt(response.headers);
            } else { // responseOrReference instanceOf response reference

                ResponseReference responseReference = (ResponseReference) responseOrReference;
                References.Validator referencesValidator = References.newValidator(translationResult, definition);
                boolean isReferenceValid =
                        referencesValidator
                                .validateResponseReference(responseReference.getFunctionalPath(), responseReference);
                if (!isReferenceValid) {
                    invalidResponseReferences.add(responseReference);
                }
            }
        });

        // fix for non-resolvable response reference
        fixInvalidResponseReferences(invalidResponseReferences);
    }

    /**
     * Each invalid reference is swapped for an inline Response under the same key in its parent,
     * so the operation keeps an entry for that status.
     */
    private void fixInvalidResponseReferences(List<ResponseReference> invalidResponseReferences) {
        // replace invalid response references by response definitions, based only on their status
        invalidResponseReferences.forEach(invalidResponseReference -> {
            DefinitionElement invalidReferenceParent = invalidResponseReference.getParent();

            if (invalidReferenceParent instanceof UuidMap) {
                @SuppressWarnings("unchecked")
                UuidMap<ResponseOrReference> parent = (UuidMap<ResponseOrReference>) invalidReferenceParent;

                Response inlineResponse = new Response().status(invalidResponseReference.status);
                // The technical path fragment serves as the map key and must be in UUID form;
                // UUID.fromString throws IllegalArgumentException on anything else.
                String invalidResponseReferenceKey = invalidResponseReference.getTechnicalPathFragment();
                parent.put(UUID.fromString(invalidResponseReferenceKey), inlineResponse);
            } else {
                // With any other parent the reference is left in place and only logged; no
                // validation message is added.
                LOGGER.error("Unexpected parent type ({}) for invalid ResponseReference {}, expected UuidMap",
                        invalidReferenceParent.getClass().getSimpleName(), invalidResponseReference.reference);
            }
        });
    }

    private void validateResponseBody(TranslationResult<Definition> translationResult,
                                      Definition definition,
                                      ElementPath elementPath,
                                      DataType<?> body) {

        // The body's own media types are copied so that falling back to the contract-wide defaults
        // never changes the body; for example, an empty list is checked against the contract's
        // media types.
        List<String> actualMediaTypes = new ArrayList<>(body.mediaTypes);
        if (actualMediaTypes.isEmpty()) {
            actualMediaTypes.addAll(definition.contract.mediaTypes);
        }

        // Example: ["application/json", "multipart/form-data"] splits into webform
        // ['multipart/form-data'] and non-webform ['application/json'].
        List<String> webformMediaTypes = actualMediaTypes.stream().filter(WEBFORM_MEDIA_TYPES::contains).collect(Collectors.toList());
        List<String> nonWebformMediaTypes = actualMediaTypes.stream().filter(m -> !WEBFORM_MEDIA_TYPES.contains(m)).collect(Collectors.toList());
        boolean hasBothMediaTypeKind = webformMediaTypes.size() > 0 && nonWebformMediaTypes.size() > 0;

        if (hasBothMediaTypeKind) {
            // Each group is joined as quoted values, such as 'a','b', using "','" as the separator
            // and "'" as the prefix and suffix; this only warns and does not change the body.
            RwaDef4ValidationMessage.MIXED_WEBFORM_NON_WEBFORM_MEDIATYPES
                    .addMessage(translationResult, elementPath, ValidationMessage.Type.warning,
                            webformMediaTypes.stream().collect(Collectors.joining("','", "'","'")),
                            nonWebformMediaTypes.stream().collect(Collectors.joining("','", "'","'")));
        }
    }
}
