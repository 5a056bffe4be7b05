/*
 * Models one operation of a resource: its method and texts, the consumes and produces lists, its
 * own security requirements, query parameters, headers, optional input body, responses and
 * examples of the input body. Every collection starts empty so converters can append through the
 * add methods or the getters. The plain and fluent setters instead replace a whole collection, and
 * appends made afterwards go to the new one. Jackson writes the fields in the listed order, and
 * the LinkedHashMap defaults keep their entries in insertion order.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP method on a resource. The method is an upper-case HTTP method name ("GET", "POST"...).
 * The name identifies the operation, the summary is a short title.
 */
@JsonPropertyOrder({
        "method",
        "name",
        "summary",
        "description",
        "consumes",
        "produces",
        "securityRequirements",
        "queryParameters",
        "headers",
        "inputPayLoad",
        "responses",
        "examples"
})
public class Operation {
    public String method;
    public String name;
    public String summary;
    public String description;
    // Starts empty; getConsumes() returns this same list, so entries added to it become part of
    // the operation.
    public List<String> consumes = new ArrayList<>();
    public List<String> produces = new ArrayList<>();
    // Keyed by security scheme name; the key "_NONE" with a null value means "callable without
    // security", so null values are written too.
    @JsonInclude(content = JsonInclude.Include.ALWAYS)
    public Map<String, SecurityRequirement> securityRequirements = new LinkedHashMap<>();
    public List<QueryParameter> queryParameters = new ArrayList<>();
    public List<Header> headers = new ArrayList<>();
    // Null until set; code reading it must check for null before reading its type or form
    // parameters.
    public PayLoad inputPayLoad;
    public List<Response> responses = new ArrayList<>();
    // Examples of the input body, keyed by media type. Only emitted when non-empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, String> examples = new LinkedHashMap<>();

    public String getMethod() {
        return method;
    }

    // Stores the value as given; nothing here upper-cases or checks it, so callers must pass the
    // upper-case name the class comment expects.
    public void setMethod(String method) {
        this.method = method;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getConsumes() {
        return consumes;
    }

    public void setConsumes(List<String> consumes) {
        this.consumes = consumes;
    }

    public List<String> getProduces() {
        return produces;
    }

    public void setProduces(List<String> produces) {
        this.produces = produces;
    }

    // Returns the map itself, so entries put into it, including the "_NONE" entry, become part of
    // this operation.
    public Map<String, SecurityRequirement> getSecurityRequirements() {
        return securityRequirements;
    }

    public void setSecurityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
    }

    public List<QueryParameter> getQueryParameters() {
        return queryParameters;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public PayLoad getInputPayLoad() {
        return inputPayLoad;
    }

    public void setInputPayLoad(PayLoad inputPayLoad) {
        this.inputPayLoad = inputPayLoad;
    }

    public List<Response> getResponses() {
        return responses;
    }

    public Map<String, String> getExamples() {
        return examples;
    }

    // Appends at the end; a parameter with the same name as an earlier one is kept as a second
    // entry, not merged.
    public void addQueryParameter(QueryParameter queryParameter) {
        queryParameters.add(queryParameter);
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    // Responses keep the order they are added in; two responses with the same code both stay in
    // the list.
    public void addResponse(Response response) {
        responses.add(response);
    }

    // A second example for the same media type replaces the first, and because the map is a
    // LinkedHashMap that key keeps its first position in the output.
    public void addExample(String mediaType, String example) {
        examples.put(mediaType, example);
    }

    public Operation method(String method) {
        this.method = method;
        return this;
    }

    public Operation name(String name) {
        this.name = name;
        return this;
    }

    public Operation summary(String summary) {
        this.summary = summary;
        return this;
    }

    public Operation description(String description) {
        this.description = description;
        return this;
    }

    // Replaces the list instead of appending to it; additions made afterwards through
    // getConsumes() go to the list passed here.
    public Operation consumes(List<String> consumes) {
        this.consumes = consumes;
        return this;
    }

    public Operation produces(List<String> produces) {
        this.produces = produces;
        return this;
    }

    // Replaces the whole map; entries are written in the passed map's own iteration order, so an
    // ordered map keeps the output stable.
    public Operation securityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
        return this;
    }

    public Operation queryParameters(List<QueryParameter> queryParameters) {
        this.queryParameters = queryParameters;
        return this;
    }

    public Operation headers(List<Header> headers) {
        this.headers = headers;
        return this;
    }

    public Operation inputPayLoad(PayLoad inputPayLoad) {
        this.inputPayLoad = inputPayLoad;
        return this;
    }

    // Replaces the list; a caller still holding the old list from getResponses() adds to a list
    // that is no longer written.
    public Operation responses(List<Response> responses) {
        this.responses = responses;
        return this;
    }
}
