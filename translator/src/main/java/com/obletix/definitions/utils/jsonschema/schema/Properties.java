package com.obletix.definitions.utils.jsonschema.schema;

import java.util.LinkedHashMap;

/**
 * The "properties" keyword: each property name with its schema, in the order they were given.
 */
public class Properties extends LinkedHashMap<String, Schema> {
}
