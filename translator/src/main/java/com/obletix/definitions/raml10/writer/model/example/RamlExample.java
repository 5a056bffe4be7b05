/*
 * Marker type shared by the shapes an example can take when written.
 */
package com.obletix.definitions.raml10.writer.model.example;

public interface RamlExample {

}
