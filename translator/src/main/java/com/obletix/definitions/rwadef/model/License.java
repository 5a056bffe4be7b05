/*
 * Holds the name and URL of the API's license, written in that order; the fluent setters return
 * this instance so calls can be chained.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The license the API is published under.
 */
@JsonPropertyOrder({
        "name",
        "url"
})
public class License {
    public String name;
    public String url;

    public License name(String name) {
        this.name = name;
        return this;
    }

    public License url(String url) {
        this.url = url;
        return this;
    }
}
