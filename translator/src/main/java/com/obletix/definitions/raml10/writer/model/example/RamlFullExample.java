/*
 * Holds an example with an optional display name, description, value and strict flag, filled
 * through chaining setters that each return the same instance.
 */
package com.obletix.definitions.raml10.writer.model.example;

public class RamlFullExample implements RamlExample {
  public String displayName;
  public String description;
  public Object value;
  /**
   * Boxed, so it can stay null and leave strict unset rather than forcing true or false.
   */
  public Boolean strict;

  public RamlFullExample value(Object value) {
    this.value = value;
    return this;
  }

  public RamlFullExample displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public RamlFullExample description(String description) {
    this.description = description;
    return this;
  }

  public RamlFullExample strict(Boolean strict) {
    this.strict = strict;
    return this;
  }
}
