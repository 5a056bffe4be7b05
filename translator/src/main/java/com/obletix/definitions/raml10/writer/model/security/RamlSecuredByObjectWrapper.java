/*
 * Represents a secured-by entry as an object with one key, which maps a scheme name to its scope
 * content. Jackson writes the entry through the any-getter and reads each unknown property back
 * through the any-setter.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.obletix.definitions.rwadef30.model.security.SecuredByEntry;

import java.util.Map;
import java.util.Objects;

public class RamlSecuredByObjectWrapper extends SecuredByEntry<String, RamlSecuredByObjectContent> implements RamlSecuredBy {

  @JsonAnyGetter
  public Map.Entry<String, RamlSecuredByObjectContent> any() {
    return this;
  }

  @JsonAnySetter
  public RamlSecuredByObjectWrapper set(String name, RamlSecuredByObjectContent content) {
    // A null name throws NullPointerException before anything is stored, so the key is never set
    // to null here.
    this.setKey(Objects.requireNonNull(name));
    this.setValue(content);
    return this;
  }

}
