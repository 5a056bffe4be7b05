/*
 * A named set of tester variables, which importedFrom may tie to the project and base URL it was
 * made from. Each setter returns this, so an environment can be built in one chain.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonPropertyOrder({ "name", "importedFrom", "variables" })
public class Environment {

    public String name;

    public ImportedFrom importedFrom;

    /**
     * The variables by their id, in the order they were added.
     */
    public Map<String, EnvironmentVariable> variables = new LinkedHashMap<>();

    public Environment setName(String name) {
        this.name = name;
        return this;
    }

    public Environment setImportedFrom(ImportedFrom importedFrom) {
        this.importedFrom = importedFrom;
        return this;
    }

    // An id that is already present has its variable replaced, and it keeps its original position
    // in the map.
    public Environment addVariable(String id, EnvironmentVariable variable) {
        this.variables.put(id, variable);
        return this;
    }
}
