/*
 * Splits a name into a base and a trailing numeric suffix, then raises the suffix until the
 * rebuilt name is free.
 */
package com.obletix.definitions.utils.naming;

import java.util.Set;
import java.util.regex.Pattern;

public class SuffixedName {
    /**
     * The first group is greedy, so "x_2_3" splits into "x_2" and 3.
     */
    static final Pattern SUFFIXED_NAME_PATTERN = Pattern.compile("(.*)_([0-9]+)$");

    private final String unSuffixedName;
    private final int suffix;

    SuffixedName(String unSuffixedName, int suffix) {
        this.unSuffixedName = unSuffixedName;
        this.suffix = suffix;
    }

    /**
     * Recurses one step per taken name: with "a_1" and "a_2" forbidden, ("a", 1) returns "a_3".
     */
    SuffixedName incrementSuffixUntilNameIsNotForbidden(Set<String> forbiddenNames) {
        if (forbiddenNames.contains(this.toString())) {
            SuffixedName incrementedSuffixedName = new SuffixedName(unSuffixedName, suffix + 1);
            return incrementedSuffixedName.incrementSuffixUntilNameIsNotForbidden(forbiddenNames);
        }

        return this;
    }

    @Override
    public String toString() {
        // Always appends the suffix, even when it is 1.
        return String.format("%s_%s", unSuffixedName, suffix);
    }
}
