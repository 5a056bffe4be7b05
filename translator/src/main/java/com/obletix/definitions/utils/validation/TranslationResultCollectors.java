/*
 * Collects a stream of translation results, each holding one map entry, into a single translation
 * result that holds an insertion-ordered map. The supplier creates an empty map result. The
 * accumulator feeds each element into that map through combineWith. The merger joins partial
 * results, as a parallel stream does: duplicate keys throw there, and the messages are carried
 * over.
 */
package com.obletix.definitions.utils.validation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Supplier;
import java.util.stream.Collector;

public class TranslationResultCollectors {

    /**
     * Decides whether an entry whose value is null is put into the map or dropped.
     */
    public enum MapOption {
        DISCARD_NULL_RESULT_ENTRIES,
        KEEP_NULL_RESULT_ENTRIES
    }

    /**
     * Keeps entries with null values, the same as passing KEEP_NULL_RESULT_ENTRIES.
     */
    public static <K, V> Collector<TranslationResult<Map.Entry<K, V>>, TranslationResult<Map<K, V>>, TranslationResult<Map<K, V>>> toTranslationResultMap() {
        return Collector.of(mapTranslationResultSupplier(),
                            accumulator(MapOption.KEEP_NULL_RESULT_ENTRIES),
                            translationResultMerger(throwingMerger()));
    }

    public static <K, V> Collector<TranslationResult<Map.Entry<K, V>>, TranslationResult<Map<K, V>>, TranslationResult<Map<K, V>>> toTranslationResultMap(MapOption mapOption) {
        return Collector.of(mapTranslationResultSupplier(),
                            accumulator(mapOption),
                            translationResultMerger(throwingMerger()));
    }

    /**
     * Each mode passes the incoming entry result to combineWith on the running map result,
     * together with a consumer that writes the entry into the map. Because put is used, a repeated
     * key replaces the earlier value here. The duplicate-key exception only applies when partial
     * results are merged.
     */
    private static <K, V> BiConsumer<TranslationResult<Map<K, V>>, TranslationResult<Map.Entry<K, V>>> accumulator(MapOption mapOption) {
        switch (mapOption) {
            case KEEP_NULL_RESULT_ENTRIES:
                return (mapTranslationResult, entryTranslationResult) -> mapTranslationResult.combineWith(entryTranslationResult,
                                                                                                          (map, entry) -> map.put(entry.getKey(), entry.getValue()));
            case DISCARD_NULL_RESULT_ENTRIES:
                return (mapTranslationResult, entryTranslationResult) -> mapTranslationResult.combineWith(entryTranslationResult,
                                                                                                          (map, entry) -> {
                                                                                                              // A dropped entry leaves no key at all, so in this
                                                                                                              // mode the map never holds a null value.
                                                                                                              if (entry.getValue() != null) {
                                                                                                                  map.put(entry.getKey(), entry.getValue());
                                                                                                              }
                                                                                                          });
            default:
                throw new UnsupportedOperationException(String.format("Unsupported MapOption %s", mapOption));
        }
    }

    //simple wrapper to add a detail to the default duplicate key exception
    private static <T> BinaryOperator<T> throwingMerger() {
        // Map.merge calls this only when the key is already present. u is the value already stored
        // for that key, and it is what the message shows.
        return (u, v) -> {
            throw new IllegalStateException(String.format("Duplicate key %s", u));
        };
    }

    private static <K, V> BinaryOperator<TranslationResult<Map<K, V>>> translationResultMerger(BinaryOperator<V> mergeFunction) {
        // Mutates m1 in place. Each entry of m2 is merged into m1's map, then m2's messages are
        // added to m1, and the result of addMessages is returned.
        return (m1, m2) -> {
            // addAll would be more efficient (?) but to use the merge function we need to loop each item.
            for (Map.Entry<K, V> e : m2.getResult().entrySet()) {
                m1.getResult().merge(e.getKey(), e.getValue(), mergeFunction);
            }
            return m1.addMessages(m2.getMessages());
        };

    }

    private static <K,V> Supplier<TranslationResult<Map<K, V>>> mapTranslationResultSupplier() {
        // LinkedHashMap keeps insertion order, so the collected map iterates in stream encounter
        // order.
        return () -> TranslationResult.of(new LinkedHashMap<>());
    }
}
