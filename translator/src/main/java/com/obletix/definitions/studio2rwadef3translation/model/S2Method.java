/*
 * Lists HTTP methods, which Jackson builds case-insensitively through getValue, so "get" becomes
 * GET.
 */
package com.obletix.definitions.studio2rwadef3translation.model;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum S2Method {
  GET,
  POST,
  PUT,
  DELETE,
  PATCH,
  OPTIONS,
  HEAD;

  @JsonCreator
  public static S2Method getValue(String stringValue) {
    return Enum.valueOf(S2Method.class, stringValue.toUpperCase());
  }
}
