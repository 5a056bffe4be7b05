/*
 * Top-level RWADEF 2 document: version and terms of service, contact and license, the list of
 * endpoints and the contract, written to JSON in that field order. Contact and license stay null
 * until set, while the endpoints list and the contract exist from construction. The getters return
 * the stored list and contract themselves, so converters can fill them in place. The fluent
 * setters replace a whole object, and later additions must go through the new one.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.utils.model.RwadefDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A RWADEF 2 definition: general information, the endpoints the API is served on, and the
 * contract. A new definition starts with an empty contract and no endpoints.
 */
@JsonPropertyOrder({
        "version",
        "termsOfService",
        "contact",
        "license",
        "endpoints",
        "contract"
})
public class Definition implements RwadefDefinition {
    public String version;
    public String termsOfService;
    public Contact contact;
    public License license;
    public List<Endpoint> endpoints = new ArrayList<>();
    // Starts as an empty contract so converters can add to getContract() at once; calling
    // contract(...) swaps in another object, and lists taken from the old contract are no longer
    // part of this definition.
    public Contract contract = new Contract();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public Contract getContract() {
        return contract;
    }

    public Definition version(String version) {
        this.version = version;
        return this;
    }

    public Definition termsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
        return this;
    }

    public Definition contact(Contact contact) {
        this.contact = contact;
        return this;
    }

    public Definition license(License license) {
        this.license = license;
        return this;
    }

    // Replaces the list itself, so additions made through getEndpoints() afterwards go to the list
    // passed here.
    public Definition endpoints(List<Endpoint> endpoints) {
        this.endpoints = endpoints;
        return this;
    }

    public Definition contract(Contract contract) {
        this.contract = contract;
        return this;
    }
}
