package com.obletix.definitions.rwadef30.model.interfaces;

/**
 * Implemented by elements that can be assigned to a named section.
 */
public interface HasSection<T> {
    String section();
    
    <T> T section(String section);
}
