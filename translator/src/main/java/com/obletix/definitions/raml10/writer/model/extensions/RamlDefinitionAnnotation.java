/*
 * Groups named sections and named texts. Both are maps keyed by name that keep insertion order,
 * and they are written with sections before texts.
 */
package com.obletix.definitions.raml10.writer.model.extensions;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonPropertyOrder(value = { "sections", "texts" })
public class RamlDefinitionAnnotation {
  // NON_EMPTY leaves an empty map out of the output, so a new instance writes neither key.
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public Map<String, RamlDefinitionAnnotationSection> sections = new LinkedHashMap<>();
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public Map<String, RamlDefinitionAnnotationText> texts = new LinkedHashMap<>();

  @JsonSetter("sections")
  public RamlDefinitionAnnotation sections(Map<String, RamlDefinitionAnnotationSection> sections) {
    // A null input, including an explicit null met while deserializing, becomes a new empty map,
    // so later puts never meet null. A non-null map is stored by reference.
    this.sections = sections == null ? new LinkedHashMap<>() : sections ;
    return this;
  }

  @JsonSetter("texts")
  public RamlDefinitionAnnotation texts(Map<String, RamlDefinitionAnnotationText> texts) {
    this.texts = texts == null ? new LinkedHashMap<>() : texts ;
    return this;
  }
}
