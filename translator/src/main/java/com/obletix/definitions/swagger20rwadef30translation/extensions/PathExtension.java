package com.obletix.definitions.swagger20rwadef30translation.extensions;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Vendor extension of a Swagger path: the section the path belongs to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PathExtension {

    /**
     * A null section is left out of the written JSON.
     */
    public String section;
}
