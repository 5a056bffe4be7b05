package com.obletix.definitions.utils.jsonschema.schema;

import java.util.LinkedHashMap;

/**
 * The "patternProperties" keyword: each property name pattern with the schema of the matching
 * properties.
 */
public class PatternProperties extends LinkedHashMap<String, Schema> {
}
