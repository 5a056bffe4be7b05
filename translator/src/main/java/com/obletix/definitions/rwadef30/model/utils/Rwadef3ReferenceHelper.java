/*
 * Converts between JSON reference strings under the types, resources and texts roots and the bare
 * names they point to. Each kind has a prefix test, a getter that extracts the last fragment from
 * a reference of that kind, and a builder that resolves a name against the kind's root. The
 * getters reject references of another kind, so callers test with the matching is method first.
 */
package com.obletix.definitions.rwadef30.model.utils;

import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;

public class Rwadef3ReferenceHelper {

	private static final String RWADEF_TYPE_REFERENCE_PREFIX = "#/types";
	private static final String RWADEF_RESOURCE_REFERENCE_PREFIX = "#/resources";
	private static final String RWADEF_TEXT_REFERENCE_PREFIX = "#/texts";

	/**
	 * Requires the prefix followed by a slash, so '#/types' alone or '#/typesX/a' returns false;
	 * null returns false.
	 */
	public static boolean isReferenceType(String propertyType) {
		return (propertyType != null && propertyType.startsWith(RWADEF_TYPE_REFERENCE_PREFIX + "/"));
	}

	public static boolean isResource(String jsonReference) {
		return (jsonReference != null && jsonReference.startsWith(RWADEF_RESOURCE_REFERENCE_PREFIX + "/"));
	}

	public static boolean isText(String jsonReference) {
		return (jsonReference != null && jsonReference.startsWith(RWADEF_TEXT_REFERENCE_PREFIX + "/"));
	}

	/**
	 * Any reference ending in a slash yields an empty name, so '#/types/a/' gives an empty string
	 * rather than 'a'. Otherwise NonUrlEncodedJsonReference parses the string and its last
	 * unescaped fragment is returned, with an IllegalArgumentException when there is none. A
	 * string outside the types root raises a RuntimeException.
	 */
	public static String getTypeNameFromJsonReference(String propertyType) {
		if (isReferenceType(propertyType)) {
			// If reference ends with '/', return an empty string.
			if (isReferenceEndingWithASlash(propertyType)) {
				return "";
			} else {
				return NonUrlEncodedJsonReference.parse(propertyType)
						.getLastUnescapedFragment()
						.orElseThrow(() -> new IllegalArgumentException(String.format("Invalid property type reference '%s'", propertyType)));
			}
		} else {
			throw new RuntimeException(String.format("Property type '%s' is not a reference", propertyType));
		}
	}

	/**
	 * Same steps as getTypeNameFromJsonReference, applied to the resources root.
	 */
	public static String getResourcePathFromJsonReference(String jsonReference) {
		if (isResource(jsonReference)) {
			// If reference ends with '/', return an empty string.
			if (isReferenceEndingWithASlash(jsonReference)) {
				return "";
			} else {
				return NonUrlEncodedJsonReference.parse(jsonReference)
						.getLastUnescapedFragment()
						.orElseThrow(() -> new IllegalArgumentException(String.format("Invalid resource reference '%s'", jsonReference)));
			}
		} else {
			throw new RuntimeException(String.format("'%s' is not a resource reference", jsonReference));
		}
	}

	/**
	 * Same steps, applied to the texts root.
	 */
	public static String getTextNameFromJsonReference(String jsonReference) {
		if (isText(jsonReference)) {
			// If reference ends with '/', return an empty string.
			if (isReferenceEndingWithASlash(jsonReference)) {
				return "";
			} else {
				return NonUrlEncodedJsonReference.parse(jsonReference)
						.getLastUnescapedFragment()
						.orElseThrow(() -> new IllegalArgumentException(String.format("Invalid text reference '%s'", jsonReference)));
			}
		} else {
			throw new RuntimeException(String.format("'%s' is not a text reference", jsonReference));
		}
	}

	/**
	 * Resolves the name against the '#/types' root with NonUrlEncodedJsonReference and returns the
	 * result as text.
	 */
	public static String getJsonReferenceFromTypeName(String propertyType) {
		return NonUrlEncodedJsonReference.parse(RWADEF_TYPE_REFERENCE_PREFIX).resolve(propertyType).toString();
	}

	public static String getJsonReferenceFromResourcePath(String resourcePath) {
		return NonUrlEncodedJsonReference.parse(RWADEF_RESOURCE_REFERENCE_PREFIX).resolve(resourcePath).toString();
	}

	public static String getJsonReferenceFromTextName(String textName) {
		return NonUrlEncodedJsonReference.parse(RWADEF_TEXT_REFERENCE_PREFIX).resolve(textName).toString();
	}

	//---------------------------------------------------------------------------------------------------- private

	private static boolean isReferenceEndingWithASlash(String jsonReference) {
		return jsonReference.endsWith("/");
	}
}
