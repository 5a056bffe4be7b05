package com.obletix.definitions.raml08;

/**
 * Thrown when an illegal schema reference is found in a RAML 0.8 definition.
 */
public class IllegalSchemaReferenceException extends RuntimeException {

    private static final long serialVersionUID = 0x1;

    /**
     * The message is the full formatted text built by the caller, not just the reference name.
     */
    public IllegalSchemaReferenceException(String referenceName) {
	super(referenceName);
    }
}
