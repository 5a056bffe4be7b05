/*
 * Gathers the key names used along paths in an RWADef3 UI definition tree as static strings; the
 * private constructor blocks instances.
 */
package com.obletix.definitions.rwadef3rwadef4translation.utils;

/**
 * List of paths commonly used on a RWADef3 UI definition tree.
 */

public class RWADef3FunctionalPath {

    private RWADef3FunctionalPath() {
        // Avoid default constructor
    }

    public static String TYPES  = "types";
    public static String PATH_VARIABLES = "pathVariables";
    public static String QUERY_PARAMETERS = "queryParameters";
    public static String HEADERS = "headers";
    public static String BODIES = "bodies";
    public static String RESPONSES = "responses";
    public static String SECURITY_SCHEMES = "securitySchemes";
    public static String EXAMPLES = "examples";
    /**
     * Array element entries sit under "items", and object member entries sit under "properties".
     */
    public static String ARRAY_ITEMS = "items";
    public static String OBJECT_PROPERTIES = "properties";
}
