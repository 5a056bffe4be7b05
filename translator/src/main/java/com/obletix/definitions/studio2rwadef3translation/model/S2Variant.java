/*
 * Wraps one S2Extension, which names media types.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Variant {
  public S2Extension extension;

  public S2Variant extension(S2Extension extension) {
    this.extension = extension;
    return this;
  }
}
