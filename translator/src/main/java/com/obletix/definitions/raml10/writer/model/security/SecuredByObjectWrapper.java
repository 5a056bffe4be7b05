/*
 * Represents a secured-by entry as an object with one key, which pairs a scheme name with its
 * scope content. Unlike RamlSecuredByObjectWrapper, it stores the name it is given without a null
 * check.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.obletix.definitions.rwadef30.model.security.SecuredByEntry;

import java.util.Map;

public class SecuredByObjectWrapper extends SecuredByEntry<String, RamlSecuredByObjectContent> implements RamlSecuredBy {

  @JsonAnyGetter
  public Map.Entry<String, RamlSecuredByObjectContent> any() {
    return this;
  }

  @JsonAnySetter
  public SecuredByObjectWrapper set(String name, RamlSecuredByObjectContent content) {
    // A null name is passed to setKey unchanged rather than rejected.
    this.setKey(name);
    this.setValue(content);
    return this;
  }

}
