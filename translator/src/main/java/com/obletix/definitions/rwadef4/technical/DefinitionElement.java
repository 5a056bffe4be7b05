package com.obletix.definitions.rwadef4.technical;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

/**
 * An element of the RWADEF 4 tree. Its technical path is made of the JSON names and UUID keys that
 * lead to it from the definition root, so that its JSON reference resolves back to it; its
 * functional path is the human-readable one used in messages.
 */
public interface DefinitionElement {

	/**
	 * The technical path, from the definition root (the empty path) to this element.
	 */
	@JsonIgnore
	ElementPath getElementPath();

	/**
	 * The path shown in messages. The root's is the empty path.
	 */
	@JsonIgnore
	default ElementPath getFunctionalPath() {
		// Without a separate label, messages show the technical path; children override this.
		return getElementPath();
	}

	/**
	 * The JSON reference of this element, such as "#/contract/types/{uuid}".
	 */
	@JsonIgnore
	default String getJsonReference() {
		// Built from the technical path, so it changes whenever a key or a parent changes.
		return getElementPath().toJsonReference();
	}
}
