package com.obletix.definitions.rwadef4.utils;

/**
 * The formats of date-time data types.
 */
public enum DatetimeFormat {
	RFC3339,
	RFC2616;

	/**
	 * Case-insensitive lookup.
	 *
	 * @return the format of that name, or null for a null name
	 */
	public static DatetimeFormat getDatetimeFormat(String name) {
		// Any case is accepted, but an unknown name throws IllegalArgumentException from valueOf.
		return name == null ? null : valueOf(name.toUpperCase());
	}
}
