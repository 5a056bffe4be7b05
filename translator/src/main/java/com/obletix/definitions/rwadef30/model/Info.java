/*
 * Plain holder for the API's general information, written to JSON in the listed property order;
 * each setter stores its argument as given, including null, and returns the same Info so calls can
 * be chained.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * General information of the API.
 */
@JsonPropertyOrder({"name", "description", "version", "termsOfService", "contact", "license"})
public class Info {

	public String name;
	public String description;
	public String version;
	public String termsOfService;
	// Contact and license have no default value and stay null until set.
	public Contact contact;
	public License license;

	public Info name(String name) {
		this.name = name;
		return this;
	}

	public Info description(String description) {
		this.description = description;
		return this;
	}

	public Info version(String version) {
		this.version = version;
		return this;
	}

	public Info termsOfService(String termsOfService) {
		this.termsOfService = termsOfService;
		return this;
	}

	public Info contact(Contact contact) {
		this.contact = contact;
		return this;
	}

	public Info license(License license) {
		this.license = license;
		return this;
	}
}
