/*
 * Represents a secured-by entry given as a plain scheme name, which Jackson writes as just that
 * string.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class RamlSecuredByStringWrapper implements RamlSecuredBy {
  public String value;

  public RamlSecuredByStringWrapper(String value) {
    // Construction rejects a null name with NullPointerException. The chaining setter below stores
    // what it is given.
    this.value = Objects.requireNonNull(value);
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  public RamlSecuredByStringWrapper value(String value) {
    this.value = value;
    return this;
  }
}
