/*
 * Enumerates the nine HTTP methods an action can use.
 */
package org.raml.model;

public enum ActionType
{
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH,
    OPTIONS,
    TRACE,
    CONNECT;

}
