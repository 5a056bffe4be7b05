/*
 * Describes the reply for one status code inside RamlOperation.responses. The headers map is left
 * out when empty, and a null headers argument is replaced with an empty map.
 */
package com.obletix.definitions.raml10.writer.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.raml10.writer.model.body.RamlBody;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonPropertyOrder({"description", "headers", "body"})
public class RamlResponse {
    public String description;
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> headers = new LinkedHashMap<>();
    // Uses the same RamlBody choice as an operation body: either a map from media type to type, or
    // a single bare type.
    public RamlBody body;

    public RamlResponse description(String description) {
        this.description = description;
        return this;
    }

    @JsonSetter("headers")
    public RamlResponse headers(Map<String, RamlDataType<?>> headers) {
        this.headers = headers == null ? new LinkedHashMap<>() : headers;
        return this;
    }

    public RamlResponse body(RamlBody body) {
        this.body = body;
        return this;
    }
}
