/*
 * Describes one response of an operation: its status code, description, headers, optional body and
 * examples of that body keyed by media type. The name is not stored but computed from the code
 * through ConversionUtils, and it is left out of the JSON. Headers and examples start empty and
 * are filled through addHeader and addExample or through the lists and maps the getters return.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef.utils.conversion.ConversionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One response of an operation, identified by its status code.
 */
@JsonPropertyOrder({
        "code",
        "description",
        "headers",
        "outputPayLoad",
        "examples"
})
public class Response {
    // A primitive int, so a response built with the no-argument constructor has code 0 until a
    // code is set.
    public int code;
    public String description;
    public List<Header> headers = new ArrayList<>();
    // Null until set; readers must check it before reading the payload's type or form parameters.
    public PayLoad outputPayLoad;
    // Examples of the body, keyed by media type. Only emitted when non-empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, String> examples = new LinkedHashMap<>();

    public Response() {
    }

    public Response(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public PayLoad getOutputPayLoad() {
        return outputPayLoad;
    }

    public void setOutputPayLoad(PayLoad outputPayLoad) {
        this.outputPayLoad = outputPayLoad;
    }

    public Map<String, String> getExamples() {
        return examples;
    }

    /**
     * A response has no name of its own; it is named after its status code.
     */
    @JsonIgnore
    public String getName() {
        // Recomputed on each call from the current code, so changing the code changes the name.
        return ConversionUtils.generateResponseName(code);
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    // A second example for the same media type replaces the first, and the key keeps its first
    // position in the map.
    public void addExample(String mediaType, String example) {
        examples.put(mediaType, example);
    }

    public Response code(Integer code) {
        this.code = code;
        return this;
    }

    public Response description(String description) {
        this.description = description;
        return this;
    }

    public Response headers(List<Header> headers) {
        this.headers = headers;
        return this;
    }

    public Response outputPayLoad(PayLoad outputPayLoad) {
        this.outputPayLoad = outputPayLoad;
        return this;
    }
}
