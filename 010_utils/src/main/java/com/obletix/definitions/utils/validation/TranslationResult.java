/*
 * Carries a translated value of type T together with the ApiDefinitionMessage entries gathered
 * while producing it. Builder methods append messages and return this, so calls chain. Child
 * results merge in through combineWith, which appends the child's messages and then passes both
 * values to a callback. mapResult and toEntryTranslationResult build new results that carry this
 * one's messages. At the end, internationalize renders each message key and its parameters into a
 * ValidationMessage for a locale and class loader.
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

public class TranslationResult<T> {
	private T result;

	/**
	 * Starts as a mutable ArrayList, but setMessages and of(result, messages) swap in the caller's
	 * list, so later add calls write into that list and it must then accept additions.
	 */
	private List<ApiDefinitionMessage> messages = new ArrayList<>();

	/**
	 * When EvalUtils.isNullOrEmpty holds for the input, yields null, otherwise the same instance.
	 * With mapResult, an empty list result becomes null, so hasResult then returns false.
	 */
	public static <C extends Collection> Function<C, C> EMPTY_COLLECTION_REMOVER() {
		return inputCollection -> EvalUtils.isNullOrEmpty(inputCollection)
				? null
				: inputCollection;
	}

	public static <M extends Map> Function<M, M> EMPTY_MAP_REMOVER() {
		return inputMap -> EvalUtils.isNullOrEmpty(inputMap)
				? null
				: inputMap;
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
		// The path is stored as its toString form in the element slot, with the location left
		// null.
		messages.add(new ApiDefinitionMessage(key, elementPath.toString(), null, code, type, Arrays.asList(parameters)));
		return this;
	}

	public TranslationResult<T> addFieldMessage(String key, String elementPath, String code, ValidationMessage.Type type, Object... parameters) {
		messages.add(new ApiDefinitionMessage(key, elementPath, null, code, type, Arrays.asList(parameters)));
		return this;
	}

	public TranslationResult<T> addMessage(ApiDefinitionMessage apiDefinitionMessage) {
		messages.add(apiDefinitionMessage);
		return this;
	}

	public TranslationResult<T> addMessages(List<ApiDefinitionMessage> apiDefinitionMessages) {
		messages.addAll(apiDefinitionMessages);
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
		return TranslationResult.of(new AbstractMap.SimpleEntry<>(key, result));
	}

	public static <T> TranslationResult<T> of(T result, List<ApiDefinitionMessage> messages) {
		return new TranslationResult<T>()
				.setResult(result)
				.setMessages(messages);
	}

	/**
	 * Messages are appended before the callback runs, so they stay merged even if the callback
	 * throws. The callback gets this result's value as it stands, which may be null.
	 */
	public <S> TranslationResult<T> combineWith(TranslationResult<S> childResult, BiConsumer<T, S> resultsCombiner) {
		addMessages(childResult.getMessages());
		resultsCombiner.accept(this.getResult(), childResult.getResult());
		return this;
	}

	/**
	 * The combiner's getMessages checks for a child result first, so a combiner without a child
	 * throws NullPointerException before any message is added.
	 */
	public <S> TranslationResult<T> combineWith(Combiner<T, S> combiner) {
		addMessages(combiner.getMessages());
		combiner.accept(this.getResult());
		return this;
	}

	/**
	 * The transformer runs only on a non-null value; a null value stays null without calling it.
	 * The new result gets its own list holding the same message objects.
	 */
	public <S> TranslationResult<S> mapResult(Function<T, S> transformer) {
		return TranslationResult.of(
						Optional.ofNullable(result)
								.map(transformer)
								.orElse(null)
				)
				.addMessages(getMessages());
	}

	/**
	 * The entry is built even when the value is null, so the new result's hasResult is true. For
	 * example, key "a" with no value gives the entry ("a", null).
	 */
	public <K> TranslationResult<Map.Entry<K, T>> toEntryTranslationResult(K key) {
		return TranslationResult.<K, T>ofEntry(key, getResult())
				.addMessages(getMessages());
	}

	public boolean hasResult() {
		return result != null;
	}

	public List<ApiDefinitionMessage> getMessages() {
		return messages;
	}

	public <S> TranslationResult<T> combineMessages(TranslationResult<S> otherTranslationResult) {
		addMessages(otherTranslationResult.getMessages());
		return this;
	}

	public List<ValidationMessage> internationalizeMessages(Locale locale) {
		// Uses the class loader of the runtime class, which for a subclass is the subclass's
		// loader.
		return internationalizeMessages(locale, this.getClass().getClassLoader());
	}

	public List<ValidationMessage> internationalizeMessages(Locale locale, ClassLoader classLoader) {
		return messages.stream()
				.map(apiDefinitionMessage -> {
					// The parameters list is turned into an array and passed with the key to
					// I18nMessages.getMessage.
					String message = I18nMessages.getMessage(
							locale,
							classLoader,
							apiDefinitionMessage.getKey(),
							apiDefinitionMessage.getParameters().toArray()
					);
					// Element, location, code and severity are copied unchanged; only the text is
					// localized.
					return new ValidationMessage(apiDefinitionMessage.getElement(), message, apiDefinitionMessage.getLocation(), apiDefinitionMessage.getCode(), apiDefinitionMessage.getSeverity());
				})
				.collect(Collectors.toList());
	}

	/**
	 * Messages are rendered now, at this call; the value reference is shared, not copied.
	 */
	public InternationalizedTranslationResult<T> internationalize(Locale locale, ClassLoader classLoader) {
		return new InternationalizedTranslationResult<T>()
				.setResult(this.result)
				.setMessages(this.internationalizeMessages(locale, classLoader));
	}

	public InternationalizedTranslationResult<T> internationalize(Locale locale) {
		return internationalize(locale, this.getClass().getClassLoader());
	}
}
