/*
 * Describes one HTTP method under a resource. Jackson writes it in a fixed key order and leaves
 * out empty parameter, header, response and security collections. It is stored in
 * RamlResource.operations and written under the method name by that class's any-getter.
 */
package com.obletix.definitions.raml10.writer.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.raml10.writer.model.body.RamlBody;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredBy;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@JsonPropertyOrder({
    "displayName", "description", "queryParameters", "headers", "body", "responses", "securedBy"})
public class RamlOperation {
    public String displayName;
    public String description;
    // Keyed by parameter name; the linked map keeps insertion order in the output.
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> queryParameters = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> headers = new LinkedHashMap<>();
    // Holds either a RamlBodyMap or a RamlBodyValue, and each writes only its wrapped content, so
    // the shape of the body key depends on which one is set.
    public RamlBody body;
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<Integer, RamlResponse> responses = new TreeMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<RamlSecuredBy> securedBy = new ArrayList<>();

    public RamlOperation displayName(String name) {
        this.displayName = name;
        return this;
    }

    public RamlOperation description(String description) {
        this.description = description;
        return this;
    }

    @JsonSetter("queryParameters")
    public RamlOperation queryParameters(Map<String, RamlDataType<?>> queryParameters) {
        this.queryParameters = queryParameters == null ? new LinkedHashMap<>() : queryParameters;
        return this;
    }

    @JsonSetter("headers")
    public RamlOperation headers(Map<String, RamlDataType<?>> headers) {
        this.headers = headers == null ? new LinkedHashMap<>() : headers;
        return this;
    }

    public RamlOperation body(RamlBody body) {
        this.body = body;
        return this;
    }

    @JsonSetter("responses")
    public RamlOperation responses(Map<Integer, RamlResponse> responses) {
        // Unlike the other collection setters here, a non-null map is passed through
        // StreamUtils.toTreeMapIfNot rather than stored as given.
        this.responses = responses == null ? new TreeMap<>() : StreamUtils.toTreeMapIfNot(responses);
        return this;
    }

    @JsonSetter("securedBy")
    public RamlOperation securedBy(List<RamlSecuredBy> securedBy) {
        this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
        return this;
    }
}
