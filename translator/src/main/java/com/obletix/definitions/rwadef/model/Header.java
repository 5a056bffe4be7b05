package com.obletix.definitions.rwadef.model;

/**
 * A header of a request or of a response.
 */
public class Header extends Parameter {
}
