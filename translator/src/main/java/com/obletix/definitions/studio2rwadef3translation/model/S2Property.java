/*
 * Describes one field of a representation, and can nest further properties by name with their own
 * order list, so a tree of any depth can be built. Empty nested collections are left out when
 * written.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.obletix.definitions.studio2rwadef3translation.Studio2Types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class S2Property {
  public String name;
  public String type;
  public String description;
  public Boolean required;
  public String items;
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> propertiesOrder = new ArrayList<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Property> properties = new LinkedHashMap<>();

  public S2Property name(String name) {
    this.name = name;
    return this;
  }

  public S2Property type(String type) {
    this.type = type;
    return this;
  }

  public S2Property description(String description) {
    this.description = description;
    return this;
  }

  /**
   * This setter takes a primitive, so it can't clear the flag back to null; the field itself stays
   * null until it is set.
   */
  public S2Property required(boolean required) {
    this.required = required;
    return this;
  }

  public S2Property items(String items) {
    this.items = items;
    return this;
  }

  public S2Property properties(Map<String, S2Property> properties) {
    this.properties = properties;
    return this;
  }

  public S2Property propertiesOrder(List<String> propertiesOrder) {
    this.propertiesOrder = propertiesOrder;
    return this;
  }

  /**
   * JsonIgnore stops Jackson from writing this getter as an "array" property.
   */
  @JsonIgnore
  public boolean isArray() {
    // The comparison with "array" is case-sensitive, so "Array" gives false, and a null type also
    // gives false.
    return Objects.equals(Studio2Types.ARRAY.lowerCaseName(), type);
  }
}
