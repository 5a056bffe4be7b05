/*
 * Maps lower-case JSON Schema type names to SimpleType constants and back, for example "integer"
 * to INTEGER.
 */
package com.obletix.definitions.utils.jsonschema.schema;

import com.google.common.collect.ImmutableBiMap;

public enum SimpleType {
  ARRAY,
  NULL,
  OBJECT,
  ANY,
  BOOLEAN,
  INTEGER,
  NUMBER,
  STRING;

  /**
   * Keys are the lower-cased constant names, so lookups are case-sensitive: "string" matches,
   * "String" does not. The bimap lets getName invert the lookup.
   */
  private static final ImmutableBiMap<String, SimpleType> TYPES_2_NAMES =
        new ImmutableBiMap.Builder<String, SimpleType>()
            .put(SimpleType.ARRAY.toString().toLowerCase(), SimpleType.ARRAY)
            .put(SimpleType.BOOLEAN.toString().toLowerCase(), SimpleType.BOOLEAN)
            .put(SimpleType.INTEGER.toString().toLowerCase(), SimpleType.INTEGER)
            .put(SimpleType.NULL.toString().toLowerCase(), SimpleType.NULL)
            .put(SimpleType.NUMBER.toString().toLowerCase(), SimpleType.NUMBER)
            .put(SimpleType.OBJECT.toString().toLowerCase(), SimpleType.OBJECT)
            .put(SimpleType.ANY.toString().toLowerCase(), SimpleType.ANY)
            .put(SimpleType.STRING.toString().toLowerCase(), SimpleType.STRING)
            .build();

  public static boolean isSimpleType(String name) {
    return TYPES_2_NAMES.containsKey(name);
  }

  public static SimpleType getByName(String name) {
    // An unknown name fails fast with a RuntimeException instead of returning null.
    if (!TYPES_2_NAMES.containsKey(name)) {
      throw new RuntimeException("The type: " + name + " is not currently supported");
    }
    return TYPES_2_NAMES.get(name);
  }

  public String getName() {
    // Every constant is in the map, so the inverse lookup returns a name for each one, e.g. NUMBER
    // gives "number".
    return TYPES_2_NAMES.inverse().get(this);
  }

  public boolean hasName(String name) {
    // Comparison is exact, so null or mixed-case input does not match.
    return getName().equals(name);
  }

    public static boolean isObjectOrAny(String type) {
        // True only for "object" or "any".
        return OBJECT.hasName(type) || ANY.hasName(type);
    }
}
