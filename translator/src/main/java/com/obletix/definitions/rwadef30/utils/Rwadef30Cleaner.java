/*
 * Runs fixed sequences of repair and cleanup helpers over a translated definition, one sequence
 * per entry point. Each helper receives the same TranslationResult in turn. Every sequence ends
 * with FixSecurityHelper and then CleanDefinitionHelper.
 */
package com.obletix.definitions.rwadef30.utils;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper;
import com.obletix.definitions.rwadef30.utils.helpers.FillSectionElementOrderHelper;
import com.obletix.definitions.rwadef30.utils.helpers.FixPathAndPathVariableHelper;
import com.obletix.definitions.rwadef30.utils.helpers.FixSectionElementOrderHelper;
import com.obletix.definitions.rwadef30.utils.helpers.FixSecurityHelper;
import com.obletix.definitions.utils.validation.TranslationResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rwadef30Cleaner {

	static protected Logger LOGGER = LoggerFactory.getLogger(Rwadef30Cleaner.class);

	/**
	 * On import, FillSectionElementOrderHelper and FixPathAndPathVariableHelper run before the
	 * shared security and cleaning steps.
	 */
	public static void cleanAfterImport(TranslationResult<Definition> translationResult) {
		FillSectionElementOrderHelper.fillSectionElementOrder(translationResult);
		FixPathAndPathVariableHelper.fixPathAndPathVariable(translationResult);
		FixSecurityHelper.fixSecurity(translationResult);
		CleanDefinitionHelper.clean(translationResult);
	}

	public static void cleanAfterMigration(TranslationResult<Definition> translationResult) {
		FixSectionElementOrderHelper.fixSectionElementOrder(translationResult);
		FixSecurityHelper.fixSecurity(translationResult);
		CleanDefinitionHelper.clean(translationResult);
	}

	/**
	 * Runs the same three helpers, in the same order, as cleanAfterMigration.
	 */
	public static void cleanAndValidate(TranslationResult<Definition> translationResult) {
		FixSectionElementOrderHelper.fixSectionElementOrder(translationResult);
		FixSecurityHelper.fixSecurity(translationResult);
		CleanDefinitionHelper.clean(translationResult);
	}
}
