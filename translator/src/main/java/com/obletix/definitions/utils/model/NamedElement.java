package com.obletix.definitions.utils.model;

/**
 * Interface for objects that have a name, so that business methods can accept any named element
 * as a generic input.
 */
public interface NamedElement {
    /**
     * Callers rely on this name to register and detect conflicts, so it should be stable for the
     * life of the element.
     */
    String getName();
}
