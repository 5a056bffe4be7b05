package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.UUID;

/**
 * Where an environment comes from: the project and the base URL it was made from.
 */
@JsonPropertyOrder({ "projectId", "baseUrlId" })
public class ImportedFrom {

    // Both ids are null until set. Nothing here checks that they refer to an existing project or
    // base URL.
    public UUID projectId;

    public UUID baseUrlId;

    public ImportedFrom setProjectId(UUID projectId) {
        this.projectId = projectId;
        return this;
    }

    public ImportedFrom setBaseUrlId(UUID baseUrlId) {
        this.baseUrlId = baseUrlId;
        return this;
    }
}
