/*
 * One query parameter of a tester URI, with its enabled flag, name and value. Each setter returns
 * this for chaining.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "enabled", "name", "value" })
public class UriQueryParam {

    // Stays false until it is set to true.
    public boolean enabled;

    public String name;

    public String value;

    public UriQueryParam setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public UriQueryParam setName(String name) {
        this.name = name;
        return this;
    }

    public UriQueryParam setValue(String value) {
        this.value = value;
        return this;
    }
}
