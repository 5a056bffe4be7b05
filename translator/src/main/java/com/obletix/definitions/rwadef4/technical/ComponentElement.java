package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.utils.model.NamedElement;

/**
 * An element that can be declared once as a component and referenced elsewhere; the component
 * name, when set, is the name it is known by.
 */
public interface ComponentElement extends NamedElement {

	/**
	 * Null when the element is not itself a component, as for a reference.
	 */
	String getComponentName();
}
