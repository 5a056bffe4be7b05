/*
 * Holds one resource of the RWADEF 3 model together with the name of its section. As in Operation,
 * collection fields start empty, the JSON setters map null to a new empty collection, and
 * NON_EMPTY drops empty collections from the output.
 */
package com.obletix.definitions.rwadef30.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource of the API, keyed by its path in the contract's resources map, with its operations
 * keyed by HTTP method.
 */
@JsonPropertyOrder({"name", "description", "section", "securedBy", "pathVariables", "operations"})
public class Resource implements HasSection {

	public String name;
	public String description;
	public String section;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<SecuredBy> securedBy = new ArrayList<>();
	// Path variable names map to their types, kept in insertion order.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, DataType<?>> pathVariables = new LinkedHashMap<>();
	// Keys are Method constants, and Jackson writes enum map keys by their names, so a get
	// operation appears under the lower-case key get.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<Method, Operation> operations = new LinkedHashMap<>();

	public Resource name(String name) {
		this.name = name;
		return this;
	}

	public Resource description(String description) {
		this.description = description;
		return this;
	}

	// Text implements the same HasSection pair, so resources and texts can both be read and
	// assigned a section through that interface.
	@Override
	public String section() {
		return section;
	}

	@Override
	public Resource section(String section) {
		this.section = section;
		return this;
	}

	@JsonSetter("securedBy")
	public Resource securedBy(List<SecuredBy> securedBy) {
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("pathVariables")
	public Resource pathVariables(Map<String, DataType<?>> pathVariables) {
		this.pathVariables = pathVariables == null ? new LinkedHashMap<>() : pathVariables;
		return this;
	}

	@JsonSetter("operations")
	public Resource operations(Map<Method, Operation> operations) {
		this.operations = operations == null ? new LinkedHashMap<>() : operations;
		return this;
	}
}
