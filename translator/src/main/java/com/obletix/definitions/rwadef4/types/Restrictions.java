package com.obletix.definitions.rwadef4.types;

/**
 * Whether a property is only sent by the server (read-only), only by the client (write-only), or
 * both ways.
 */
public enum Restrictions {
	/**
	 * NONE puts no limit: the property may be sent either way.
	 */
	NONE,
	READ_ONLY,
	WRITE_ONLY
}
