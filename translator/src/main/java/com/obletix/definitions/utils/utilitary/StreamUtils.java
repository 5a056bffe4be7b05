/*
 * Stream helpers: copying and mapping lists and maps, where the map functions treat null input
 * through EvalUtils, stateful filters that drop repeated keys, collectors into insertion-ordered
 * maps, and conversion of Optional or nullable values into streams.
 */
package com.obletix.definitions.utils.utilitary;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class StreamUtils {

	public static <T> Predicate<T> not(Predicate<T> t) {
		return t.negate();
	}

	public static <E> List<E> safeNewList(Collection<E> list) {
		// Null in gives null out, unlike safeMapList, which goes through EvalUtils.safeNullList.
		return list != null ? new ArrayList<>(list) : null;
	}

	public static <T, R> List<R> safeMapList(List<T> list, Function<T, R> function) {
		return EvalUtils.safeNullList(list)
				.stream()
				.map(function)
				.collect(Collectors.toList());
	}

	public static <K, T, R> Map<K, R> safeMapMapValue(Map<K, T> map, Function<T, R> valueMapper) {
		return safeMapMap(map, key -> key, valueMapper);
	}

	/**
	 * Output keeps the input's entry order. If two keys map to the same new key, the later value
	 * wins: "A" then "a" mapped with toLowerCase leave one key "a". A value mapper returning null
	 * makes Collectors.toMap throw NullPointerException.
	 */
	public static <TK, TV, RK, RV> Map<RK, RV> safeMapMap(Map<TK, TV> map, Function<TK, RK> keyMapper, Function<TV, RV> valueMapper) {
		return EvalUtils.safeNullMap(map)
				.entrySet()
				.stream()
				.map(entry -> new AbstractMap.SimpleEntry<RK, RV>(
						keyMapper.apply(entry.getKey()),
						valueMapper.apply(entry.getValue())
				))
				.collect(toLinkedHashMap());
	}

	public static <I, K> Predicate<I> distinctByKey(Function<? super I, K> keyExtractor) {
		return distinctByKey(keyExtractor, new HashSet<>());
	}

	/**
	 * The predicate keeps its seen map across calls, so each stream needs a new one. For keys a,
	 * b, a, a it returns true, true, false, false, and duplicates ends as {a}. ConcurrentHashMap
	 * rejects null keys, so a null key throws NullPointerException.
	 */
	public static <I, K> Predicate<I> distinctByKey(Function<? super I, K> keyExtractor, Set<K> duplicates) {
		Map<K, Boolean> seen = new ConcurrentHashMap<>();

		return input -> {
			final K key = keyExtractor.apply(input);
			if (seen.containsKey(key)) {
				duplicates.add(key);
				return false;
			} else {
				seen.put(key, Boolean.TRUE);
				return true;
			}
		};
	}

	public static <K, U>
	Collector<Map.Entry<K, U>, ?, Map<K, U>> toLinkedHashMap() {
		return toLinkedHashMap(Map.Entry::getKey, Map.Entry::getValue);
	}

	public static <T, K, U>
	Collector<T, ?, Map<K, U>> toLinkedHashMap(Function<? super T, ? extends K> keyMapper, Function<? super T, ? extends U> valueMapper) {
		// On a key clash the later value replaces the earlier one, while the key keeps its first
		// position.
		return Collectors.toMap(keyMapper, valueMapper, (v1, v2) -> v2, LinkedHashMap::new);
	}

	public static <K, V> TreeMap<K, V> toTreeMapIfNot(Map<K, V> map) {
		// A TreeMap comes back as the same instance, so changes reach the caller's map. Other maps
		// are copied with natural ordering, so their keys must be Comparable.
		return (map instanceof TreeMap) ? (TreeMap<K, V>) map : new TreeMap<>(map);
	}

	public static <T> Stream<T> optionalAsStream(Optional<T> opt) {
		return opt.map(Stream::of)
				.orElseGet(Stream::empty);
	}

	public static <T> Stream<T> nullableAsStream(@Nullable T opt) {
		return optionalAsStream(Optional.ofNullable(opt));
	}

}
