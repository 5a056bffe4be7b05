/*
 * Root model of a version 4 Rwadef definition, which Jackson writes with its four properties in a
 * fixed order. newDefinition builds instances and sets the spec version to the highest released
 * 4.x. The info, contract and components parts each get a reference back to this root. The
 * specVersion setter rejects any major version other than 4 and stores the highest released
 * version.
 */
package com.obletix.definitions.rwadef4;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.utilitary.VersionComparatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonPropertyOrder({ "specVersion", "info", "contract", "components" })
public class Definition implements RwadefDefinition, DefinitionElement {

	private static final Logger LOGGER = LoggerFactory.getLogger (Definition.class);
	private static final String EXPECTED_MAJOR_VERSION = "4";
	private static final String NEXT_MAJOR_VERSION = "5";
	public static final String HIGHEST_SPEC_VERSION_RELEASED = "4.1.0";

	public String specVersion;
	public final Info info = new Info (this);
	public final Contract contract;
	public final Components components = new Components (this);

	/**
	 * a Definition must be instantiated from the newDefinition method
	 */
	@Deprecated
	private Definition () {
		// Runs after the info and components initializers, so both are already set when Contract
		// receives this.
		this.contract = new Contract(this);
	}

	public static Definition newDefinition() {
		Definition definition = new Definition();
		definition.specVersion = HIGHEST_SPEC_VERSION_RELEASED;
		return definition;
	}

	public String specVersion() {
		return specVersion;
	}

	@JsonSetter("specVersion")
	public Definition specVersion(String specVersion) {
		// Versions below "4" or at or above "5" throw, so "3.2" and "5.0" fail, while "4.3.0" only
		// logs a warning.
		if ( VersionComparatorUtils.is(specVersion).lowerThan(EXPECTED_MAJOR_VERSION) ||
				VersionComparatorUtils.is(specVersion).greaterThanOrEquals(NEXT_MAJOR_VERSION) ) {
			throw new RuntimeException("Invalid specVersion: " + specVersion + ". This parser expects Rwadef version " + EXPECTED_MAJOR_VERSION);
		} else if ( VersionComparatorUtils.is(specVersion).greaterThan(HIGHEST_SPEC_VERSION_RELEASED) ) {
			LOGGER.warn("Non-expected specVersion: {}. It will be interpreted as {}", specVersion, HIGHEST_SPEC_VERSION_RELEASED);
		}
		// Any accepted value is stored as "4.1.0", even "4.0.0".
		this.specVersion = HIGHEST_SPEC_VERSION_RELEASED;
		return this;
	}

	@Override
	public ElementPath getElementPath() {
		// The root returns a new empty path because it has no parent element.
		return new ElementPath();
	}
}
