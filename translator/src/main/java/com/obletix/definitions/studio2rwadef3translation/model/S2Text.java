/*
 * Holds a titled text block with a description and a section string, built by chained setters.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Text {
  public String title;
  public String description;
  public String section;

  public S2Text title(String title) {
    this.title = title;
    return this;
  }

  public S2Text description(String description) {
    this.description = description;
    return this;
  }

  public S2Text section(String section) {
    this.section = section;
    return this;
  }
}
