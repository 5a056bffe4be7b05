/*
 * Reconciles each section's element order list with the elements that actually exist in a
 * definition's contract, editing the definition held by the given translation result in place. It
 * first walks texts, resources and types, and appends any element reference that is missing from
 * the order list of its section. It then walks the unsorted order and every section's order, and
 * drops references to elements that do not exist or whose kind is not recognised. Each repair is
 * recorded as a warning in a private message collection. If any were recorded, they are logged
 * together as one error, and the caller's translation result receives none of them.
 */
package com.obletix.definitions.rwadef30.utils.helpers;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromResourcePath;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromTextName;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromTypeName;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getResourcePathFromJsonReference;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getTextNameFromJsonReference;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getTypeNameFromJsonReference;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isReferenceType;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isResource;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isText;
import static com.obletix.definitions.rwadef30.utils.helpers.ElementOrderUtils.getSectionElementOrderAndRemoveSectionIfDoesntExist;
import static com.obletix.definitions.rwadef30.utils.helpers.ElementOrderUtils.getSectionName;
import static com.obletix.definitions.rwadef30.utils.helpers.FixSectionElementOrderHelper.FixSectionElementOrderHelperMessage.EXTRA_SECTION_ELEMENT_ORDER;
import static com.obletix.definitions.rwadef30.utils.helpers.FixSectionElementOrderHelper.FixSectionElementOrderHelperMessage.MISSING_SECTION_ELEMENT_ORDER;
import static com.obletix.definitions.rwadef30.utils.helpers.FixSectionElementOrderHelper.FixSectionElementOrderHelperMessage.UNKNOWN_SECTION_ELEMENT_ORDER;

public class FixSectionElementOrderHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FixSectionElementOrderHelper.class);

    /**
     * Message kinds for the three repairs: a reference added because an element was absent from
     * its section order, a reference removed because its element is gone, and a reference removed
     * because it names no text, resource or type.
     */
    enum FixSectionElementOrderHelperMessage implements ConversionMessage {
        MISSING_SECTION_ELEMENT_ORDER("INTERNAL_3_MISSING_SECTION_ELEMENT_ORDER", "RWADEF3_MISSING_SECTION_ELEMENT_ORDER"),
        EXTRA_SECTION_ELEMENT_ORDER("INTERNAL_3_EXTRA_SECTION_ELEMENT_ORDER", "RWADEF3_EXTRA_SECTION_ELEMENT_ORDER"),
        UNKNOWN_SECTION_ELEMENT_ORDER("INTERNAL_3_UNKNOWN_SECTION_ELEMENT_ORDER", "RWADEF3_UNKNOWN_SECTION_ELEMENT_ORDER");

        private final String code;
        private final String i18nKey;

        FixSectionElementOrderHelperMessage(String code, String i18nKey) {
            this.code = code;
            this.i18nKey = i18nKey;
        }

        @Override
        public String getI18nKey() {
            return i18nKey;
        }

        @Override
        public String getCode() {
            return code;
        }
    }

    /**
     * Collects this helper's warnings separately from the passed-in result; it is read only to
     * decide whether to log and what to log.
     */
    private final TranslationResult<Definition> technicalMessages = TranslationResult.empty();
    private final Definition definition;

    /**
     * Single entry point, which builds a throwaway instance per call so messages never carry over
     * between definitions.
     */
    public static void fixSectionElementOrder(TranslationResult<Definition> translationResult) {
        new FixSectionElementOrderHelper(translationResult).processDefinition();
    }

    private FixSectionElementOrderHelper(TranslationResult<Definition> translationResult) {
        this.definition = translationResult.getResult();
    }

    public void processDefinition() {
        // Additions run before removals, so the removal pass checks the completed lists, including
        // the references appended here.
        definition.contract.texts.forEach((name, text) ->
            addElementIfNotPresentInSectionElementOrder(text, getJsonReferenceFromTextName(name))
        );
        definition.contract.resources.forEach((path, resource) ->
            addElementIfNotPresentInSectionElementOrder(resource, getJsonReferenceFromResourcePath(path))
        );
        definition.contract.types.forEach((name, type) ->
            addElementIfNotPresentInSectionElementOrder(type, getJsonReferenceFromTypeName(name))
        );
        // The unsorted order belongs to no section, so null is passed as the section name used in
        // its warnings.
        removeElementPresentInSectionElementOrderButDoesNotExist(null, definition.contract.unsortedElementOrder);
        definition.contract.sections.forEach((name, section) ->
            removeElementPresentInSectionElementOrderButDoesNotExist(name, section.elementOrder)
        );
        if (!technicalMessages.getMessages().isEmpty()) {
            LOGGER.error(
                "Definition has invalid section element order. If this problem occurs during an import, it is automatically fixed by the import. " +
                    "If it occurs during export or validation, it must be fixed by hand. Details: {}",
                technicalMessages.getMessages()
            );
        }
    }

    private void addElementIfNotPresentInSectionElementOrder(HasSection elementWithSection, String elementReference) {
        List<String> elementOrder = getSectionElementOrderAndRemoveSectionIfDoesntExist(elementWithSection, definition.contract);
        // Uses exact string comparison. A reference already present once or several times is left
        // as is and nothing is logged, and only an absent one is appended at the end of the list.
        for (String elementOrderReference : elementOrder) {
            if (elementOrderReference.equals(elementReference)) {
                return;
            }
        }
        MISSING_SECTION_ELEMENT_ORDER.addMessage(
            technicalMessages, new ElementPath(), ValidationMessage.Type.warning,
            elementReference, getSectionName(elementWithSection.section())
        );
        elementOrder.add(elementReference);
    }

    private void removeElementPresentInSectionElementOrderButDoesNotExist(String section, List<String> elementOrder) {
        // Removal goes through the iterator so entries can be dropped mid-loop without a
        // ConcurrentModificationException. Duplicates of a valid reference are each kept, since
        // only existence is checked.
        for (Iterator<String> it = elementOrder.iterator(); it.hasNext();) {
            String elementReference = it.next();
            // Each reference is classified by kind, and its name or path is looked up in the
            // matching contract map. For example, a type reference whose type name is not a key of
            // types is reported and removed, while one whose name is present stays where it is.
            if (isReferenceType(elementReference)) {
                String typeName = getTypeNameFromJsonReference(elementReference);
                if (!definition.contract.types.containsKey(typeName)) {
                    EXTRA_SECTION_ELEMENT_ORDER.addMessage(
                        technicalMessages, new ElementPath(), ValidationMessage.Type.warning,
                        elementReference, getSectionName(section)
                    );
                    it.remove();
                }
            } else if (isResource(elementReference)) {
                String resourcePath = getResourcePathFromJsonReference(elementReference);
                if (!definition.contract.resources.containsKey(resourcePath)) {
                    EXTRA_SECTION_ELEMENT_ORDER.addMessage(
                        technicalMessages, new ElementPath(), ValidationMessage.Type.warning,
                        elementReference, getSectionName(section)
                    );
                    it.remove();
                }
            } else if (isText(elementReference)) {
                String textName = getTextNameFromJsonReference(elementReference);
                if (!definition.contract.texts.containsKey(textName)) {
                    EXTRA_SECTION_ELEMENT_ORDER.addMessage(
                        technicalMessages, new ElementPath(), ValidationMessage.Type.warning,
                        elementReference, getSectionName(section)
                    );
                    it.remove();
                }
            } else {
                // A reference that is neither a type, a resource nor a text is dropped
                // unconditionally, with its own message kind.
                UNKNOWN_SECTION_ELEMENT_ORDER.addMessage(
                    technicalMessages, new ElementPath(), ValidationMessage.Type.warning,
                    elementReference, getSectionName(section)
                );
                it.remove();
            }
        }
    }
}
