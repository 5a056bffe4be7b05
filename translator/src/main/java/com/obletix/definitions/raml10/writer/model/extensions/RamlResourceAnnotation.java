/*
 * Holds a single section string for a resource, set through a chaining setter.
 */
package com.obletix.definitions.raml10.writer.model.extensions;

public class RamlResourceAnnotation {
  public String section;

  public RamlResourceAnnotation section(String section) {
    this.section = section;
    return this;
  }
}
