/*
 * A project entity of the tester tree. It holds a name, a description and the id of the project it
 * was imported from, which Jackson writes in that order.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.UUID;

@JsonPropertyOrder({ "name", "description", "importedFrom" })
public class Project extends Entity {

    public String name;

    public String description;

    /**
     * Id of the project the tester project was made from.
     */
    public UUID importedFrom;

    public Project setName(String name) {
        this.name = name;
        return this;
    }

    public Project setDescription(String description) {
        this.description = description;
        return this;
    }

    // Stays null unless it is set here.
    public Project setImportedFrom(UUID importedFrom) {
        this.importedFrom = importedFrom;
        return this;
    }
}
