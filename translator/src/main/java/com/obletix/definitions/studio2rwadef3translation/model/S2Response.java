/*
 * Describes one response: its status code as a nullable Integer, its name and description, and an
 * optional output payload, all settable by chaining.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

public class S2Response {
  public Integer code;
  public String description;
  public String name;
  public S2Payload outputPayload;

  public S2Response description(String description) {
    this.description = description;
    return this;
  }

  public S2Response name(String name) {
    this.name = name;
    return this;
  }

  public S2Response outputPayload(S2Payload outputPayload) {
    this.outputPayload = outputPayload;
    return this;
  }

  public S2Response code(Integer code) {
    this.code = code;
    return this;
  }
}
