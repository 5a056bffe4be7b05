package com.obletix.definitions.utils.jsonschema.schema;

import java.util.LinkedHashMap;

/**
 * The "dependencies" keyword, schema dependencies only: each property name with the schema that
 * the instance must match when it holds that property.
 */
public class Dependencies extends LinkedHashMap<String, Schema> {
}
