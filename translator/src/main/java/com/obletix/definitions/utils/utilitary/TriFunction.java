/*
 * Function of three arguments of separate types that returns one result.
 */
package com.obletix.definitions.utils.utilitary;

public interface TriFunction<F, S, T, R> {
	public R apply(F first, S second, T third);
}
