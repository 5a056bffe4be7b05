/*
 * Two choices: show or hide the required attribute when serializing.
 */
package com.obletix.definitions.rwadef30.serializer;

public enum RequiredSerialisation {
	SHOW_REQUIRED_ATTRIBUTE,
	HIDE_REQUIRED_ATTRIBUTE;
}
