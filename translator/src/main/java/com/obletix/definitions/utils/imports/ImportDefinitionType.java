package com.obletix.definitions.utils.imports;

/**
 * Definition type that can be imported.
 */
public enum ImportDefinitionType {
    /**
     * Represents a definition which is defined in a single file.
     */
    SINGLE_FILE,

    /**
     * Represents a definition which is split into several files.
     */
    MULTI_FILE
}
