/*
 * Holds a section's description, set through either constructor or the chaining setter.
 */
package com.obletix.definitions.raml10.writer.model.extensions;

public class RamlDefinitionAnnotationSection {
  public String description;

  /**
   * Jackson uses this no-argument constructor to create the object before setting its fields.
   */
  public RamlDefinitionAnnotationSection() {}

  public RamlDefinitionAnnotationSection(String description) {
    this.description = description;
  }

  public RamlDefinitionAnnotationSection description(String description) {
    this.description = description;
    return this;
  }
}
