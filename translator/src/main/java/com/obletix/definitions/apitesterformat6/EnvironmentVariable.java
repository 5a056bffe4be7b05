/*
 * One variable of a tester environment. Jackson writes its name, value, enabled and private fields
 * in that order, and the fluent setters let a variable be filled in one expression.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "name", "value", "enabled", "private" })
public class EnvironmentVariable {

    public String name;

    public String value;

    public boolean enabled;

    /**
     * A private variable holds a secret (a credential): the tester keeps its value to the user.
     */
    @JsonProperty("private")
    public boolean isPrivate;

    public EnvironmentVariable setName(String name) {
        this.name = name;
        return this;
    }

    public EnvironmentVariable setValue(String value) {
        this.value = value;
        return this;
    }

    public EnvironmentVariable setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    // Sets the field that the JSON calls "private"; the Java field cannot take that name because
    // private is a keyword.
    public EnvironmentVariable setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        return this;
    }
}
