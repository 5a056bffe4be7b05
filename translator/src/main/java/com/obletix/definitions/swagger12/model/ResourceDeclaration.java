package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * An API of a declaration: a path (for example "/pets/{petId}") and its operations.
 */
@JsonPropertyOrder({
        "path",
        "description",
        "operations"
})
public class ResourceDeclaration {
    public String path;
    public String description;
    // Empty in resource listing entries; a non-empty list is what marks a file as an API
    // declaration.
    public List<Operation> operations = new ArrayList<>();

    public List<Operation> getOperations() {
        return operations;
    }
}
