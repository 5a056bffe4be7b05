package com.obletix.definitions.utils.jsonreferences;

import java.util.Map;

/**
 * Function called during {@link JsonReferences} resolution when a map is encountered
 * in the middle of a resolution path. This function is in charge of translating
 * a given {@link JsonReference} path fragment to a proper map key.
 */
@FunctionalInterface
public interface JsonReferenceMapKeyAdapter {
    /**
     * Invoked when the {@link String} path fragment should be translated
     * to a map key.
     *
     * @param mapPathFragment The path fragment that resolved to the map.
     * @param parentMap The map which may contain the key.
     * @param pathFragment The path fragment to translate, stored as a {@link String}.
     * @return The key to be used to retrieve the resolved JSON Reference.
     */
    Object adaptKey(String mapPathFragment, Map<?, ?> parentMap, String pathFragment);
}
