/*
 * Holds a titled block of text and the section string it belongs to. Each field is filled through
 * a chaining setter that returns the same instance.
 */
package com.obletix.definitions.raml10.writer.model.extensions;

public class RamlDefinitionAnnotationText {
  public String title;
  public String content;
  public String section;

  public RamlDefinitionAnnotationText title(String title) {
    this.title = title;
    return this;
  }

  public RamlDefinitionAnnotationText content(String content) {
    this.content = content;
    return this;
  }

  public RamlDefinitionAnnotationText section(String section) {
    this.section = section;
    return this;
  }
}
