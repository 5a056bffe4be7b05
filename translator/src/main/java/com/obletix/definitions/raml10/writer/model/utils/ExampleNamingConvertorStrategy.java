/*
 * Builds unique example names for the RAML writer. The requested name passes through unchanged,
 * and the shared NamingConvertorUtils helper makes it unique against the reserved names using an
 * increment strategy based on the default name "example".
 */
package com.obletix.definitions.raml10.writer.model.utils;

import com.obletix.common.naming.convertor.NameConvertor;
import com.obletix.common.naming.convertor.strategy.UniqueNameIncrementStrategy;
import com.obletix.common.naming.convertor.strategy.UniqueNameStrategy;
import com.obletix.common.naming.convertor.utils.NamingConvertorUtils;

import java.util.Collection;

public class ExampleNamingConvertorStrategy {
    static final String defaultName = "example";

    static final String separator = "";

    /**
     * Identity convertor: the requested name is kept exactly as given, with no case or character
     * changes.
     */
    private static final NameConvertor nameConvertor = name -> name;

    private static final UniqueNameStrategy uniqueNameStrategy = new UniqueNameIncrementStrategy(defaultName, separator);

    public static String toUniqueName(String type,
            Collection<String> reservedNames) {
        return NamingConvertorUtils.toUniqueName(
                nameConvertor,
                uniqueNameStrategy,
                type,
                reservedNames);
    }
}
