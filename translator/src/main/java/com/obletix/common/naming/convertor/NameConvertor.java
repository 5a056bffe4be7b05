package com.obletix.common.naming.convertor;

/**
 * Turns a name into the form that a target format accepts.
 */
@FunctionalInterface
public interface NameConvertor {

    /**
     * NamingConvertorUtils never passes null here; it sends null straight to the strategy.
     */
    String convert(String name);
}
