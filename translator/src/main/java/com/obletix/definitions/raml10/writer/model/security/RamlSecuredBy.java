/*
 * Marker type shared by the string and object forms of a secured-by entry.
 */
package com.obletix.definitions.raml10.writer.model.security;

public interface RamlSecuredBy {
}
