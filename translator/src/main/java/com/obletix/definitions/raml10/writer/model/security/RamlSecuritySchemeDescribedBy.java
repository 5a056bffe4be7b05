/*
 * Lists the headers and query parameters a security scheme describes. Each is a name-to-type map
 * that keeps insertion order and is left out of the output when empty.
 */
package com.obletix.definitions.raml10.writer.model.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

import java.util.LinkedHashMap;
import java.util.Map;

public class RamlSecuritySchemeDescribedBy {
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public Map<String, RamlDataType<?>> headers = new LinkedHashMap<>();;
  @JsonInclude(JsonInclude.Include.NON_EMPTY) public Map<String, RamlDataType<?>> queryParameters = new LinkedHashMap<>();;

  @JsonSetter("headers")
  public RamlSecuritySchemeDescribedBy headers(Map<String, RamlDataType<?>> headers) {
    // Null, as from an explicit null during deserialization, is replaced by an empty map, so
    // callers can add entries without checking first. A non-null map is kept by reference.
    this.headers = headers == null ? new LinkedHashMap<>() : headers;
    return this;
  }

  @JsonSetter("queryParameters")
  public RamlSecuritySchemeDescribedBy queryParameters(Map<String, RamlDataType<?>> queryParameters) {
    this.queryParameters = queryParameters == null ? new LinkedHashMap<>() : queryParameters ;
    return this;
  }
}
