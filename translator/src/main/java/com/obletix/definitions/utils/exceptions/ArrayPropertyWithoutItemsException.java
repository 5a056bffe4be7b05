package com.obletix.definitions.utils.exceptions;

/**
 * An exception that is thrown when an array type property
 * does not define an "items" sub-field type.
 * In some cases (ie: Swagger 2.0), this is allowed by the schema
 * but considered as an error behavior by Restlet.
 */
public class ArrayPropertyWithoutItemsException extends RuntimeException {

}
