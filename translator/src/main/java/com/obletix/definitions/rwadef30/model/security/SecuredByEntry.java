package com.obletix.definitions.rwadef30.model.security;

import java.util.Map;

/**
 * A mutable key and value pair. Being a Map.Entry, a subclass is written out as a one-key object,
 * {key: value}.
 */
public class SecuredByEntry<K, V> implements Map.Entry<K, V> {

    private K key;
    private V value;

    @Override
    public K getKey() {
        return key;
    }

    /**
     * Not part of Map.Entry. It returns the previous key, as setValue returns the previous value.
     */
    public K setKey(K key) {
        K oldKey = this.key;
        this.key = key;
        return oldKey;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V oldValue = this.value;
        this.value = value;
        return oldValue;
    }
}
