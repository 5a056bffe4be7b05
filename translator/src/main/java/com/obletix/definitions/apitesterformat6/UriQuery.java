/*
 * The query of a tester URI: its parameters and the character put between them, with the delimiter
 * written first.
 */
package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "delimiter", "items" })
public class UriQuery {

    /**
     * The character put between two query parameters.
     */
    public char delimiter;

    public List<UriQueryParam> items = new ArrayList<>();

    public UriQuery setDelimiter(char delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public UriQuery setItems(List<UriQueryParam> items) {
        this.items = items;
        return this;
    }
}
