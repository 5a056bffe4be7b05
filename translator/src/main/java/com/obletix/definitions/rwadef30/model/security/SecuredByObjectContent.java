/*
 * Holds the scope names listed under one named entry of an object-form securedBy value, filled by
 * Jackson through the scopes setter.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

public class SecuredByObjectContent {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> scopes;

    @JsonSetter("scopes")
    public SecuredByObjectContent scopes(List<String> scopes) {
        // A null scopes list becomes an empty list, which NON_EMPTY then leaves out of output.
        this.scopes = scopes == null ? new ArrayList<>() : scopes;
        return this;
    }
}
