/*
 * Turns a nullable Boolean into a primitive, with null read as false.
 */
package com.obletix.definitions.utils.utilitary;

import java.util.Optional;

public class Unboxers {

	public static boolean unboxBoolean(Boolean unsafeBoolean) {
		return Optional.ofNullable(unsafeBoolean).orElse(false);
	}

}
