package com.obletix.common.naming.convertor.strategy;

import java.util.Collection;

/**
 * Gives a name that is not among the existing names.
 */
public interface UniqueNameStrategy {

    /**
     * The increment strategy only reads existingNames. A caller that keeps names unique must add
     * each result itself.
     */
    String toUniqueName(String name, Collection<String> existingNames);
}
