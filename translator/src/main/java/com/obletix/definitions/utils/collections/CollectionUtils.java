package com.obletix.definitions.utils.collections;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;

public class CollectionUtils {

    private CollectionUtils() {
        // Utility class
    }

    /**
     * Iterates over given Map, calling a callback for each element.
     * @param map the map to iterate over
     * @param consumer the map elements consumer
     * @param <K> the type of the key of each element
     * @param <V> the type of the value of each element
     */
    public static <K, V> void forEachIndexed(Map<K, V> map, TriConsumer<Integer, K, V> consumer) {
        // The index counts entries in the map's own iteration order, starting at 0; for a HashMap
        // that order is not stable between maps.
        int i = 0;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            consumer.accept(i, entry.getKey(), entry.getValue());
            i++;
        }
    }

    /**
     * Iterates over given Collection, calling a callback for each element.
     * @param collection  the collection to iterate over
     * @param consumer the collection elements consumer
     * @param <T> the type of each collection element
     */
    public static <T> void forEachIndexed(Collection<T> collection, BiConsumer<Integer, T> consumer) {
        // Same as the map variant: the index follows the collection's iteration order and starts
        // at 0, e.g. three elements give 0, 1, 2.
        int i = 0;
        for (T element : collection) {
            consumer.accept(i, element);
            i++;
        }
    }
}
