/*
 * Exposes the lower and upper bounds of a numeric type, typed by T.
 */
package com.obletix.definitions.raml10.writer.model.interfaces;

public interface NumericDataType<T> {
  T getMinimum();
  T getMaximum();
}
