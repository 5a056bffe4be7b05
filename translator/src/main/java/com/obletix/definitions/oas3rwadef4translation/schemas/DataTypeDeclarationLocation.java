package com.obletix.definitions.oas3rwadef4translation.schemas;

/**
 * Where a schema being converted is declared: among the reusable schemas (components/schemas) or
 * inline, in a parameter, header or body. Read-only and write-only are kept only for the
 * properties of reusable schemas.
 */
public enum DataTypeDeclarationLocation {
    /**
     * Passed on unchanged to nested properties, as the allOf conversion does.
     */
    USER_DEFINED,
    INLINE
}
