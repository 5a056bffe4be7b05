package com.obletix.definitions.utils.utilitary;

import java.util.AbstractMap;
import java.util.Map;

public class MapEntryUtils {

    /**
     * A map entry outside any map; the key and the value may be null.
     */
    public static <K, V> Map.Entry<K, V> createEntry(K key, V value) {
        // SimpleEntry supports setValue, so the returned entry can be changed.
        return new AbstractMap.SimpleEntry<>(key, value);
    }
}
