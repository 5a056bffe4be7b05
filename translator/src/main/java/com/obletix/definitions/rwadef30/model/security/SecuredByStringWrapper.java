/*
 * Models the plain-name form of securedBy, which getValue writes as a bare JSON string rather than
 * an object.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class SecuredByStringWrapper implements SecuredBy {

    public String value;

    public SecuredByStringWrapper(String value) {
        // A null name is rejected here with NullPointerException.
        this.value = Objects.requireNonNull(value);
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    public SecuredByStringWrapper value(String value) {
        this.value = value;
        return this;
    }
}
