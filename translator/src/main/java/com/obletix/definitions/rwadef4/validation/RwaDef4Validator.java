package com.obletix.definitions.rwadef4.validation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.helper.Rwadef4Helpers;
import com.obletix.definitions.rwadef4.validation.specific.DefinitionElementValidator;
import com.obletix.definitions.rwadef4.validation.specific.ResourcesValidator;
import com.obletix.definitions.rwadef4.validation.specific.SecuritySchemesValidator;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Validates a RWADEF 4 definition: what is invalid is reported as a warning and mended (removed,
 * replaced or given a default), so the definition that comes back can be used as is.
 */
public class RwaDef4Validator {

	/**
	 * The specific validators run in this list order, security schemes before resources, and only
	 * after all the data type checks of validateAndAdapt.
	 */
	private static final List<DefinitionElementValidator> SPECIFIC_VALIDATORS = Arrays.asList(
			new SecuritySchemesValidator(),
			new ResourcesValidator());

	private RwaDef4Validator() {
	}

	/**
	 * Reusable types and components first, so that resources are checked against what is left of
	 * them.
	 */
	public static TranslationResult<Definition> validateAndAdapt(Definition definition) {
		// Every step below adds its messages to this one result, which is what callers get back.
		TranslationResult<Definition> translationResult = TranslationResult.of(definition);

		DataTypes.newValidator(translationResult, definition)
				.isComponentDataType(true)
				.validateAndAdapt(definition.contract.types);

		DataTypes.newValidator(translationResult, definition)
				.isComponentDataType(true)
				.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_PATH_VARIABLE)
				.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_PATH_VARIABLE_WITHOUT_NAME)
				.validateAndAdapt(definition.components.pathVariables);
		DataTypes.newValidator(translationResult, definition)
				.isComponentDataType(true)
				.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_QUERY_PARAMETER)
				.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_QUERY_PARAMETER_WITHOUT_NAME)
				.validateAndAdapt(definition.components.queryParameters);
		DataTypes.newValidator(translationResult, definition)
				.isComponentDataType(true)
				.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_HEADER)
				.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_HEADER_WITHOUT_NAME)
				.validateAndAdapt(definition.components.headers);
		// Response headers are checked without the component flag, unlike the component headers
		// above. Null responses are skipped, not reported.
		definition.components.responses.values().stream()
				.filter(Objects::nonNull)
				.forEach(response -> DataTypes.newValidator(translationResult, definition)
						.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_HEADER)
						.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_HEADER_WITHOUT_NAME)
						.validateAndAdapt(response.headers));

		// Schemes that are null or have no describedBy are skipped, so only the headers and query
		// parameters a scheme declares are checked.
		definition.contract.securitySchemes.values().stream()
				.filter(Objects::nonNull)
				.filter(securityScheme -> securityScheme.describedBy != null)
				.forEach(securityScheme -> {
					DataTypes.newValidator(translationResult, definition)
							.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_HEADER)
							.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_HEADER_WITHOUT_NAME)
							.validateAndAdapt(securityScheme.describedBy.headers);
					DataTypes.newValidator(translationResult, definition)
							.usingNullTypeMessage(RwaDef4ValidationMessage.IGNORED_NULL_QUERY_PARAMETER)
							.usingTypeWithoutNameMessage(RwaDef4ValidationMessage.IGNORED_QUERY_PARAMETER_WITHOUT_NAME)
							.validateAndAdapt(securityScheme.describedBy.queryParameters);
				});

		// A text in a section that does not exist is kept, out of any section.
		definition.contract.texts.values().stream()
				.filter(text -> text.section != null)
				.filter(text -> !References.newValidator(translationResult, definition)
						.validateSectionReference(text.getFunctionalPath().resolve("section"), text.section))
				.forEach(text -> text.section = null);

		// Each validator builds its own result, and only its messages are merged here. The
		// definition itself is mended in place.
		SPECIFIC_VALIDATORS.forEach(validator -> translationResult.combineMessages(validator.validateAndAdapt(definition)));
		return translationResult;
	}

	/**
	 * Readies a definition built by a converter: wires its elements and mends it as a read one
	 * would be. The converter reports its own messages, so these are not kept.
	 */
	public static void cleanAfterImport(Definition definition) {
		// Parents are set and unnamed elements marked before validation runs, so the checks see a
		// wired definition.
		Rwadef4Helpers.recursiveSetParent(definition);
		Rwadef4Helpers.recursiveMarkStuffWithNoNameIfNeeded(definition);
		validateAndAdapt(definition);
	}
}
