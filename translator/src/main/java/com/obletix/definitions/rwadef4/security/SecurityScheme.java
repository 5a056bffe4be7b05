/*
 * Describes one security scheme and wires its two sub-elements to it: attachDescribedBy and
 * settings set this scheme as the child's parent before storing it, so their paths resolve as
 * .../{scheme key}/describedBy and .../{scheme key}/settings. Those children take their technical
 * step from the name of the field holding them, found by reflection on this class. The scheme
 * itself keeps the key given through setTechnicalPathFragment, as UuidMap.put does.
 */
package com.obletix.definitions.rwadef4.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.utils.model.NamedElement;
import com.obletix.definitions.utils.utilitary.EvalUtils;

import java.util.Optional;

/**
 * A security scheme of the API, referenced by the securedBy requirements.
 */
@JsonPropertyOrder({"name", "type", "description", "describedBy", "settings"})
public class SecurityScheme implements DefinitionElementChild, NamedElement {

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private String fragment;

	public String name;

	public SchemeType type;

	public String description;

	public SecuritySchemeDescribedBy describedBy;

	public SecuritySchemeSettings settings;

	public SecurityScheme name(String name) {
		this.name = name;
		return this;
	}

	public SecurityScheme type(SchemeType type) {
		this.type = type;
		return this;
	}

	public SecurityScheme description(String description) {
		this.description = description;
		return this;
	}

	// Null is accepted and clears the field without touching any parent link; a non-null child has
	// its parent set first, so its path is right as soon as it is stored.
	public SecurityScheme attachDescribedBy(SecuritySchemeDescribedBy describedBy) {
		if (describedBy != null) {
			describedBy.setParent(this);
		}
		this.describedBy = describedBy;
		return this;
	}

	public SecurityScheme settings(SecuritySchemeSettings settings) {
		if (settings != null) {
			settings.setParent(this);
		}
		this.settings = settings;
		return this;
	}

	@Override
	public String getName() {
		return name;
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
		return EvalUtils.firstNonEmpty(name, fragment);
	}
}
