package com.obletix.definitions.oas3rwadef4translation.references;

import java.util.HashSet;
import java.util.Set;

/**
 * The names of the header components that responses refer to: only those are written as
 * OpenAPI 3.0 header components.
 */
public class HeaderRegistry {

    /**
     * A name registered twice is kept once; names match only exactly, case included.
     */
    private final Set<String> headerNamesUsedInResponses = new HashSet<>();

    public void registerHeaderAsUsedInAResponse(String headerName) {
        headerNamesUsedInResponses.add(headerName);
    }

    public boolean isUsedInAResponse(String headerName) {
        return headerNamesUsedInResponses.contains(headerName);
    }
}
