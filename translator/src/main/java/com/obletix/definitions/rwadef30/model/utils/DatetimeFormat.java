package com.obletix.definitions.rwadef30.model.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DatetimeFormat {

	RFC3339,
	RFC2616;

	@JsonValue
	public String lowerCaseName() {
		return this.name().toLowerCase();
	}

	/**
	 * Parses a datetime format name, ignoring case.
	 *
	 * @param name the format name, may be null
	 * @return the matching format, or null if the name is null
	 */
	@JsonCreator
	public static DatetimeFormat getFormat(String name) {
		// Only null maps to null; valueOf throws IllegalArgumentException for an unknown name.
		return name == null ? null : valueOf(name.toUpperCase());
	}
}
