package com.obletix.definitions.raml10.writer.model.utils;

public class RamlAnnotationUtils {

    // ANNOTATIONS WITHOUT PARENTHESIS

    public static final String X_RESTLET_NAME = "x-restlet";

    // ANNOTATIONS WITH PARENTHESIS
    public static final String X_RESTLET_ANNOTATION = "(" + X_RESTLET_NAME + ")";

    /**
     * Used as the name without parentheses; the annotation form wraps it, giving "(x-talend)".
     */
    public static final String X_TALEND_NAME = "x-talend";

    // ANNOTATIONS WITH PARENTHESIS
    public static final String X_TALEND_ANNOTATION = "(" + X_TALEND_NAME + ")";

}
