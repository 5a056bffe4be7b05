package com.obletix.definitions.rwadef4.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * Removes entries from the maps of a definition while it is validated.
 */
public class ValidationUtils {

	private ValidationUtils() {
	}

	/**
	 * Each removed key reaches the callback, always with a null value.
	 */
	public static <K, V> void removeNullValuesFromMap(Map<K, V> map, BiConsumer<K, V> onRemovedEntry) {
		removeValuesFromMap(map, Objects::isNull, onRemovedEntry);
	}

	/**
	 * Removes through the values view, so the map must support removal. No callback is told.
	 */
	public static <K, V> void removeValuesFromMap(Map<K, V> map, Predicate<V> isToRemove) {
		map.values().removeIf(isToRemove);
	}

	/**
	 * The entries to remove are all found first, then removed one by one, each then given to the
	 * callback, so the predicate never sees a map that is being changed.
	 */
	public static <K, V> void removeValuesFromMap(Map<K, V> map, Predicate<V> isToRemove, BiConsumer<K, V> onRemovedEntry) {
		List<K> keysToRemove = new ArrayList<>();
		map.forEach((key, value) -> {
			if (isToRemove.test(value)) {
				keysToRemove.add(key);
			}
		});
		// map.remove gives back the removed value, which is what the callback receives.
		keysToRemove.forEach(key -> onRemovedEntry.accept(key, map.remove(key)));
	}
}
