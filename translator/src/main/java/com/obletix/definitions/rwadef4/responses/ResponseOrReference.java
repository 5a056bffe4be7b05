package com.obletix.definitions.rwadef4.responses;

import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;

/**
 * A response given by value ({@link Response}) or by reference to a response component
 * ({@link ResponseReference}); either way it has a status.
 */
public interface ResponseOrReference extends DefinitionElementChild, ComponentElement {

	/**
	 * For a reference this is its own status field, not the referenced component's.
	 */
	String getStatus();
}
