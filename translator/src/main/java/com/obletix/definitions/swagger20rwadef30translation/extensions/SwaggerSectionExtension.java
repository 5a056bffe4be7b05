package com.obletix.definitions.swagger20rwadef30translation.extensions;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A section, as written in the sections of the Swagger root extension.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SwaggerSectionExtension {

    public String description;

    /**
     * This no-argument constructor lets Jackson create the object when reading.
     */
    public SwaggerSectionExtension() {
    }

    public SwaggerSectionExtension(String description) {
        this.description = description;
    }
}
