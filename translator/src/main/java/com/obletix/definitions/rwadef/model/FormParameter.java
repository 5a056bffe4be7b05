package com.obletix.definitions.rwadef.model;

/**
 * A parameter of a form body (a payload of type "form").
 */
public class FormParameter extends Parameter {

    /**
     * This returns FormParameter, not Parameter, so a chain keeps the subclass type.
     */
    public FormParameter withName(String name) {
        this.name = name;
        return this;
    }
}
