package com.obletix.definitions.rwadef.model.interfaces;

import java.math.BigInteger;
import java.util.List;

/**
 * An element whose value is typed and can carry the facets of its type: allowed values, length
 * bounds and a pattern. Properties and parameters both hold them.
 */
public interface TypeSpecificAttributesHolder {

    void setEnumeration(List<String> enumeration);

    boolean hasMinLength();

    BigInteger getMinLength();

    /**
     * Each length setter has a BigInteger and an Integer overload, so a bare null argument does
     * not compile; it must be cast to pick one.
     */
    void setMinLength(BigInteger minLength);

    /**
     * A null argument leaves the current value in place.
     */
    void setMinLength(Integer minLength);

    boolean hasMaxLength();

    BigInteger getMaxLength();

    void setMaxLength(BigInteger maxLength);

    /**
     * A null argument leaves the current value in place.
     */
    void setMaxLength(Integer maxLength);

    String getPattern();

    void setPattern(String pattern);
}
