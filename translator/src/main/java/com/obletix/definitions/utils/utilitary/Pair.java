package com.obletix.definitions.utils.utilitary;

/**
 * Two values returned together, such as the head and the tail of a list.
 */
public class Pair<K, V> {

    private final K key;
    private final V value;

    /**
     * Either part may be null. Without equals or hashCode, pairs compare by identity.
     */
    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
