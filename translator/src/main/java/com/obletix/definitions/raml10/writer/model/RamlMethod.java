/*
 * Lowercase HTTP verbs whose names double as RAML method keys.
 */
package com.obletix.definitions.raml10.writer.model;

public enum RamlMethod {
    get,
    post,
    put,
    delete,
    patch,
    options,
    head
}
