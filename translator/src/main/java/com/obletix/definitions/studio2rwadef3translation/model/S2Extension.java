/*
 * Names an extension together with its media type strings; the list starts empty and the setters
 * chain.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import java.util.ArrayList;
import java.util.List;

public class S2Extension {
  public String name;
  public List<String> mediaTypes = new ArrayList<>();

  public S2Extension name(String name) {
    this.name = name;
    return this;
  }

  public S2Extension mediaTypes(List<String> mediaTypes) {
    this.mediaTypes = mediaTypes;
    return this;
  }
}
