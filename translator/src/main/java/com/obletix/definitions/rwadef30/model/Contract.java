/*
 * Models the contract part of a RWADEF 3 definition as public mutable fields that Jackson reads
 * and writes. Each @JsonSetter method is both the setter Jackson uses when deserializing and a
 * fluent setter that returns this for chaining. Linked maps keep keys in the order they were read
 * or put, so output follows input order. Code such as the 3.0.0 to 3.0.1 migration reads these
 * collections directly and relies on them not being null.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef30.deserializer.EndpointDeserializer;
import com.obletix.definitions.rwadef30.deserializer.ResourceDeserializer;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the API offers: endpoints, media types, security, sections, texts, resources and reusable
 * types. Every collection starts empty, its setter turns null into an empty one, and empty ones
 * are left out of the output.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"endpoints", "mediaTypes", "securitySchemes", "securedBy", "sections", "unsortedElementOrder", "texts",
		"resources", "types", "vendorExtensions"})
public class Contract {

	// A null endpoint or resource, such as a bare YAML key, is read as an empty one.
	@JsonDeserialize(contentUsing = EndpointDeserializer.class)
	public Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	public List<String> mediaTypes = new ArrayList<>();
	public Map<String, SecurityScheme> securitySchemes = new LinkedHashMap<>();
	public List<SecuredBy> securedBy = new ArrayList<>();
	public Map<String, Section> sections = new LinkedHashMap<>();
	// The 3.0.1 migration takes a non-empty list here, or a non-empty elementOrder in any section,
	// as a sign that an order already exists, and then leaves the order alone.
	public List<String> unsortedElementOrder = new ArrayList<>();
	public Map<String, Text> texts = new LinkedHashMap<>();
	@JsonDeserialize(contentUsing = ResourceDeserializer.class)
	public Map<String, Resource> resources = new LinkedHashMap<>();
	// Keys are the type names that RWADEF 3 references of the form "#/types/<name>" point to.
	public Map<String, DataType<?>> types = new LinkedHashMap<>();
	// Values are whatever Jackson builds from the input (maps, lists or scalars), so any JSON
	// shape is kept.
	public Map<String, Object> vendorExtensions = new LinkedHashMap<>();

	// An explicit null in the input reaches this setter and becomes an empty map; a non-null map
	// is stored as given, not copied, so later changes made through the caller's reference show up
	// here.
	@JsonSetter("endpoints")
	public Contract endpoints(Map<String, Endpoint> endpoints) {
		this.endpoints = endpoints == null ? new LinkedHashMap<>() : endpoints;
		return this;
	}

	@JsonSetter("mediaTypes")
	public Contract mediaTypes(List<String> mediaTypes) {
		this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
		return this;
	}

	@JsonSetter("securitySchemes")
	public Contract securitySchemes(Map<String, SecurityScheme> securitySchemes) {
		this.securitySchemes = securitySchemes == null ? new LinkedHashMap<>() : securitySchemes;
		return this;
	}

	@JsonSetter("securedBy")
	public Contract securedBy(List<SecuredBy> securedBy) {
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("sections")
	public Contract sections(Map<String, Section> sections) {
		this.sections = sections == null ? new LinkedHashMap<>() : sections;
		return this;
	}

	@JsonSetter("unsortedElementOrder")
	public Contract unsortedElementOrder(List<String> unsortedElementOrder) {
		this.unsortedElementOrder = unsortedElementOrder == null ? new ArrayList<>() : unsortedElementOrder;
		return this;
	}

	@JsonSetter("texts")
	public Contract texts(Map<String, Text> texts) {
		this.texts = texts == null ? new LinkedHashMap<>() : texts;
		return this;
	}

	@JsonSetter("resources")
	public Contract resources(Map<String, Resource> resources) {
		this.resources = resources == null ? new LinkedHashMap<>() : resources;
		return this;
	}

	@JsonSetter("types")
	public Contract types(Map<String, DataType<?>> types) {
		this.types = types == null ? new LinkedHashMap<>() : types;
		return this;
	}

	// Every setter follows the same rule; returning this allows chains such as new
	// Contract().types(t).vendorExtensions(v).
	@JsonSetter("vendorExtensions")
	public Contract vendorExtensions(Map<String, Object> vendorExtensions) {
		this.vendorExtensions = vendorExtensions == null ? new LinkedHashMap<>() : vendorExtensions;
		return this;
	}
}
