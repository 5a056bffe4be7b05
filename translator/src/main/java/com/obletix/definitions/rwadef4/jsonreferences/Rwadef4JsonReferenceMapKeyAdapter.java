package com.obletix.definitions.rwadef4.jsonreferences;

import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.jsonreferences.JsonReferenceMapKeyAdapter;

import java.util.Map;
import java.util.UUID;

/**
 * Adapts the keys of maps in order to resolve the keys of UuidMaps as UUIDs.
 */
public class Rwadef4JsonReferenceMapKeyAdapter implements JsonReferenceMapKeyAdapter {

    @Override
    public Object adaptKey(String parentToken, Map<?, ?> parentMap, String childKey) {
        // Keys of a UuidMap are UUIDs, so a string key from the reference path must be parsed to
        // find the entry; a malformed string makes UUID.fromString throw IllegalArgumentException.
        if (parentMap instanceof UuidMap) {
            return UUID.fromString(childKey);
        }

        // Any other map keeps the raw string key from the reference token.
        return childKey;
    }
}
