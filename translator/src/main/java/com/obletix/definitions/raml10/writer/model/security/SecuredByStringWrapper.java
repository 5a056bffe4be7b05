/*
 * Represents a secured-by entry as a plain scheme name that Jackson writes as the bare string.
 * Unlike RamlSecuredByStringWrapper, its constructor accepts null.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonValue;

public class SecuredByStringWrapper implements RamlSecuredBy {

  public String value;

  public SecuredByStringWrapper(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  public SecuredByStringWrapper value(String value) {
    this.value = value;
    return this;
  }
}
