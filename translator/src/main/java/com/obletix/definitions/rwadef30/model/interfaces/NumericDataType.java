package com.obletix.definitions.rwadef30.model.interfaces;

/**
 * Interface for {@code DataType}s that can have a numeric value.
 * Implementations of this interface are {@code IntegerDataType} and {@code NumberDataType}.
 */
public interface NumericDataType<T> {
    /**
     * Null when no lower bound is set.
     */
    T getMinimum();
    
    T getMaximum();
}
