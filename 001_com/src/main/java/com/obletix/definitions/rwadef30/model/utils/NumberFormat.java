/*
 * Enumerates numeric formats, serialised to JSON as lowercase names and read back by a
 * case-insensitive name lookup.
 */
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

  /**
   * Keyed by the upper-case constant names, so lookups must upper-case their input first.
   */
  private static final Map<String, NumberFormat> BY_NAME =
    Arrays.stream(NumberFormat.values()).collect(StreamUtils.toLinkedHashMap(Enum::name, Function.identity()));

  @JsonValue
  public String lowerCaseName() {
    return name().toLowerCase();
  }

  /**
   * A null or unknown name gives an empty Optional instead of throwing; for example "int32" is
   * upper-cased to "INT32" and resolves to INT32.
   */
  @JsonCreator
  public static Optional<NumberFormat> getFormat(String name) {
    return Optional.ofNullable(name)
      .map(String::toUpperCase)
      .flatMap(n -> Optional.ofNullable(BY_NAME.get(n)));
  }
}
