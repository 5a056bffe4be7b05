/*
 * One field of a tester form, either text or a file according to its type. Jackson writes enabled,
 * type, name and value in that order.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "enabled", "type", "name", "value" })
public class FormItem {

    // Stays false unless setEnabled(true) is called.
    public boolean enabled;

    public FormItemType type;

    public String name;

    public String value;

    public FormItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FormItem setType(FormItemType type) {
        this.type = type;
        return this;
    }

    public FormItem setName(String name) {
        this.name = name;
        return this;
    }

    public FormItem setValue(String value) {
        this.value = value;
        return this;
    }
}
