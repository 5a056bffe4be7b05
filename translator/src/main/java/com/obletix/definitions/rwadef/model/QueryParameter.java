package com.obletix.definitions.rwadef.model;

/**
 * A parameter sent in the query string of a call.
 */
public class QueryParameter extends Parameter {
}
