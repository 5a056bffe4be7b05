package com.obletix.definitions.studio2rwadef3translation.model;

/**
 * The license of the described API: a name and the URL of its text.
 */
public class S2License {
  public String name;
  public String url;

  /**
   * Each setter returns this, so calls can be chained.
   */
  public S2License name(String name) {
    this.name = name;
    return this;
  }

  public S2License url(String url) {
    this.url = url;
    return this;
  }
}
