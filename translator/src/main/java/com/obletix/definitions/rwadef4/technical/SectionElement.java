package com.obletix.definitions.rwadef4.technical;

/**
 * An element that can be put in a section: its section is a JSON reference to a
 * {@code Section} of the contract.
 */
public interface SectionElement extends DefinitionElement {

	/**
	 * This is a JSON reference string, not the Section object itself.
	 */
	String getSection();

	void setSection(String section);
}
