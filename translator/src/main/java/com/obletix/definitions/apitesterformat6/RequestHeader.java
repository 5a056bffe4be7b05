/*
 * One header of a tester request, with an enabled flag, a name and a value, written in that order.
 * Each setter returns this for chaining.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "enabled", "name", "value" })
public class RequestHeader {

    /**
     * Only enabled headers are sent; a header is disabled until set otherwise.
     */
    public boolean enabled;

    public String name;

    public String value;

    // Pass true for any header that should be sent.
    public RequestHeader setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RequestHeader setName(String name) {
        this.name = name;
        return this;
    }

    public RequestHeader setValue(String value) {
        this.value = value;
        return this;
    }
}
