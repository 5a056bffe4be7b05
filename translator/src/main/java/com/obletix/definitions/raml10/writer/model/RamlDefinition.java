/*
 * Builds the root of a RAML 1.0 document for Jackson to write. Scalar fields and collections are
 * written as named properties in the order fixed by @JsonPropertyOrder. Resources and annotations
 * are not written as fields; anyElements merges them into extra root-level keys. Setters return
 * the same instance so a build can be chained, and the @JsonSetter ones are also what Jackson
 * calls when reading a document back. Collections start as empty insertion-ordered maps and lists,
 * so their keys come out in the order they were added.
 */
package com.obletix.definitions.raml10.writer.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredBy;
import com.obletix.definitions.raml10.writer.model.security.RamlSecurityScheme;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonPropertyOrder({
    "title", "description", "version",
    "protocols", "baseUri", "baseUriParameters", "mediaTypes",
    "annotationTypes", "types",
    "securitySchemes", "securedBy"})
public class RamlDefinition {
    public String title;
    public String description;
    public String version;
    public String baseUri;
    // NON_EMPTY drops both a null and an empty map, so a definition with no base URI parameters
    // writes no baseUriParameters key at all.
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> baseUriParameters = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<String> protocols = new ArrayList<>();
    // Written and read under the RAML key mediaType, while the Java field keeps a plural name.
    @JsonProperty("mediaType")
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<String> mediaTypes = new ArrayList<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, Object> annotationTypes = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlDataType<?>> types = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Map<String, RamlSecurityScheme> securitySchemes = new LinkedHashMap<>();
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<RamlSecuredBy> securedBy = new ArrayList<>();
    // Not written as a resources property; paths such as /users are emitted directly at the root
    // by anyElements.
    @JsonIgnore
    public Map<String, RamlResource> resources = new LinkedHashMap<>();
    // Also emitted at the root through anyElements, after the resources.
    @JsonIgnore
    public Map<String, Object> annotations = new LinkedHashMap<>();

    public RamlDefinition title(String title) {
        this.title = title;
        return this;
    }

    public RamlDefinition description(String description) {
        this.description = description;
        return this;
    }

    public RamlDefinition version(String version) {
        this.version = version;
        return this;
    }

    public RamlDefinition baseUri(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    @JsonSetter("baseUriParameters")
    public RamlDefinition baseUriParameters(Map<String, RamlDataType<?>> baseUriParameters) {
        // Replacing null with an empty map keeps later puts and the NON_EMPTY check from meeting a
        // null field.
        this.baseUriParameters = baseUriParameters == null ? new LinkedHashMap<>() : baseUriParameters;
        return this;
    }

    @JsonSetter("protocols")
    public RamlDefinition protocols(List<String> protocols) {
        this.protocols = protocols == null ? new ArrayList<>() : protocols;
        return this;
    }

    @JsonSetter("mediaType")
    public RamlDefinition mediaTypes(List<String> mediaTypes) {
        this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
        return this;
    }

    @JsonSetter("annotationTypes")
    public RamlDefinition annotationTypes(Map<String, Object> annotationTypes) {
        this.annotationTypes = annotationTypes;
        return this;
    }

    @JsonSetter("types")
    public RamlDefinition types(Map<String, RamlDataType<?>> types) {
        this.types = types == null ? new LinkedHashMap<>() : types;
        return this;
    }

    @JsonSetter("securitySchemes")
    public RamlDefinition securitySchemes(Map<String, RamlSecurityScheme> securitySchemes) {
        this.securitySchemes = securitySchemes == null ? new LinkedHashMap<>() : securitySchemes;
        return this;
    }

    @JsonSetter("securedBy")
    public RamlDefinition securedBy(List<RamlSecuredBy> securedBy) {
        this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
        return this;
    }

    // Returns the stored map itself, so a caller that adds entries to it changes what gets
    // written.
    public Map<String, RamlResource> resources() { return this.resources; }

    public RamlDefinition resources(Map<String, RamlResource> resources) {
        this.resources = resources == null ? new LinkedHashMap<>() : resources;
        return this;
    }

    // Adds to whichever map is current, including one passed to resources(); calling again with
    // the same path replaces the earlier resource.
    public RamlDefinition resource(String path, RamlResource resource) {
        this.resources.put(path, resource);
        return this;
    }

    public RamlDefinition annotations(Map<String, Object> annotations) {
        this.annotations = annotations == null ? new LinkedHashMap<>() : annotations;
        return this;
    }

    /**
     * Serializes resources and annotations as root-level elements.
     */
    @JsonAnyGetter
    public Map<Object, Object> anyElements() {
        // Resources are copied in before annotations, so an annotation whose key equals a resource
        // path replaces that resource in the output. For example, resource /a and then annotation
        // /a leave only the annotation value under /a.
        Map<Object, Object> otherRootElements = new LinkedHashMap<>();
        otherRootElements.putAll(this.resources);
        otherRootElements.putAll(this.annotations);
        return otherRootElements;
    }
}
