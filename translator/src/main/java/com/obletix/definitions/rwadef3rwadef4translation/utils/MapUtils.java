/*
 * Builds a new map from the values of an input map and discards the input's keys. Each value that
 * passes the optional predicate goes through a key mapper and a value mapper, and the results are
 * collected with StreamUtils.toLinkedHashMap.
 */
package com.obletix.definitions.rwadef3rwadef4translation.utils;

import com.obletix.definitions.utils.utilitary.StreamUtils;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class MapUtils {

	public static <T, K, V> Map<K, V> convertIgnoringKey(Map<?, T> input,
	                                                     Function<? super T, ? extends K> keyMapper,
	                                                     Function<? super T, ? extends V> valueMapper,
	                                                     @Nullable Predicate<? super T> predicate) {
		// A null predicate becomes one that accepts everything, so every value of the input is
		// converted.
		Predicate<? super T> conversionFilter = predicate == null ? t -> true : predicate;
		return input
			.values()
			.stream()
			.filter(conversionFilter)
			.collect(StreamUtils.toLinkedHashMap(keyMapper, valueMapper));
	}

	/**
	 * Converts every value of the input, exactly as if a null predicate had been passed.
	 */
	public static <T, K, V> Map<K, V> convertIgnoringKey(Map<?, T> input,
	                                                     Function<? super T, ? extends K> keyMapper,
	                                                     Function<? super T, ? extends V> valueMapper) {
		return convertIgnoringKey(input, keyMapper, valueMapper, null);
	}
}
