/*
 * Describes one header, query or path parameter: its name, description, type name and example as
 * strings. The required flag stays null when unset, which is distinct from false.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Parameter {
  public String name;
  public String description;
  public String type;
  public String example;
  public Boolean required;

  public S2Parameter type(String type) {
    this.type = type;
    return this;
  }

  public S2Parameter example(String example) {
    this.example = example;
    return this;
  }

  public S2Parameter required(Boolean required) {
    this.required = required;
    return this;
  }

  public S2Parameter name(String name) {
    this.name = name;
    return this;
  }

  public S2Parameter description(String description) {
    this.description = description;
    return this;
  }
}
