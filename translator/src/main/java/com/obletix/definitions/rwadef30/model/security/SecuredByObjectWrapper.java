/*
 * Models the object form of securedBy as one name-to-content entry: Jackson passes each unknown
 * property to set, and any writes the entry back out as a single property.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.Map;
import java.util.Objects;

public class SecuredByObjectWrapper extends SecuredByEntry<String, SecuredByObjectContent> implements SecuredBy {

    @JsonAnyGetter
    public Map.Entry<String, SecuredByObjectContent> any() {
        return this;
    }

    @JsonAnySetter
    public SecuredByObjectWrapper set(String name, SecuredByObjectContent content) {
        // A null name fails with NullPointerException before the key or value is touched.
        setKey(Objects.requireNonNull(name));
        setValue(content);
        return this;
    }
}
