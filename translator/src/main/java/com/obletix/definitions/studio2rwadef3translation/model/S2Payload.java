/*
 * Names a payload's type and item type as plain strings, settable by chaining.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Payload {
  public String type;
  public String items;

  public S2Payload type(String type) {
    this.type = type;
    return this;
  }

  public S2Payload items(String items) {
    this.items = items;
    return this;
  }
}
