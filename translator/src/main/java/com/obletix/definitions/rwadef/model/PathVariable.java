package com.obletix.definitions.rwadef.model;

/**
 * A variable part of a resource path, written {name} in the path.
 */
public class PathVariable extends Parameter {
}
