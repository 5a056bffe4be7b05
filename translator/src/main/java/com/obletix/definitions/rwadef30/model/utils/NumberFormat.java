package com.obletix.definitions.rwadef30.model.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public enum NumberFormat {

	DOUBLE,
	FLOAT,
	INT8,
	INT16,
	INT32,
	INT64;

	@JsonValue
	public String lowerCaseName() {
		return this.name().toLowerCase();
	}

	/**
	 * Keyed by the upper-case constant name, so lookups must upper-case the input first.
	 */
	private static final Map<String, NumberFormat> BY_NAME = Arrays.stream(values()).collect(
			StreamUtils.toLinkedHashMap(NumberFormat::name, Function.identity()));

	/**
	 * Parses a number format name, ignoring case.
	 *
	 * @param name the format name, may be null
	 * @return the matching format, or empty if the name is null or unknown
	 */
	@JsonCreator
	public static Optional<NumberFormat> getFormat(String name) {
		// Unlike valueOf, an unknown name yields empty instead of throwing, and null yields empty
		// too.
		return Optional.ofNullable(name)
				.map(String::toUpperCase)
				.flatMap(n -> Optional.ofNullable(BY_NAME.get(n)));
	}
}
