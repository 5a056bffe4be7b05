/*
 * Records, for one name, the first item's JSON reference and a set of each later item's reference.
 */
package com.obletix.definitions.utils.naming;

import java.util.HashSet;
import java.util.Set;

class NameRegistration {
    private final String original;
    final Set<String> copies = new HashSet<>();

    NameRegistration(String jsonReferenceToItem) {
        this.original = jsonReferenceToItem;
    }

    void registerCopy(String jsonReferenceToItem) {
        copies.add(jsonReferenceToItem);
    }
}
