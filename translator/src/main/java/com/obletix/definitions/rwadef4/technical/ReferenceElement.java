package com.obletix.definitions.rwadef4.technical;

/**
 * An element that stands for another element of the definition, given by its JSON reference.
 */
@FunctionalInterface
public interface ReferenceElement {

	/**
	 * For example "#/contract/types/{uuid}", resolved along technical paths from the root.
	 */
	String getReferencedElementJsonReference();
}
