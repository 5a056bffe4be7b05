/*
 * Describes one named structure of the contract: its description, whether it is raw, the names of
 * the sections it belongs to, and its properties. Properties and sections start as empty lists.
 * addProperty appends to the stored list, while setSections replaces the section list. The name
 * comes through the NamedElement interface, and Contract.getRepresentation matches on it,
 * returning only the first match.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A named structure of the contract that payloads and properties refer to. A raw representation
 * stands for a file: it has no properties.
 */
@JsonPropertyOrder({
        "name",
        "description",
        "raw",
        "sections",
        "properties"
})
public class Representation implements NamedElement {
    public String name;
    public String description;
    // Written only when true, so a representation that is not raw leaves the key out of the JSON.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean raw = false;
    // Holds section names as plain strings, not Section objects; nothing here checks that a
    // section of that name exists in the contract.
    public List<String> sections = new ArrayList<>();
    public List<Property> properties = new ArrayList<>();

    // Leaves the name null until setName is called; Jackson uses this constructor when reading.
    public Representation() {
    }

    public Representation(String name) {
        this.name = name;
    }

    @Override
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

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public List<String> getSections() {
        return sections;
    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public List<Property> getProperties() {
        return properties;
    }

    // Appends in order; adding a property with the name of an existing one keeps both.
    public void addProperty(Property property) {
        properties.add(property);
    }

    public Representation description(String description) {
        this.description = description;
        return this;
    }
}
