/*
 * Models one resource of the API as a mutable bean that Jackson reads and writes and that code
 * builds through fluent setters returning this. Its path variables and operations live in UUID
 * maps built with this resource passed in. The JSON setters clear and refill those maps rather
 * than replace them. Operations nested in them get this resource as parent only once
 * Rwadef4Helpers.recursiveSetParent runs. One section field serves both the fluent setter and the
 * SectionElement accessors.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.model.NamedElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A resource of the API: a path, its path variables and the operations it accepts.
 */
@JsonPropertyOrder({"name", "path", "description", "section", "securedBy", "pathVariables", "operations"})
public class Resource implements DefinitionElementChild, SectionElement, NamedElement {

	// Jackson never sets it; it stays null, also for a resource built in code, until the tree walk
	// or a caller sets it.
	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String name;

	public String path;

	public String description;

	public String section;

	/**
	 * A null item stands for "no authentication".
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<SecuredBy> securedBy = new ArrayList<>();

	// Entries go through DataTypeDeserializer, while operations below need none and are read as
	// Operation beans directly.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonDeserialize(contentUsing = DataTypeDeserializer.class)
	public UuidMap<DataType<?>> pathVariables = new UuidMap<>(this, "pathVariables", "PathVariable");

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public UuidMap<Operation> operations = new UuidMap<>(this, "operations", "Operation");

	public Resource name(String name) {
		this.name = name;
		return this;
	}

	public Resource path(String path) {
		this.path = path;
		return this;
	}

	public Resource description(String description) {
		this.description = description;
		return this;
	}

	public Resource section(String section) {
		this.section = section;
		return this;
	}

	@JsonSetter("securedBy")
	public Resource securedBy(List<SecuredBy> securedBy) {
		// A null list from JSON or from a caller becomes an empty one, so code reading securedBy
		// need not check for null.
		this.securedBy = securedBy == null ? new ArrayList<>() : securedBy;
		return this;
	}

	@JsonSetter("pathVariables")
	public Resource pathVariables(Map<UUID, DataType<?>> pathVariables) {
		// Replaces all path variables: the old entries are dropped before the new ones are copied
		// in.
		this.pathVariables.clear();
		this.pathVariables.putAll(pathVariables);
		return this;
	}

	public Resource attachPathVariable(DataType<?> pathVariable) {
		this.pathVariables.attachChild(pathVariable);
		return this;
	}

	@JsonSetter("operations")
	public Resource operations(Map<UUID, Operation> operations) {
		this.operations.clear();
		this.operations.putAll(operations);
		return this;
	}

	// Adds one operation through attachChild without touching the operations already held.
	public Resource attachOperation(Operation operation) {
		this.operations.attachChild(operation);
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	// Same field as the fluent section(String); either setter overwrites it.
	@Override
	public String getSection() {
		return section;
	}

	@Override
	public void setSection(String section) {
		this.section = section;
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
	public String getTechnicalPathFragment() {
		return fragment;
	}

	@Override
	public void setTechnicalPathFragment(String technicalPathFragment) {
		this.fragment = technicalPathFragment;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// The path names a resource best; the name is the fallback.
		return EvalUtils.firstNonEmpty(path, name);
	}
}
