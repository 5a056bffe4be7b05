package com.obletix.definitions.utils.naming;

/**
 * Marker for a zone in which names must not conflict.
 */
public interface NameConflictZone {
}
