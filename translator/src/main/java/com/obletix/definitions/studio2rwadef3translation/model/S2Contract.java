/*
 * Holds the contract part of a studio definition: named representations, resources, sections,
 * security schemes and texts, each in an insertion-ordered map, alongside string lists that record
 * an ordering. Every collection starts empty rather than null, so a definition that omits one
 * still reads back as an iterable value. The fluent setters replace a whole collection and return
 * this for chaining, and passing null replaces the empty default with null.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class S2Contract {
  public String description;
  public String name;
  /**
   * LinkedHashMap keeps keys in the order they were read or put.
   */
  public Map<String, S2Representation> representations = new LinkedHashMap<>();
  public Map<String, S2Resource> resources = new LinkedHashMap<>();
  public Map<String, S2Section> sections = new LinkedHashMap<>();
  /**
   * The keys are kept as a separate list, and nothing here checks that they match the map's keys.
   */
  public List<String> sectionsOrder = new ArrayList<>();
  public Map<String, S2SecurityScheme> securitySchemes = new LinkedHashMap<>();
  public List<String> securitySchemesOrder = new ArrayList<>();
  public Map<String, S2Text> texts = new LinkedHashMap<>();
  public List<String> unsortedElementsOrder = new ArrayList<>();

  public S2Contract description(String description) {
    this.description = description;
    return this;
  }

  public S2Contract name(String name) {
    this.name = name;
    return this;
  }

  public S2Contract representations(Map<String, S2Representation> representations) {
    this.representations = representations;
    return this;
  }

  public S2Contract resources(Map<String, S2Resource> resources) {
    this.resources = resources;
    return this;
  }

  public S2Contract sections(Map<String, S2Section> sections) {
    this.sections = sections;
    return this;
  }

  public S2Contract sectionsOrder(List<String> sectionsOrder) {
    this.sectionsOrder = sectionsOrder;
    return this;
  }

  public S2Contract securitySchemes(Map<String, S2SecurityScheme> securitySchemes) {
    this.securitySchemes = securitySchemes;
    return this;
  }

  public S2Contract securitySchemesOrder(List<String> securitySchemesOrder) {
    this.securitySchemesOrder = securitySchemesOrder;
    return this;
  }

  public S2Contract texts(Map<String, S2Text> texts) {
    this.texts = texts;
    return this;
  }

  public S2Contract unsortedElementsOrder(List<String> unsortedElementsOrder) {
    this.unsortedElementsOrder = unsortedElementsOrder;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }
}
