/*
 * Null-tolerant helpers for emptiness checks, conversions, stream and collection access, splitting
 * and reducing. Most conversions go through safeEval, which turns a null input, a thrown exception
 * or a null result into a fallback given by the caller (null by default). The reduce overloads
 * pass the reducer a running index. The iterator form keeps its state in Holder because a lambda
 * cannot reassign local variables.
 */
package com.obletix.definitions.utils.utilitary;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvalUtils {

    /**
     * Mutable box whose field can be written from inside a lambda.
     */
    public static class Holder<T> {
        public T value;

        public Holder() {
        }

        public Holder(T value) {
            this.value = value;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(EvalUtils.class);

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Only a zero length counts as empty, so "  " is not empty.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    @SafeVarargs
    public static <T extends String> Optional<T> firstNonEmpty(T... inputs) {
        return Arrays.stream(inputs).filter(input -> !isNullOrEmpty(input)).findFirst();
    }

    @SafeVarargs
    public static <E, T extends Collection<E>> Optional<T> firstNonEmpty(T... inputs) {
        return Arrays.stream(inputs).filter(input -> !isNullOrEmpty(input)).findFirst();
    }

    @SafeVarargs
    public static <T> Optional<T> firstNonNull(T... values) {
        return Arrays.stream(values).filter(Objects::nonNull).findFirst();
    }

    public static <T, R> T ifNotNull(R container, Function<R, T> function) {
        return container == null ? null : function.apply(container);
    }

    public static String safeToString(Object object) {
        return safeEval(object, Object::toString);
    }

    /**
     * Any text other than "true", ignoring case, gives false; only null gives null.
     */
    public static Boolean safeToBoolean(String string) {
        return safeEval(string, Boolean::valueOf);
    }

    public static Long safeToLong(Integer integer) {
        return safeEval(integer, Long::valueOf);
    }

    /**
     * Text that BigInteger cannot parse is logged and turned into null.
     */
    public static BigInteger safeToBigInteger(String string) {
        return safeEval(string, BigInteger::new);
    }

    public static BigInteger safeToBigInteger(Number number) {
        // longValue truncates fractions, so 2.9 becomes 2.
        return safeEval(number, (n) -> BigInteger.valueOf(n.longValue()));
    }

    public static BigDecimal safeToBigDecimal(String string) {
        return safeEval(string, BigDecimal::new);
    }

    public static BigDecimal safeToBigDecimal(Number number) {
        // Goes through doubleValue, so a float 0.1f yields 0.10000000149011612 rather than 0.1.
        return safeEval(number, (n) -> BigDecimal.valueOf(n.doubleValue()));
    }

    public static Long safeToLong(Number number) {
        return safeEval(number, Number::longValue);
    }

    /**
     * Any failure to serialize is rethrown unchecked, with the original exception as its cause.
     */
    public static <T> String wrappedExceptionDump(T input, ObjectMapper mapper) {
        try {
            return mapper.writeValueAsString(input);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <R, T> T safeEval(R container, Function<R, T> function) {
        return safeEval(container, function, null);
    }

    public static <T, R> T safeEval(R container, Function<R, T> function, T fallback) {
        // A function that returns null also ends in the fallback, because Optional.map turns null
        // into an empty Optional.
        return Optional.ofNullable(container)
                .map(safeContainer -> {
                    try {
                        return function.apply(container);
                    } catch (Exception e) {
                        // Exceptions without a message are swallowed without logging.
                        Optional.ofNullable(e.getMessage()).ifPresent(message -> LOGGER.warn("Could not evaluate function: {}", message));
                        return fallback;
                    }
                })
                .orElse(fallback);
    }

    /**
     * The headAndTail method takes an input collection and splits it into a Pair of its head and tail.
     * If at any point an exception is thrown while splitting the input collection, an empty Optional
     * is set as the head.
     *
     * @param inputCollection any collection that is not necessarily null nor empty
     * @return A Pair of a possible head and a tail
     */
    public static <T> Pair<Optional<T>, List<T>> headAndTail(Collection<T> inputCollection) {
        // An empty collection, a null collection or a null first element all make the head empty,
        // because ofThrowable catches the exception from Iterables.get or from Optional.of. For
        // [a,b,c] the result is (a, [b,c]).
        Optional<T> head = EvalUtils.ofThrowable(() -> Iterables.get(inputCollection, 0));
        // A null collection gives an immutable empty tail; otherwise the tail is a new list.
        List<T> tail = safeEval(inputCollection, (collection) -> collection.stream().skip(1).collect(Collectors.toList()), Collections.emptyList());
        return new Pair<>(head, tail);
    }

    /**
     * The validAndInvalid method validates a collection of inputs and outputs a Pair
     * of List (0: "validInputs" and 1: "invalidInputs")
     *
     * @param inputCollection any collection that is not necessarily null nor empty
     * @param predicate       (Required) any Predicate overriding the "test" method
     * @return a Pair of a List of valid and a List of invalid inputs from the collection
     */
    public static <T> Pair<List<T>, List<T>> validAndInvalid(Collection<T> inputCollection, Predicate<T> predicate) {
        // The collection is streamed twice and the predicate runs twice per element, so it must
        // give the same answer both times; a null collection throws.
        return new Pair<>(
                inputCollection.stream().filter(predicate).collect(Collectors.toList()),
                inputCollection.stream().filter(predicate.negate()).collect(Collectors.toList()));
    }

    private static <T> Optional<T> ofThrowable(Supplier<T> supplier) {
        try {
            return Optional.of(supplier.get());
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static <T> T getOrElse(Optional<T> optional, T fallback, Consumer<T> onElse) {
        if (optional.isPresent()) {
            return optional.get();
        } else {
            // onElse receives the fallback just before it is returned.
            onElse.accept(fallback);
            return fallback;
        }
    }

    public static int recursiveFindOccurrences(String originalString, String pieceToSearchFor) {
        // Removes the first match and recurses, so searching "aaaa" for "aa" gives 2. A removal
        // can join text into new matches: searching "aabb" for "ab" gives 2. Pattern.quote makes
        // regex characters match literally.
        return (originalString.contains(pieceToSearchFor))
                ? 1 + recursiveFindOccurrences(originalString.replaceFirst(Pattern.quote(pieceToSearchFor), ""), pieceToSearchFor)
                : 0;
    }

    private static <K, V> Map<K, V> nullToEmptyHasMap(Map<K, V> map) {
        return map != null ? map : new HashMap<>();
    }

    private static <K, V> Map<K, V> nullToEmptyLinkedHasMap(Map<K, V> map) {
        return map != null ? map : new LinkedHashMap<>();
    }

    private static <V> List<V> nullToEmptyArrayList(List<V> list) {
        return list != null ? list : new ArrayList<>();
    }

    /**
     * One shared instance; writing to it throws UnsupportedOperationException.
     */
    private static final Map<?, ?> UNMODIFIABLE_EMPTY_MAP = Collections.unmodifiableMap(new HashMap<>(0));

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> unmodifiableEmptyMap() {
        return ((Map<K, V>) UNMODIFIABLE_EMPTY_MAP);
    }

    /**
     * A null map comes back as the shared unmodifiable empty map, so callers must not add to the
     * result when the input may be null.
     */
    public static <K, V> Map<K, V> safeNullMap(Map<K, V> map) {
        return map != null ? map : unmodifiableEmptyMap();
    }

    private static final List<?> UNMODIFIABLE_EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(0));

    @SuppressWarnings("unchecked")
    public static <V> List<V> unmodifiableEmptyList() {
        return ((List<V>) UNMODIFIABLE_EMPTY_LIST);
    }

    public static <V> List<V> safeNullList(List<V> list) {
        return list != null ? list : unmodifiableEmptyList();
    }

    /**
     * A null collection yields an empty stream instead of throwing.
     */
    public static <T, C extends Collection<T>> Stream<T> safeStream(C unsafeCollection) {
        return Optional.ofNullable(unsafeCollection)
                .map(Collection::stream)
                .orElseGet(Stream::empty);
    }

    public static <K, V, M extends Map<K, V>> Stream<Map.Entry<K, V>> safeStream(M unsafeMap) {
        return Optional.ofNullable(unsafeMap)
                .map(safeMap -> safeMap.entrySet().stream())
                .orElseGet(Stream::empty);
    }

    public static <A, V> A reduce(Collection<V> collection,
                                  TriFunction<A, V, Integer, A> reducer,
                                  A accumulator) {
        // The index passed to the reducer counts from 0 in iteration order: summing value times
        // index over [5,7] from 0 gives 0, then 7.
        A result = accumulator;
        int index = 0;

        for (V value : collection) {
            result = reducer.apply(result, value, index++);
        }
        return result;
    }

    public static <A, V> A reduce(Iterator<V> iterator,
                                  TriFunction<A, V, Integer, A> reducer,
                                  A accumulator) {
        // These holders stand in for local variables that the lambda must update.
        Holder<A> result = new Holder<>(accumulator);
        Holder<Integer> index = new Holder<>(0);

        iterator.forEachRemaining(value -> {
            result.value = reducer.apply(result.value, value, index.value++);
        });
        return result.value;
    }
}
