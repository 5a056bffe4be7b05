/*
 * Holds the list of scopes given with a named secured-by entry.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

public class RamlSecuredByObjectContent {
  /**
   * Starts as null. Under NON_EMPTY, both null and an empty list leave scopes out of the output.
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public List<String> scopes;

  @JsonSetter("scopes")
  public RamlSecuredByObjectContent scopes(List<String> scopes) {
    // Null becomes an empty list, which is still left out when written.
    this.scopes = scopes == null ? new ArrayList<>() : scopes;
    return this;
  }
}
