/*
 * Holds one endpoint URL, set through a chaining setter.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Endpoint {

  public String url;

  public S2Endpoint url(String url) {
    this.url = url;
    return this;
  }
}
