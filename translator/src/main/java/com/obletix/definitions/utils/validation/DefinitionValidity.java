/*
 * Three validity states that can be recorded for a definition.
 */
package com.obletix.definitions.utils.validation;

public enum DefinitionValidity {
	VALID,
	INVALID_CONVERTIBLE,
	INVALID_INCONVERTIBLE
}
