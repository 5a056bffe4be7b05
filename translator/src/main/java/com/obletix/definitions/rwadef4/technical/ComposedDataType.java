package com.obletix.definitions.rwadef4.technical;

/**
 * Marks the data types made of other data types (allOf, anyOf, oneOf), whose members are given as
 * JSON references to reusable types.
 */
public interface ComposedDataType {
}
