/*
 * Holds a callback that merges a child TranslationResult's value into a parent value.
 * TranslationResult.combineWith(Combiner) first pulls the child's messages, then calls accept with
 * the parent value. The two factory helpers build combiners that put a child map into a parent map
 * or add a child value to a parent list, and skip null child values.
 */
package com.obletix.definitions.utils.validation;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Merges a child TranslationResult into a parent result: a combiner made by using needs with
 * before getMessages or accept, or they throw.
 */
public class Combiner<T, S> {
	private static final String MISSING_COMBINER = "Please provide a non null combiner function to merge the results";
	private static final String MISSING_CHILD_RESULT = "childTranslationResult should not be null, make sure you provide a translation result using the Combiner.with method.";

	private final BiConsumer<T, S> resultsCombiner;
	/**
	 * Not final and set by with, so calling with again points the same combiner at another child.
	 */
	private TranslationResult<S> childTranslationResult;

	private Combiner(BiConsumer<T, S> resultsCombiner) {
		this.resultsCombiner = resultsCombiner;
	}

	public List<ApiDefinitionMessage> getMessages() {
		Objects.requireNonNull(childTranslationResult, MISSING_CHILD_RESULT);
		return childTranslationResult.getMessages();
	}

	public void accept(T result) {
		Objects.requireNonNull(childTranslationResult, MISSING_CHILD_RESULT);
		// The child value may be null; a callback made through using must handle that itself.
		resultsCombiner.accept(result, childTranslationResult.getResult());
	}

	public static <T, S> Combiner<T, S> using(BiConsumer<T, S> resultsCombiner) {
		// Checked here so a null callback fails when the combiner is created, not later at accept.
		Objects.requireNonNull(resultsCombiner, MISSING_COMBINER);
		return new Combiner<>(resultsCombiner);
	}

	/**
	 * The combiner is given the child result, so calling with is not needed.
	 */
	public static <K, V> Combiner<Map<K, V>, Map<K, V>> putAllInMapIfNotNull(TranslationResult<Map<K, V>> translationResult) {
		return Combiner.<Map<K, V>, Map<K, V>>using((parentMap, childMap) -> {
			// A null child map is skipped. Otherwise entries overwrite: parent {a:1} with child
			// {a:2, b:3} becomes {a:2, b:3}. The parent map must be non-null and mutable.
			if (childMap == null) {
				return;
			}
			parentMap.putAll(childMap);
		}).with(translationResult);
	}

	public static <T> Combiner<List<T>, T> addInListIfNotNull(TranslationResult<T> translationResult) {
		return Combiner.<List<T>, T>using((parentList, element) -> {
			// A child with no result adds nothing, so the list never gets null entries from here.
			if (element == null) {
				return;
			}
			parentList.add(element);
		}).with(translationResult);
	}

	public Combiner<T, S> with(TranslationResult<S> childTranslationResult) {
		this.childTranslationResult = childTranslationResult;
		return this;
	}
}
