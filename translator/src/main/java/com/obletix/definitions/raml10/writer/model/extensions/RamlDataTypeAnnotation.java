/*
 * Holds a single section string for a data type, set through a chaining setter.
 */
package com.obletix.definitions.raml10.writer.model.extensions;

public class RamlDataTypeAnnotation {
  public String section;

  public RamlDataTypeAnnotation section(String section) {
    this.section = section;
    return this;
  }
}
