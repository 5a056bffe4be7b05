/*
 * Describes one resource of the contract: name and description, its path, the names of the
 * sections it is listed in, the security requirements that apply to it, the variables in its path
 * and its operations. The lists and the requirements map start empty. Path variables are added
 * through addPathVariable, while operations are added by appending to the list getOperations
 * returns, since no add method exists for them. The fluent setters replace whole collections, so
 * appends made afterwards go to the new one.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource of the contract: a path (for example "/users/{id}") with its path variables and the
 * operations it offers. Sections name the sections of the contract it is listed in.
 */
@JsonPropertyOrder({
        "name",
        "description",
        "resourcePath",
        "sections",
        "securityRequirements",
        "pathVariables",
        "operations"
})
public class Resource {
    public String name;
    public String description;
    public String resourcePath;
    // Holds section names as plain strings, not Section objects; nothing here checks that a
    // section of that name exists in the contract.
    public List<String> sections = new ArrayList<>();
    // Keyed by security scheme name; the key "_NONE" with a null value means "callable without
    // security", so null values are written too.
    @JsonInclude(content = JsonInclude.Include.ALWAYS)
    public Map<String, SecurityRequirement> securityRequirements = new LinkedHashMap<>();
    // Kept apart from resourcePath: adding a variable does not change the path and editing the
    // path does not update this list, so callers keep the two in step. For "/users/{id}" one
    // variable named "id" matches.
    public List<PathVariable> pathVariables = new ArrayList<>();
    public List<Operation> operations = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    // Stores the path as given, without checking its placeholders against pathVariables.
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Map<String, SecurityRequirement> getSecurityRequirements() {
        return securityRequirements;
    }

    public void setSecurityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
    }

    public List<PathVariable> getPathVariables() {
        return pathVariables;
    }

    // Returns the stored list, which is the only way to add an operation to an existing resource.
    public List<Operation> getOperations() {
        return operations;
    }

    // Appends at the end; a second variable with an existing name is kept as another entry.
    public void addPathVariable(PathVariable pathVariable) {
        pathVariables.add(pathVariable);
    }

    public Resource name(String name) {
        this.name = name;
        return this;
    }

    public Resource description(String description) {
        this.description = description;
        return this;
    }

    public Resource resourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        return this;
    }

    public Resource sections(List<String> sections) {
        this.sections = sections;
        return this;
    }

    public Resource securityRequirements(Map<String, SecurityRequirement> securityRequirements) {
        this.securityRequirements = securityRequirements;
        return this;
    }

    public Resource pathVariables(List<PathVariable> pathVariables) {
        this.pathVariables = pathVariables;
        return this;
    }

    // Replaces the list; a caller still holding the old list from getOperations() adds to a list
    // that is no longer written.
    public Resource operations(List<Operation> operations) {
        this.operations = operations;
        return this;
    }
}
