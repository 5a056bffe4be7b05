/*
 * Holds the project id, base URL id and default base URL for a format 6 conversion; each setter
 * stores its value and returns this so calls can be chained.
 */
package com.obletix.definitions.apiTesterFormat6rwadef4translation.model;

import java.util.UUID;

public class Atf6ConversionContext {

    public UUID projectId;

    public UUID baseUrlId;

    public String defaultBaseUrl;

    public Atf6ConversionContext setProjectId(UUID projectId) {
        this.projectId = projectId;
        return this;
    }

    public Atf6ConversionContext setBaseUrlId(UUID baseUrlImportedFrom) {
        this.baseUrlId = baseUrlImportedFrom;
        return this;
    }

    public Atf6ConversionContext setDefaultBaseUrl(String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
        return this;
    }
}
