/*
 * Names and describes a section and lists element strings in order.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import java.util.List;

public class S2Section {
  public String name;
  public String description;
  /**
   * Unlike the other order lists, this one starts null, not empty.
   */
  public List<String> elementsOrder;

  /**
   * The no-argument constructor lets Jackson create the object.
   */
  public S2Section() {

  }

  public S2Section(String description) {
    this.description = description;
  }

  public S2Section description(String description) {
    this.description = description;
    return this;
  }

  public S2Section elementsOrder(List<String> elementsOrder) {
    this.elementsOrder = elementsOrder;
    return this;
  }

  public S2Section name(String name) {
    this.name = name;
    return this;
  }
}
