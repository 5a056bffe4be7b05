package com.obletix.definitions.rwadef30.model;

/**
 * HTTP methods of an operation; the lower-case constant names are the keys written in the
 * operations map of a resource.
 */
public enum Method {
	/**
	 * The converter uppercases these names to find the version 4 method.
	 */
	get,
	post,
	put,
	delete,
	patch,
	options,
	head
}
