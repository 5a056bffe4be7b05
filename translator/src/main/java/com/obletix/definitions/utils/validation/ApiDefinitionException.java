/*
 * Exception carrying a list of untranslated ApiDefinitionMessage entries. Builder methods append
 * and return this, so messages can be chained before the throw. internationalizeMessages renders
 * them into ValidationMessage objects for a locale.
 */
package com.obletix.definitions.utils.validation;

import com.obletix.common.i18n.I18nMessages;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ApiDefinitionException extends MalformedDefinitionException {
	/**
	 * getMessages returns this same list, so callers can still add to it.
	 */
	private final List<ApiDefinitionMessage> messages = new ArrayList<>();

	public ApiDefinitionException addGlobalMessage(String key, ValidationMessage.Type messageType, Object... parameters) {
		// A global message has a null element path. The (String) cast picks the String overload,
		// since a bare null would match both addMessage overloads.
		addMessage(key, (String) null, messageType, parameters);
		return this;
	}

	public ApiDefinitionException addMessage(String key, ElementPath elementPath, ValidationMessage.Type messageType, Object... parameters) {
		addMessage(key, elementPath.toString(), messageType, parameters);
		return this;
	}

	public ApiDefinitionException addMessage(String key, String elementPath, ValidationMessage.Type messageType, Object... parameters) {
		messages.add(new ApiDefinitionMessage(key, elementPath, messageType, Arrays.asList(parameters)));
		return this;
	}

	public ApiDefinitionException addMessage(String key, String elementPath, String locationInElement, ValidationMessage.Type messageType, Object... parameters) {
		messages.add(new ApiDefinitionMessage(key, elementPath, locationInElement, messageType, Arrays.asList(parameters)));
		return this;
	}

	public ApiDefinitionException addMessages(List<ApiDefinitionMessage> messages) {
		this.messages.addAll(messages);
		return this;
	}

	public List<ApiDefinitionMessage> getMessages() {
		return messages;
	}

	public List<ValidationMessage> internationalizeMessages(Locale locale) {
		return messages.stream()
				.map(apiDefinitionMessage -> {
					// Uses the locale-only lookup without a class loader, and builds each
					// ValidationMessage from element, text, location and severity.
					String message = I18nMessages.getMessage(locale, apiDefinitionMessage.getKey(), apiDefinitionMessage.getParameters().toArray());
					return new ValidationMessage(apiDefinitionMessage.getElement(), message, apiDefinitionMessage.getLocation(), apiDefinitionMessage.getSeverity());
				})
				.collect(Collectors.toList());
	}
}
