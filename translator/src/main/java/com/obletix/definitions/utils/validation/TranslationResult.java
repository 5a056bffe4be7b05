/*
 * Pairs a translated value with the validation messages raised while producing it; most mutators
 * change this instance and return it so calls chain. combineWith and combineMessages merge a child
 * result into this one, and mapResult and toEntryTranslationResult rewrap the value in a new
 * result carrying the messages. internationalize finally resolves message keys for a locale.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.i18n.I18nMessageKey;
import com.obletix.common.i18n.I18nMessages;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

@SuppressWarnings("rawtypes")
public class TranslationResult<T> {

	private T result;

	public List<ApiDefinitionMessage> getMessages() {
		return messages;
	}

	/**
	 * Starts as a fresh mutable list; setMessages and of(result, messages) swap in the caller's
	 * list, which later adds then modify in place.
	 */
	private List<ApiDefinitionMessage> messages = new ArrayList<>();

	/**
	 * Maps null or empty collections to null and returns any other unchanged, so after mapResult
	 * an empty collection leaves hasResult() false.
	 */
	public static <C extends Collection> Function<C, C> EMPTY_COLLECTION_REMOVER() {
		return inputCollection -> {
			if (EvalUtils.isNullOrEmpty(inputCollection))
				return null;
			return inputCollection;
		};
	}

	/**
	 * Same rule as EMPTY_COLLECTION_REMOVER, applied to maps.
	 */
	public static <M extends Map> Function<M, M> EMPTY_MAP_REMOVER() {
		return inputMap -> {
			if (EvalUtils.isNullOrEmpty(inputMap))
				return null;
			return inputMap;
		};
	}

	public TranslationResult() {

	}

	public TranslationResult(T result) {
		this.result = result;
	}

	public TranslationResult<T> addFieldMessage(I18nMessageKey i18nMessageKey, ElementPath elementPath, String code, ValidationMessage.Type type, Object... parameters) {
		return addFieldMessage(i18nMessageKey.getI18nKey(), elementPath, code, type, parameters);
	}

	public TranslationResult<T> addFieldMessage(String key, ElementPath elementPath, String code, ValidationMessage.Type type, Object... parameters) {
		// A null element path gives a global message; the location is always null.
		messages.add(new ApiDefinitionMessage(key, elementPath == null ? null : elementPath.toString(), null, code, type, Arrays.asList(parameters)));
		return this;
	}

	/**
	 * Stores the path string as given; as in the other overload, location stays null.
	 */
	public TranslationResult<T> addFieldMessage(String key, String elementPath, String code, ValidationMessage.Type type, Object... parameters) {
		messages.add(new ApiDefinitionMessage(key, elementPath, null, code, type, Arrays.asList(parameters)));
		return this;
	}

	public TranslationResult<T> addMessage(ApiDefinitionMessage apiDefinitionMessage) {
		messages.add(apiDefinitionMessage);
		return this;
	}

	public TranslationResult<T> addMessages(List<ApiDefinitionMessage> apiDefinitionMessages) {
		this.messages.addAll(apiDefinitionMessages);
		return this;
	}

	public T getResult() {
		return result;
	}

	public TranslationResult<T> setResult(T result) {
		this.result = result;
		return this;
	}

	public TranslationResult<T> setMessages(List<ApiDefinitionMessage> messages) {
		this.messages = messages;
		return this;
	}

	public static <T> TranslationResult<T> empty() {
		return new TranslationResult<>();
	}

	public static <T> TranslationResult<T> of(T result) {
		return new TranslationResult<>(result);
	}

	public static <K, V> TranslationResult<Map.Entry<K, V>> ofEntry(K key, V result) {
		return of(new AbstractMap.SimpleEntry<>(key, result));
	}

	public static <T> TranslationResult<T> of(T result, List<ApiDefinitionMessage> messages) {
		return new TranslationResult<T>().setResult(result).setMessages(messages);
	}

	/**
	 * Appends the child's messages, then passes this value and the child's value, either possibly
	 * null, to the combiner, which must change this value in place.
	 */
	public <S> TranslationResult<T> combineWith(TranslationResult<S> childResult, BiConsumer<T, S> resultsCombiner) {
		addMessages(childResult.getMessages());
		resultsCombiner.accept(getResult(), childResult.getResult());
		return this;
	}

	/**
	 * As above, the combiner's messages are appended before it receives this result's value.
	 */
	public <S> TranslationResult<T> combineWith(Combiner<T, S> combiner) {
		addMessages(combiner.getMessages());
		combiner.accept(getResult());
		return this;
	}

	/**
	 * A null value skips the transformer and gives a null result; the new result copies the
	 * message references into its own list.
	 */
	@SuppressWarnings("unchecked")
	public <S> TranslationResult<S> mapResult(Function<T, S> transformer) {
		return TranslationResult
				.of(Optional.ofNullable(this.result).map(transformer).orElse(null)).addMessages(getMessages());
	}

	/**
	 * Key "get" with value v gives the entry get=v, and the messages are carried over.
	 */
	public <K> TranslationResult<Map.Entry<K, T>> toEntryTranslationResult(K key) {
		return TranslationResult.ofEntry(key, getResult()).addMessages(getMessages());
	}

	public boolean hasResult() {
		return result != null;
	}

	public <S> TranslationResult<T> combineMessages(TranslationResult<S> otherTranslationResult) {
		addMessages(otherTranslationResult.getMessages());
		return this;
	}

	/**
	 * Each key is looked up for the locale and filled with its parameters; element, location, code
	 * and severity pass through unchanged, in stored order.
	 */
	public List<ValidationMessage> internationalizeMessages(Locale locale) {
		return messages.stream().map(apiDefinitionMessage -> new ValidationMessage(apiDefinitionMessage.getElement(),
				I18nMessages.getMessage(locale, apiDefinitionMessage.getKey(), apiDefinitionMessage.getParameters().toArray()),
				apiDefinitionMessage.getLocation(), apiDefinitionMessage.getCode(), apiDefinitionMessage.getSeverity()))
				.collect(Collectors.toList());
	}

	/**
	 * Keeps the same value alongside the localized messages.
	 */
	public InternationalizedTranslationResult<T> internationalize(Locale locale) {
		InternationalizedTranslationResult it = new InternationalizedTranslationResult().setResult(result).setMessages(internationalizeMessages(locale));
		return it;
	}
}
