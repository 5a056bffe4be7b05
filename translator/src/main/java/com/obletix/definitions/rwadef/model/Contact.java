/*
 * Holds the name, email and URL of the API's contact, written to JSON in that order; each fluent
 * setter returns the same instance so calls can be chained.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Who to contact about the API.
 */
@JsonPropertyOrder({
        "name",
        "email",
        "url"
})
public class Contact {
    public String name;
    public String email;
    public String url;

    public Contact name(String name) {
        this.name = name;
        return this;
    }

    public Contact email(String email) {
        this.email = email;
        return this;
    }

    public Contact url(String url) {
        this.url = url;
        return this;
    }
}
