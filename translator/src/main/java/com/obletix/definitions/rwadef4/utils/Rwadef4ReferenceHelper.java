package com.obletix.definitions.rwadef4.utils;

/**
 * Tells the kinds of JSON reference of a RWADEF 4 definition apart, e.g. "#/contract/types/{uuid}"
 * for a reusable type and "#/components/headers/{uuid}" for a header component.
 */
public class Rwadef4ReferenceHelper {

	private static final String REFERENCE_PREFIX = "#/";
	private static final String COMPONENT_REFERENCE_PREFIX = "#/components/";
	private static final String HEADER_COMPONENT_REFERENCE_PREFIX = "#/components/headers/";

	private Rwadef4ReferenceHelper() {
	}

	/**
	 * A data type whose type is a JSON reference stands for the element it references; any other
	 * type is a type name such as "STRING".
	 */
	public static boolean isTypeReference(String type) {
		// Any "#/" prefix counts, so both reusable type and component references match; null is
		// never a reference.
		return type != null && type.startsWith(REFERENCE_PREFIX);
	}

	public static boolean isComponentReference(String jsonReference) {
		return jsonReference != null && jsonReference.startsWith(COMPONENT_REFERENCE_PREFIX);
	}

	public static boolean isHeaderComponentReference(String jsonReference) {
		// A header reference is also a component reference, so isComponentReference is true for it
		// as well.
		return jsonReference != null && jsonReference.startsWith(HEADER_COMPONENT_REFERENCE_PREFIX);
	}
}
