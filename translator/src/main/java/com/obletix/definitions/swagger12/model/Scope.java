package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * An OAuth 2.0 scope, declared by an authorization or required by an operation.
 */
@JsonPropertyOrder({
        "scope",
        "description"
})
public class Scope {
    public String scope;
    public String description;

    // For Jackson
    public Scope() {
    }

    // Both values are stored as given, with no check on either.
    public Scope(String scope, String description) {
        this.scope = scope;
        this.description = description;
    }
}
