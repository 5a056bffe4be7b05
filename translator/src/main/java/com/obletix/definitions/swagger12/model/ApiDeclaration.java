package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API declaration file: the APIs under one resource path, the models they use, and the media
 * types and authorizations that apply to all of its operations.
 */
@JsonPropertyOrder({
        "swaggerVersion",
        "apiVersion",
        "basePath",
        "resourcePath",
        "produces",
        "consumes",
        "authorizations",
        "apis",
        "models"
})
public class ApiDeclaration {
    // Plain public fields that Jackson binds, and writes in the order given above.
    public String swaggerVersion;
    public String apiVersion;
    public String basePath;
    public String resourcePath;
    // Empty media type lists, authorizations and models are left out of the output. The apis list
    // has no such rule, so it is always written, even when empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> produces = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> consumes = new ArrayList<>();
    // Authorization name to the scopes required. A resource listing, whose authorizations are
    // objects, is read as an API declaration first (see Swagger12Mapper), so an object is taken
    // as a list of one.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public Map<String, List<Scope>> authorizations = new LinkedHashMap<>();
    public List<ResourceDeclaration> apis = new ArrayList<>();
    // Keyed by model id.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, Model> models = new LinkedHashMap<>();

    public String getBasePath() {
        return basePath;
    }

    public List<ResourceDeclaration> getApis() {
        return apis;
    }

    public Map<String, Model> getModels() {
        return models;
    }
}
