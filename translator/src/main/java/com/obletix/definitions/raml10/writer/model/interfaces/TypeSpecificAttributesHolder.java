/*
 * Declares chaining setters for constraints that depend on a type: enumeration values, length
 * limits, a pattern and numeric bounds, each returning T.
 */
package com.obletix.definitions.raml10.writer.model.interfaces;

import java.math.BigInteger;
import java.util.List;

public interface TypeSpecificAttributesHolder<T> {
  T enumeration(List<String> value);
  T minLength(BigInteger value);
  T maxLength(BigInteger value);
  T pattern(String value);
  T maximum(Object value);
  T minimum(Object value);
}
