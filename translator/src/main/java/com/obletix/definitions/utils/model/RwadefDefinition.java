package com.obletix.definitions.utils.model;

/**
 * Marker interface used in method signatures to accept the different types of definitions
 * as a generic input.
 */
public interface RwadefDefinition {
}
