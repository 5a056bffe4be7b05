package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main file of a Swagger 1.2 definition: general information, the authorization schemes, and
 * the paths of the API declarations.
 */
@JsonPropertyOrder({
        "swaggerVersion",
        "apiVersion",
        "info",
        "authorizations",
        "apis"
})
public class ResourceListing {
    public String swaggerVersion;
    public String apiVersion;
    public Info info;
    // Keyed by authorization name.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, Authorization> authorizations = new LinkedHashMap<>();
    // Always written, even when empty. Each path is later turned into a declaration file name or
    // appended to the listing URI.
    public List<ResourceListingApi> apis = new ArrayList<>();

    public List<ResourceListingApi> getApis() {
        return apis;
    }
}
