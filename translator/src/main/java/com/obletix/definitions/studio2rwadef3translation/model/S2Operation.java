/*
 * Describes one operation of a resource: its method string and texts, its headers and query
 * parameters keyed by name, an optional input payload, and responses keyed by integer status code.
 * Each map has a parallel order list. The maps are LinkedHashMaps, so iteration follows the order
 * in which entries were read. Collections marked NON_EMPTY are left out of the written output when
 * they are empty.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class S2Operation {
  public String method;
  public String description;
  public String summary;
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Parameter> headers = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> headersOrder = new ArrayList<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<String, S2Parameter> queryParameters = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<String> queryParametersOrder = new ArrayList<>();
  public S2Payload inputPayload;
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Map<Integer, S2Response> responses = new LinkedHashMap<>();
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public List<Integer> responsesOrder = new ArrayList<>();

  public S2Operation description(String description) {
    this.description = description;
    return this;
  }

  public S2Operation headers(Map<String, S2Parameter> headers) {
    this.headers = headers;
    return this;
  }

  public S2Operation queryParameters(Map<String, S2Parameter> queryParameters) {
    this.queryParameters = queryParameters;
    return this;
  }

  public S2Operation responses(Map<Integer, S2Response> responses) {
    this.responses = responses;
    return this;
  }

  public S2Operation summary(String summary) {
    this.summary = summary;
    return this;
  }

  public S2Operation headersOrder(List<String> headersOrder) {
    this.headersOrder = headersOrder;
    return this;
  }

  public S2Operation queryParametersOrder(List<String> queryParametersOrder) {
    this.queryParametersOrder = queryParametersOrder;
    return this;
  }

  public S2Operation inputPayload(S2Payload inputPayload) {
    this.inputPayload = inputPayload;
    return this;
  }

  public S2Operation method(String method) {
    this.method = method;
    return this;
  }

  public S2Operation responsesOrder(List<Integer> responsesOrder) {
    this.responsesOrder = responsesOrder;
    return this;
  }
}
