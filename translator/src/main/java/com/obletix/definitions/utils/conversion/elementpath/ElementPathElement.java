package com.obletix.definitions.utils.conversion.elementpath;

import com.google.common.base.CharMatcher;

import java.util.List;
import java.util.Objects;

/**
 * One step of an ElementPath. The name is never null; the root uses an empty string instead.
 */
public abstract class ElementPathElement {

    static final String NULL_NAME_ERROR = "The name should not be null, use empty strings for root elements.";

    private static final CharMatcher CHARS_TO_ESCAPE = CharMatcher.anyOf("\".[]");

    protected String name;

    /**
     * Constructs an element with the given name.
     * @param name the name of the element. Should not be null
     */
    ElementPathElement(String name) {
        Objects.requireNonNull(name, NULL_NAME_ERROR);
        this.name = name;
    }

    /**
     * @return the fragment to use to represent this element in a JSON json reference
     */
    public abstract List<String> toJsonReferenceFragments();

    @Override
    public String toString() {
        // Names with a quote, dot or bracket are quoted so the dotted form stays unambiguous, e.g.
        // a.b becomes "a.b".
        if (CHARS_TO_ESCAPE.matchesAnyOf(name)) {
            return "\"" + escapeDoubleQuotes(name) + "\"";
        }
        return name;
    }

    private String escapeDoubleQuotes(String stringToEscape) {
        // Only double quotes are escaped inside the quotes, so a"b becomes "a\"b".
        return CharMatcher.is('"')
                .replaceFrom(stringToEscape, "\\\"");
    }
}
