/*
 * Describes a named data shape: its top-level properties and its variants, each held in an
 * insertion-ordered map keyed by name with a matching order list. raw is a plain boolean
 * defaulting to false, so it reads as false when absent. Empty maps and lists are omitted on
 * write.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class S2Representation {
  public String description;
  public String name;
  public String section;
  public boolean raw = false;
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Variant> variants = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> variantsOrder = new ArrayList<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Property> properties = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> propertiesOrder = new ArrayList<>();

  public S2Representation description(String description) {
    this.description = description;
    return this;
  }

  public S2Representation name(String name) {
    this.name = name;
    return this;
  }

  public S2Representation section(String section) {
    this.section = section;
    return this;
  }

  public S2Representation raw(boolean raw) {
    this.raw = raw;
    return this;
  }

  public S2Representation variants(Map<String, S2Variant> variants) {
    this.variants = variants;
    return this;
  }

  public S2Representation variantsOrder(List<String> variantsOrder) {
    this.variantsOrder = variantsOrder;
    return this;
  }

  public S2Representation properties(Map<String, S2Property> properties) {
    this.properties = properties;
    return this;
  }

  public S2Representation propertiesOrder(List<String> propertiesOrder) {
    this.propertiesOrder = propertiesOrder;
    return this;
  }
}
