package com.obletix.definitions.swagger12.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Swagger 1.2 definition: the resource listing and the API declarations it refers to, keyed by
 * the path under which the listing names each one (for example "/pets").
 */
public class Swagger12Model {

    /**
     * Public and mutable; the factories below are the only way to create an instance.
     */
    public ResourceListing resourceListing;

    /**
     * Null when only the resource listing was found.
     */
    public Map<String, ApiDeclaration> apiDeclarations;

    private Swagger12Model(ResourceListing resourceListing, Map<String, ApiDeclaration> apiDeclarations) {
        this.resourceListing = resourceListing;
        this.apiDeclarations = apiDeclarations;
    }

    public static Swagger12Model fromResourceListingAndApiDeclarations(ResourceListing resourceListing,
                                                                       Map<String, ApiDeclaration> apiDeclarations) {
        return new Swagger12Model(resourceListing, apiDeclarations);
    }

    public static Swagger12Model fromResourceListingOnly(ResourceListing resourceListing) {
        return new Swagger12Model(resourceListing, null);
    }

    /**
     * A single API declaration gets a resource listing of its own that names it.
     *
     * @param apiPath the path the listing names the declaration by; when null, its resource path,
     *                or "/" when it has none
     */
    public static Swagger12Model fromResourceApiDeclarationOnly(ApiDeclaration apiDeclaration, String apiPath) {
        // For example, a declaration with resourcePath "/pets" and no apiPath is listed and keyed
        // as "/pets".
        String path = apiPath != null ? apiPath : apiDeclaration.resourcePath != null ? apiDeclaration.resourcePath : "/";
        ResourceListing resourceListing = new ResourceListing();
        // Only the versions are copied; the listing gets no info or authorizations.
        resourceListing.swaggerVersion = apiDeclaration.swaggerVersion;
        resourceListing.apiVersion = apiDeclaration.apiVersion;
        resourceListing.apis.add(new ResourceListingApi(path, null));
        Map<String, ApiDeclaration> apiDeclarations = new LinkedHashMap<>();
        // The listing entry and the map key use the same path, which is how the two are paired.
        apiDeclarations.put(path, apiDeclaration);
        return new Swagger12Model(resourceListing, apiDeclarations);
    }
}
