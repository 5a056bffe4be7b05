/*
 * Reads and writes the "x-talend" vendor extension map on OpenAPI 3 objects. Readers take an
 * extensions map, pull the nested x-talend map and then one named entry, and convert section and
 * text entries through the shared RWADEF4 JSON mapper, skipping entries that fail to convert.
 * Writers build insertion-ordered maps from a Definition's contract sections and texts and attach
 * them to the OpenAPI root, or attach a section name or publication flag to a schema, path item or
 * server. A publication state that is absent or not a Boolean reads as true.
 */
package com.obletix.definitions.oas3rwadef4translation.extensions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.oas3rwadef4translation.utils.SectionElementComparator;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4ObjectMapperProvider;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.servers.Server;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class TalendExtensions {
    private static final String TALEND_EXTENSIONS_ROOT = "x-talend";
    private static final String TALEND_EXTENSION_SECTION = "section";
    private static final String TALEND_EXTENSION_SECTIONS = "sections";
    private static final String TALEND_EXTENSION_TEXTS = "texts";
    private static final String TALEND_EXTENSION_PUBLICATION_STATE = "isPublished";

    private static final ObjectMapper RWADEF4_OBJECT_MAPPER = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getJsonMapper();

    private static final boolean DEFAULT_PUBLICATION_STATE = true;

    private TalendExtensions() {
        // Hide the default constructor
    }

    /**
     * Yields x-talend.section only when it is a String; a null map, a missing or non-Map x-talend,
     * or a non-String value all give empty.
     */
    public static Optional<String> getElementSection(Map<String, Object> oas3Extensions) {
        return getTalendExtensions(oas3Extensions)
                .flatMap((talendExtensions) -> getExtension(talendExtensions, TALEND_EXTENSION_SECTION, String.class));
    }

    /**
     * Each value under x-talend.sections is converted to a Section and then given its map key as
     * its name, so {"Billing": {"description": "d"}} yields one Section named Billing; values that
     * fail conversion are dropped and the rest keep the map's iteration order.
     */
    public static List<Section> getSections(Map<String, Object> oas3Extensions) {
        return StreamUtils.optionalAsStream(getTalendExtensions(oas3Extensions))
                .map((talendExtensions) -> getExtensionsCollection(talendExtensions, TALEND_EXTENSION_SECTIONS))
                .flatMap(StreamUtils::optionalAsStream)
                .flatMap((sections) -> sections.entrySet().stream())
                .map((sectionEntry) -> deserializeSafely(sectionEntry.getValue(), Section.class)
                        .map((section) -> section.name(sectionEntry.getKey()))
                ).flatMap(StreamUtils::optionalAsStream)
                .collect(Collectors.toList());
    }

    /**
     * Only the values under x-talend.texts are converted; their keys (UUIDs when written by
     * addTextsExtension) are not read back.
     */
    public static List<Text> getTexts(Map<String, Object> oas3Extensions) {
        return StreamUtils.optionalAsStream(getTalendExtensions(oas3Extensions))
                .map((talendExtensions) -> getExtensionsCollection(talendExtensions, TALEND_EXTENSION_TEXTS))
                .flatMap(StreamUtils::optionalAsStream)
                .flatMap((sections) -> sections.entrySet().stream())
                .map((textEntry) -> deserializeSafely(textEntry.getValue(), Text.class))
                .flatMap(StreamUtils::optionalAsStream)
                .collect(Collectors.toList());
    }

    /**
     * Sections are keyed by name with a body from getSectionObject; the key is left out entirely
     * when there are no sections, so no empty map is written.
     */
    private static void addSectionsExtension(Map<String, Object> talendExtensions, UuidMap<Section> sections) {
        Map<String, Map<String, String>> sectionsExtensionsMap = sections.values().stream()
                .map((section) -> new AbstractMap.SimpleEntry<>(section.name, getSectionObject(section)))
                .collect(StreamUtils.toLinkedHashMap());

        if (!sectionsExtensionsMap.isEmpty()) {
            talendExtensions.put(TALEND_EXTENSION_SECTIONS, sectionsExtensionsMap);
        }
    }

    /**
     * ImmutableMap.of rejects null values, so a section without a description maps to an empty map
     * rather than a null entry.
     */
    private static Map<String, String> getSectionObject(Section section) {
        return Optional.ofNullable(section.description)
                .map((description) -> (Map<String, String>) ImmutableMap.of("description", description))
                .orElse(Collections.emptyMap());
    }

    /**
     * The Text-to-UUID map is built first because the texts are then sorted as bare values, which
     * drops their UUID keys; each sorted text looks its key up again here.
     */
    private static void addTextsExtension(Definition definition, Map<String, Object> talendExtensions, UuidMap<Text> texts) {
        Map<Text, UUID> textToKeyMap = texts.entrySet().stream()
                .map((textEntry) -> new AbstractMap.SimpleEntry<>(textEntry.getValue(), textEntry.getKey()))
                .collect(StreamUtils.toLinkedHashMap());

        // Output order follows SectionElementComparator for this definition, not the order of the
        // UuidMap.
        Map<UUID, Map<String, String>> textsExtensionsMap = texts.values().stream()
                .sorted(SectionElementComparator.forDefinition(definition))
                .map((textEntry) -> new AbstractMap.SimpleEntry<>(
                        textToKeyMap.get(textEntry),
                        getTextObject(definition, textEntry)))
                .collect(StreamUtils.toLinkedHashMap());

        if (!textsExtensionsMap.isEmpty()) {
            talendExtensions.put(TALEND_EXTENSION_TEXTS, textsExtensionsMap);
        }
    }

    /**
     * Title is always written, even when null; content and section are added only when present,
     * and the section is written as its name rather than as the stored reference.
     */
    private static Map<String, String> getTextObject(Definition definition, Text text) {
        Map<String, String> textObject = new LinkedHashMap<>();
        textObject.put("title", text.title);
        Optional.ofNullable(text.content)
                .ifPresent((textContent) -> textObject.put("content", text.content));
        getSectionNameFromReference(definition, text.section)
                .ifPresent((sectionName) -> textObject.put(TALEND_EXTENSION_SECTION, sectionName));
        return textObject;
    }

    /**
     * A null reference gives empty; otherwise the JSON reference is parsed and resolved against
     * the definition, and the cast expects the target to be a Section.
     */
    private static Optional<String> getSectionNameFromReference(Definition definition, String sectionReference) {
        return StreamUtils.optionalAsStream(Optional.ofNullable(sectionReference))
                .map(JsonReference::parse)
                .map((sectionRef) -> Rwadef4JsonReferences.resolve(definition, sectionRef))
                .flatMap(StreamUtils::optionalAsStream)
                .map((target) -> (Section) target)
                .map((section) -> section.name)
                .findFirst();
    }

    private static Map<String, Object> getExtensionsForSectionReference(String sectionReference) {
        return ImmutableMap.of(TALEND_EXTENSION_SECTION, sectionReference);
    }

    /**
     * isAssignableFrom accepts subtypes, so any Map implementation matches Map.class; a null map,
     * missing key, null value or other type gives empty.
     */
    private static <T> Optional<T> getExtension(Map<String, Object> extensions, String attribute, Class<T> targetType) {
        if (Objects.isNull(extensions)) {
            return Optional.empty();
        }
        Object value = extensions.get(attribute);
        if (Objects.nonNull(value) && targetType.isAssignableFrom(value.getClass())) {
            return Optional.of(targetType.cast(value));
        } else {
            return Optional.empty();
        }
    }

    /**
     * The cast is unchecked: keys and values of the found map are not inspected.
     */
    private static Optional<Map<String, Object>> getExtensionsCollection(Map<String, Object> oas3Extensions, String attribute) {
        return getExtension(oas3Extensions, attribute, Map.class)
                .map((value) -> (Map<String, Object>) value);
    }

    private static Optional<Map<String, Object>> getTalendExtensions(Map<String, Object> oas3Extensions) {
        return getExtensionsCollection(oas3Extensions, TALEND_EXTENSIONS_ROOT);
    }

    /**
     * Any exception from conversion, including a null result rejected by Optional.of, turns into
     * empty so one malformed entry does not stop the rest.
     */
    private static <T> Optional<T> deserializeSafely(Object object, Class<T> targetType) {
        try {
            return Optional.of(RWADEF4_OBJECT_MAPPER.convertValue(object, targetType));
        } catch (Exception e) {
            // Ignore values that are not well formatted
            return Optional.empty();
        }
    }

    /**
     * Sections are added before texts, so x-talend keeps that key order; x-talend is attached only
     * when at least one of them was non-empty.
     */
    public static void addRootExtensions(Definition rwadef4Definition, OpenAPI oas3Definition) {
        Map<String, Object> rootExtensions = new LinkedHashMap<>();
        addSectionsExtension(rootExtensions, rwadef4Definition.contract.sections);
        addTextsExtension(rwadef4Definition, rootExtensions, rwadef4Definition.contract.texts);
        if (!rootExtensions.isEmpty()) {
            oas3Definition.addExtension(TALEND_EXTENSIONS_ROOT, rootExtensions);
        }
    }

    /**
     * The value is an immutable single-entry map holding the section name under "section".
     */
    public static void addSectionExtensionToSchema(Schema schema, String sectionName) {
        schema.addExtension(TALEND_EXTENSIONS_ROOT, getExtensionsForSectionReference(sectionName));
    }

    public static void addSectionExtensionToPathItem(PathItem pathItem, String sectionName) {
        pathItem.addExtension(TALEND_EXTENSIONS_ROOT, getExtensionsForSectionReference(sectionName));
    }

    /**
     * A mutable HashMap is used here, unlike the immutable map used for section references.
     */
    public static void addPublicationStateExtension(Server server, boolean isPublished) {
        Map<String, Object> talendExtension = new HashMap<>();
        talendExtension.put(TALEND_EXTENSION_PUBLICATION_STATE, isPublished);
        server.addExtension(TALEND_EXTENSIONS_ROOT, talendExtension);
    }

    /**
     * Defaults to published when there is no x-talend map or isPublished is missing or not a
     * Boolean.
     */
    public static boolean computePublicationStateFromOasTalendExtension(Map<String, Object> vendorExtensions) {
        return getTalendExtension(vendorExtensions)
                .flatMap(TalendExtensions::getPublicationState)
                .orElse(DEFAULT_PUBLICATION_STATE);
    }

    /**
     * Performs the same lookup as getTalendExtensions.
     */
    private static Optional<Map<String, Object>> getTalendExtension(Map<String, Object> vendorExtensions) {
        return getExtension(vendorExtensions, TALEND_EXTENSIONS_ROOT, Map.class)
                .map(map -> (Map<String, Object>) map);
    }

    private static Optional<Boolean> getPublicationState(Map<String, Object> talendExtensions) {
        return getExtension(talendExtensions, TALEND_EXTENSION_PUBLICATION_STATE, Boolean.class);
    }
}
