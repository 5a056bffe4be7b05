/*
 * A service entity of the tester tree, with a name and a description. Each setter returns this, so
 * a service can be built in one expression.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "name", "description" })
public class Service extends Entity {

    public String name;

    public String description;

    public Service setName(String name) {
        this.name = name;
        return this;
    }

    public Service setDescription(String description) {
        this.description = description;
        return this;
    }
}
