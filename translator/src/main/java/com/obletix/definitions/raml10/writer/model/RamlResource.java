/*
 * Describes one path of the API. Named properties carry the display name, description, URI
 * parameters and security. The operations map and annotations are not written as fields;
 * anyElements flattens them into the resource's own keys. When reading, Jackson sends each
 * property it cannot match to operation through @JsonAnySetter, which stores it under a RamlMethod
 * key. The owning RamlDefinition holds these resources keyed by path.
 */
package com.obletix.definitions.raml10.writer.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredBy;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonPropertyOrder({"displayName", "description", "uriParameters", "securedBy"})
public class RamlResource {
    public String description;
    public String displayName;
    @JsonIgnore
    public Map<RamlMethod, RamlOperation> operations = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> uriParameters = new LinkedHashMap<>();

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<RamlSecuredBy> securedBy = new ArrayList<>();

    @JsonIgnore
    public Map<RamlMethod, RamlOperation> operations() {
        return this.operations;
    }

    @JsonIgnore
    public Map<String, Object> annotations = new LinkedHashMap<>();

    public RamlResource description(String description) {
        this.description = description;
        return this;
    }

    public RamlResource displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public RamlResource operations(Map<RamlMethod, RamlOperation> operations) {
        // A null argument becomes an empty map so that later operation and anyElements calls still
        // have a map to work on.
        this.operations = (operations == null) ? new LinkedHashMap<>() : operations;
        return this;
    }


    // Jackson calls this for each unmatched key, such as get or post, converting the key to the
    // enum constant before storing it. A repeated method replaces the earlier operation.
    @JsonAnySetter
    public RamlResource operation(RamlMethod method, RamlOperation operation) {
        this.operations.put(method, operation);
        return this;
    }

    @JsonSetter("securedBy")
    public RamlResource securedBy(List<RamlSecuredBy> securedBy) {
        this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
        return this;
    }

    @JsonSetter("uriParameters")
    public RamlResource uriParameters(Map<String, RamlDataType<?>> uriParameters) {
        this.uriParameters = uriParameters == null ? new LinkedHashMap<>() : uriParameters;
        return this;
    }

    public Map<String, Object> annotations() {
        return this.annotations;
    }

    public RamlResource annotations(Map<String, Object> annotations) {
        this.annotations = annotations == null ? new LinkedHashMap<>() : annotations;
        return this;
    }

    /**
     * Serializes operations and annotations as elements of the resource itself.
     */
    @JsonAnyGetter
    public Map<Object, Object> anyElements() {
        // Operations are copied in before annotations, so the method keys appear first among the
        // resource's extra keys.
        Map<Object, Object> otherRootElements = new LinkedHashMap<>();
        otherRootElements.putAll(this.operations);
        otherRootElements.putAll(this.annotations);
        return otherRootElements;
    }
}
