/*
 * Lists the supported media types, each pairing its MIME string with a description, and tells
 * whether a string names one of the two form types.
 */
package com.obletix.definitions.rwadef30.model.utils;

public enum MediaType {

	// @formatter:off
    APPLICATION_JSON                    ("application/json",                "JavaScript Object Notation document"),
    MULTIPART_FORM_DATA                 ("multipart/form-data",             "Multipart form data"),
    APPLICATION_WWW_FORM                ("application/x-www-form-urlencoded",   "Web form (URL encoded)");
	// @formatter:on

	String name;
	String description;

	MediaType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return this.name;
	}


	/**
	 * Exact, case-sensitive match, so null or a value with parameters such as a boundary returns
	 * false.
	 */
	public static boolean isWebFormMediaType(String mediaType) {
		return MULTIPART_FORM_DATA.getName().equals(mediaType) || APPLICATION_WWW_FORM.getName().equals(mediaType);
	}
}
