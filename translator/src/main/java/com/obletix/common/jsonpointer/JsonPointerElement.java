/*
 * Wraps one pointer token. Equality and hashing compare the raw key, so two elements built from
 * the same string are equal, while toString passes the key through JsonPointer.escape so it can be
 * written into a pointer.
 */
package com.obletix.common.jsonpointer;

import java.util.Objects;

/**
 * One reference token of a {@link JsonPointer}, held unescaped and written escaped.
 */
public class JsonPointerElement {

    private final String key;

    public JsonPointerElement(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // A null key is allowed: two elements that both hold null are equal.
        return Objects.equals(key, ((JsonPointerElement) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return JsonPointer.escape(key);
    }
}
