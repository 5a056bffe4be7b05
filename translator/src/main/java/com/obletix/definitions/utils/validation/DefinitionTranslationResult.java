/*
 * Pairs a source definition with the TranslationResult produced from it, so the input stays next
 * to its output value and messages. Fields are package-private and not final.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.definitions.utils.model.RwadefDefinition;

public class DefinitionTranslationResult<S extends RwadefDefinition, T> {
	S sourceDefinition;
	TranslationResult<T> translationResult;

	public DefinitionTranslationResult(S sourceDefinition, TranslationResult<T> translationResult) {
		this.sourceDefinition = sourceDefinition;
		this.translationResult = translationResult;
	}

	public S getSourceDefinition() {
		return sourceDefinition;
	}

	public TranslationResult<T> getTranslationResult() {
		return translationResult;
	}
}
