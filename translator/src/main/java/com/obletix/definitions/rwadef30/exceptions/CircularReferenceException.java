package com.obletix.definitions.rwadef30.exceptions;

/**
 * Thrown when following type references comes back to a type already visited, for example A
 * refers to B and B refers to A.
 */
public class CircularReferenceException extends RuntimeException {
}
