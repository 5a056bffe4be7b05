/*
 * Describes one path of the API: its path string, name and description, its operations keyed by
 * S2Method, and its path variables keyed by name, each with an order list. Because operations is a
 * map keyed by the enum, a resource holds at most one operation per method. Empty collections are
 * omitted on write.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class S2Resource {
  public String resourcePath;
  public String description;
  public String name;
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<S2Method, S2Operation> operations = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> operationsOrder = new ArrayList<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Parameter> pathVariables = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> pathVariablesOrder = new ArrayList<>();
  public String section;

  public S2Resource description(String description) {
    this.description = description;
    return this;
  }

  public S2Resource operations(Map<S2Method, S2Operation> operations) {
    this.operations = operations;
    return this;
  }

  public S2Resource pathVariables(Map<String, S2Parameter> pathVariables) {
    this.pathVariables = pathVariables;
    return this;
  }

  public S2Resource section(String section) {
    this.section = section;
    return this;
  }

  public S2Resource resourcePath(String resourcePath) {
    this.resourcePath = resourcePath;
    return this;
  }

  public S2Resource name(String name) {
    this.name = name;
    return this;
  }

  public S2Resource operationsOrder(List<String> operationsOrder) {
    this.operationsOrder = operationsOrder;
    return this;
  }

  public S2Resource pathVariablesOrder(List<String> pathVariablesOrder) {
    this.pathVariablesOrder = pathVariablesOrder;
    return this;
  }
}
