/*
 * Applies a name convertor and then a uniqueness strategy in one call, so uniqueness is checked
 * against the converted form and not the raw name.
 */
package com.obletix.common.naming.convertor.utils;

import com.obletix.common.naming.convertor.NameConvertor;
import com.obletix.common.naming.convertor.strategy.UniqueNameStrategy;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class NamingConvertorUtils {

    /**
     * Converts the name, then makes the converted name unique among the reserved names.
     */
    public String toUniqueName(NameConvertor nameConvertor, UniqueNameStrategy uniqueNameStrategy,
        String name, Collection<String> reservedNames) {
        // A null name skips the convertor and reaches the strategy as null; the increment strategy
        // then falls back to its default name.
        String convertedName = name == null ? null : nameConvertor.convert(name);
        return uniqueNameStrategy.toUniqueName(convertedName, reservedNames);
    }
}
