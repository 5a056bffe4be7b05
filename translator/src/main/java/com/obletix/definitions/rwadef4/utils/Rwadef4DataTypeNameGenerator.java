package com.obletix.definitions.rwadef4.utils;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Makes names for new reusable types.
 */
public class Rwadef4DataTypeNameGenerator {

	private Rwadef4DataTypeNameGenerator() {
	}

	/**
	 * The prefix followed by the first number from 1 that gives a name no reusable type has yet,
	 * e.g. "Response1", then "Response2".
	 */
	public static String generateName(Definition definition, String prefix) {
		// Names and component names both count as taken, and null entries are skipped.
		Set<String> usedNames = definition.contract.types.values().stream()
				.filter(Objects::nonNull)
				.flatMap(dataType -> java.util.stream.Stream.of(dataType.name, dataType.componentName))
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
		int index = 1;
		// Gaps are filled: with Response1 and Response3 taken, Response2 is returned. The loop
		// ends because the set is finite.
		while (usedNames.contains(prefix + index)) {
			index++;
		}
		return prefix + index;
	}
}
