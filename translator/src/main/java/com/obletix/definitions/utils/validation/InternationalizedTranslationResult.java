/*
 * Holds a translation value with its messages already rendered as ValidationMessage objects;
 * TranslationResult.internationalize fills it through the chaining setters.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

public class InternationalizedTranslationResult<T> {
	private T result;

	private List<ValidationMessage> messages = new ArrayList<>();

	public T getResult() {
		return result;
	}

	public InternationalizedTranslationResult<T> setResult(T result) {
		this.result = result;
		return this;
	}

	public List<ValidationMessage> getMessages() {
		return messages;
	}

	/**
	 * Replaces the list instead of copying it, so the caller's list becomes the one this object
	 * holds.
	 */
	public InternationalizedTranslationResult<T> setMessages(List<ValidationMessage> messages) {
		this.messages = messages;
		return this;
	}
}
