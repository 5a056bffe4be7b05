package com.obletix.definitions.rwadef30.model.interfaces;

import java.math.BigInteger;
import java.util.List;

/**
 * This interface exposes the setter methods for some attributes of a {@code DataType}, depending on its {@code type}.
 */
public interface TypeSpecificAttributesHolder<T> {

    /**
     * Sets the enumeration attribute.
     *
     * @param enumeration {@code List} of {@code String}
     */
    T enumeration(List<String> enumeration);

    /**
     * Sets the minLength attribute.
     *
     * @param minLength minimum length
     */
    T minLength(BigInteger minLength);

    /**
     * Sets the maxLength attribute.
     *
     * @param maxLength maximum length
     */
    T maxLength(BigInteger maxLength);

    /**
     * Sets the pattern attribute.
     *
     * @param pattern regex pattern
     */
    T pattern(String pattern);

    /**
     * Sets the maximum attribute.
     *
     * @param maximum maximum value accepted for the parameter
     */
    T maximum(Object maximum);

    /**
     * Sets the minimum attribute.
     *
     * @param minimum minimum value accepted for the parameter
     */
    T minimum(Object minimum);
}
