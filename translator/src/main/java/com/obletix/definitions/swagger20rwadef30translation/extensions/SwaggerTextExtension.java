/*
 * Holds one text entry of the root extension as three nullable strings, written by Jackson in a
 * fixed order with null fields left out.
 */
package com.obletix.definitions.swagger20rwadef30translation.extensions;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A text, as written in the texts of the Swagger root extension.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"title", "section", "content"})
public class SwaggerTextExtension {

    public String title;

    public String section;

    public String content;

    // Each setter returns this, so a text is built in one chained expression.
    public SwaggerTextExtension title(String title) {
        this.title = title;
        return this;
    }

    public SwaggerTextExtension section(String section) {
        this.section = section;
        return this;
    }

    public SwaggerTextExtension content(String content) {
        this.content = content;
        return this;
    }
}
