package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.Operation;

import java.util.HashSet;
import java.util.Set;

/**
 * What the conversion of a path's variables tells the conversion of its operations: the first
 * operation, whose path variables were taken into the resource, and the names of those it
 * declared that the path item already declares.
 */
public class ResourcePathVariablesHelper {
    public Operation firstResourceOperation;
    public final Set<String> ignoredPathVariablesFromFirstOperation = new HashSet<>();

    public boolean isFirstResourceOperation(Operation operation) {
        // The test is by identity, not equals, so an equal but distinct operation does not count.
        // While no first operation is set, only null matches.
        return firstResourceOperation == operation;
    }
}
