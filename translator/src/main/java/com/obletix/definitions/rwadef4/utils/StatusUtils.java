package com.obletix.definitions.rwadef4.utils;

/**
 * Response statuses: a code ("200"), a range ("2XX") or the default response.
 */
public class StatusUtils {

	/**
	 * The status of the response used for any status no other response of the operation declares.
	 */
	public static final String DEFAULT_STATUS = "default";

	/**
	 * Holds constants only; the private constructor prevents instances.
	 */
	private StatusUtils() {
	}
}
