package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Both flags default to false: a method is standard and has no body unless set otherwise.
 */
@JsonPropertyOrder({ "name", "custom", "requestBody" })
public class HttpMethodDefinition {

    public String name;

    /**
     * True for a method that is not one of the standard HTTP methods.
     */
    public boolean custom;

    /**
     * True when the method carries a request body.
     */
    public boolean requestBody;

    public HttpMethodDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public HttpMethodDefinition setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    public HttpMethodDefinition setRequestBody(boolean requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
