package com.obletix.definitions.swagger20rwadef30translation.exception;

/**
 * Thrown when a Swagger 2.0 reference ($ref) is not a local reference of the expected section,
 * or when its target cannot be followed.
 */
public class InvalidReferenceException extends RuntimeException {

    public InvalidReferenceException(String reference) {
        // The reference is quoted as given, so a null reference reads as 'null' in the message.
        super(String.format("Invalid Swagger 2.0 reference '%s'", reference));
    }
}
