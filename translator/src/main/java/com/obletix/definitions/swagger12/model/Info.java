package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * General information on the API; the contact is an email address.
 */
@JsonPropertyOrder({
        "title",
        "description",
        "termsOfServiceUrl",
        "contact",
        "license",
        "licenseUrl"
})
public class Info {
    // Nothing here requires any field; each stays null when absent from the input.
    public String title;
    public String description;
    public String termsOfServiceUrl;
    public String contact;
    public String license;
    public String licenseUrl;
}
