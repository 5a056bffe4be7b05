package com.obletix.definitions.oas3rwadef4translation.renaming;

import com.obletix.definitions.utils.naming.NameConflictZone;

/**
 * The zones in which RWADEF 4 component names must not clash once written in OpenAPI 3.0.
 */
public enum R4ToOAS3RenamingConflictZone implements NameConflictZone {
    /**
     * OpenAPI 3.0 keeps path variable, query parameter and header components in the single
     * components/parameters map.
     */
    PARAMETER_COMPONENTS_CONFLICT_ZONE
}
