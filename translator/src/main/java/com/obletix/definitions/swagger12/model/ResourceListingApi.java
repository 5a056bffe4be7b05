package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * An entry of the resource listing: the path of one API declaration, relative to the listing.
 */
@JsonPropertyOrder({
        "path",
        "description"
})
public class ResourceListingApi {
    public String path;
    public String description;

    // For Jackson
    public ResourceListingApi() {
    }

    // The description may be null, as in the listing built for a single API declaration.
    public ResourceListingApi(String path, String description) {
        this.path = path;
        this.description = description;
    }

    public String getPath() {
        return path;
    }
}
