/*
 * The form body of a tester request: its encoding and its items, written in that order.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "encoding", "items" })
public class Form {

    /**
     * The form's media type: application/x-www-form-urlencoded or multipart/form-data.
     */
    public String encoding;

    public List<FormItem> items = new ArrayList<>();

    public Form setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    // Keeps the given list itself instead of copying it, and a null argument leaves items null.
    public Form setItems(List<FormItem> items) {
        this.items = items;
        return this;
    }
}
