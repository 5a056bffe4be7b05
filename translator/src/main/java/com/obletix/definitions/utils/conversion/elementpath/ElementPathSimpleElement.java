package com.obletix.definitions.utils.conversion.elementpath;

import java.util.Collections;
import java.util.List;

/**
 * A step that selects a named child with no index; it maps to one reference fragment.
 */
public class ElementPathSimpleElement extends ElementPathElement {

    /**
     * Constructs an element with the given name.
     * @param name the name of the element. Should not be null
     */
    ElementPathSimpleElement(String name) {
        super(name);
    }

    @Override
    public List<String> toJsonReferenceFragments() {
        // The name is returned unescaped; escaping is left to JsonReference.
        return Collections.singletonList(name);
    }
}
