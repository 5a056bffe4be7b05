package com.obletix.definitions.utils.conversion.elementpath;

import java.util.Arrays;
import java.util.List;

/**
 * A step that selects one item of a named list by zero-based index.
 */
public class ElementPathListElement extends ElementPathElement {

    static final String NEGATIVE_INDEX_ERROR = "Index cannot be negative.";

    private final int childIndex;

    /**
     * Constructs an element with the given name.
     * @param name the name of the element. Should not be null
     */
    ElementPathListElement(String name, int childIndex) {
        // The name cannot be null
        super(name);

        // Negative indices are refused when the element is built, so every path holds only indices
        // of 0 or more.
        if (childIndex < 0) {
            throw new RuntimeException(NEGATIVE_INDEX_ERROR);
        }

        this.childIndex = childIndex;
    }

    @Override
    public List<String> toJsonReferenceFragments() {
        return Arrays.asList(name, String.valueOf(childIndex));
    }

    @Override
    public String toString() {
        // The index follows the name, possibly quoted, e.g. "a.b"[0].
        return super.toString() + "[" + childIndex + "]";
    }
}
