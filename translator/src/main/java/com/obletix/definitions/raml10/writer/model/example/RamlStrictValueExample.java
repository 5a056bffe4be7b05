/*
 * Wraps a bare example value; through JsonValue, Jackson writes the wrapped value itself, with no
 * surrounding object.
 */
package com.obletix.definitions.raml10.writer.model.example;

import com.fasterxml.jackson.annotation.JsonValue;

public class RamlStrictValueExample implements RamlExample {
  public Object value;

  public RamlStrictValueExample(Object value) {
    this.value = value;
  }

  @JsonValue
  public Object value() {
    return value;
  }
}
