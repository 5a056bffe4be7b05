package com.obletix.definitions.rwadef4.utils;

/**
 * The HTTP methods an operation can have.
 */
public enum Method {
	/**
	 * Seven methods; TRACE and CONNECT have no constant here.
	 */
	GET,
	POST,
	PUT,
	PATCH,
	DELETE,
	HEAD,
	OPTIONS
}
