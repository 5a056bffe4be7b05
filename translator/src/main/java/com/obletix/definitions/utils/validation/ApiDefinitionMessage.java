/*
 * Data for one validation message not yet translated: an i18n key with its parameters, an element
 * path, a location within that element, an optional code and a severity. The shorter constructors
 * chain to the six-argument one, passing null for the missing location and code. Fields are final,
 * but the parameters list is kept as passed.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ApiDefinitionMessage {
	private final String key;
	private final String element;
	private final String location;
	private final String code;
	private final ValidationMessage.Type severity;
	/**
	 * Turned into an array and passed with the key to I18nMessages.getMessage when the message is
	 * rendered.
	 */
	private final List<Object> parameters;

	public ApiDefinitionMessage(String key, @Nullable String element, ValidationMessage.Type severity, List<Object> parameters) {
		this(key, element, null, severity, parameters);
	}

	public ApiDefinitionMessage(String key, @Nullable String element, @Nullable String location, ValidationMessage.Type severity, List<Object> parameters) {
		this(key, element, location, null, severity, parameters);
	}

	public ApiDefinitionMessage(String key, @Nullable String element, @Nullable String location, @Nullable String code, ValidationMessage.Type severity, List<Object> parameters) {
		this.key = key;
		this.element = element;
		this.location = location;
		this.code = code;
		this.severity = severity;
		this.parameters = parameters;
	}

	public String getKey() {
		return key;
	}

	public String getElement() {
		return element;
	}

	@Nullable
	public String getLocation() {
		return location;
	}

	@Nullable
	public String getCode() {
		return code;
	}

	public ValidationMessage.Type getSeverity() {
		return severity;
	}

	public List<Object> getParameters() {
		return parameters;
	}
}
