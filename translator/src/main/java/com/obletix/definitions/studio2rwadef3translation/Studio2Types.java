/*
 * Enumerates value type names, which are parsed case-insensitively and printed in lower case.
 */
package com.obletix.definitions.studio2rwadef3translation;

public enum Studio2Types {
  COMPOSITE,
  ARRAY,
  STRING,
  CHAR,
  DOUBLE,
  FLOAT,
  LONG,
  INTEGER,
  SHORT,
  BYTE,
  BOOLEAN,
  DATE,
  INT,
  FILE,
  DATETIME;

  public static Studio2Types getType(String name) {
    // Any case matches; an unknown name throws IllegalArgumentException.
    return Enum.valueOf(Studio2Types.class, name.toUpperCase());
  }

  public String lowerCaseName() {
    return name().toLowerCase();
  }
}
