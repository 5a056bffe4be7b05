/*
 * Holds the general information of a RWADef 4 definition and links it into the definition tree.
 * License and contact are children: their setters point the child's parent at this Info before
 * storing it, so the child can walk back up to here. In functional paths this element contributes
 * the fixed step info.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;

import java.util.Optional;

/**
 * General information on the API: its name, version, licence and contact.
 */
@JsonPropertyOrder({"name", "description", "version", "termsOfService", "license", "contact"})
public class Info implements DefinitionElementChild {

	@JsonIgnore
	private DefinitionElement parent;

	public String name;

	public String description;

	public String version;

	public String termsOfService;

	public License license;

	public Contact contact;

	// Used when reading; the parent is set after parsing.
	private Info() {
	}

	// Code in this package uses this constructor and passes the parent at creation.
	Info(DefinitionElement parent) {
		this.parent = parent;
	}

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

	public Info license(License license) {
		// A null license only clears the field, and the license held before keeps its parent link
		// to this Info.
		if (license != null) {
			license.setParent(this);
		}
		this.license = license;
		return this;
	}

	public Info contact(Contact contact) {
		if (contact != null) {
			contact.setParent(this);
		}
		this.contact = contact;
		return this;
	}

	@Override
	public void setParent(DefinitionElement parent) {
		this.parent = parent;
	}

	@Override
	public DefinitionElement getParent() {
		return parent;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		return Optional.of("info");
	}
}
