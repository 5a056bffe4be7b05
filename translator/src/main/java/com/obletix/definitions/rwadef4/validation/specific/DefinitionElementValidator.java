package com.obletix.definitions.rwadef4.validation.specific;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Validates one part of a definition, mending it in place where it can, and reports what it found.
 */
public interface DefinitionElementValidator {

	/**
	 * Returns its own result. The caller merges the messages into its own.
	 */
	TranslationResult<Definition> validateAndAdapt(Definition definition);
}
