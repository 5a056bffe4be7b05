package com.obletix.definitions.swagger20.deserializer.overrides;

import io.swagger.parser.SwaggerResolver;

import java.nio.file.Path;

/**
 * Resolver settings of the Swagger 2.0 parser, plus the security settings applied to external
 * references: the directory-traversal boundary for files and whether local URLs may be read.
 * {@link SecureSwaggerReferenceResolutionAspect} reads them while a definition is resolved.
 */
public class SecureSwaggerResolverSettings extends SwaggerResolver.Settings {

    /**
     * Stays null until addDirectoryTraversalBoundaryPath is called; the value is stored as given,
     * with no null or existence check.
     */
    private Path directoryTraversalBoundaryPath;

    /**
     * Starts as false, the Java default, so local URLs are refused until allowLocalUrl(true) is
     * called.
     */
    private boolean allowLocalUrl;

    /**
     * Overridden only to keep this type when chaining.
     */
    @Override
    public SecureSwaggerResolverSettings addParametersToEachOperation(final boolean addParametersToEachOperation) {
        super.addParametersToEachOperation(addParametersToEachOperation);
        return this;
    }

    /**
     * Files referenced by the definition must be inside this directory; a later call replaces the
     * boundary set before.
     */
    public SecureSwaggerResolverSettings addDirectoryTraversalBoundaryPath(final Path directoryTraversalBoundaryPath) {
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        return this;
    }

    /**
     * Returns null when no boundary has been set.
     */
    public Path directoryTraversalBoundaryPath() {
        return directoryTraversalBoundaryPath;
    }

    /**
     * If false, URLs whose host is on this machine or its private network are refused.
     */
    public SecureSwaggerResolverSettings allowLocalUrl(final boolean allowLocalUrl) {
        this.allowLocalUrl = allowLocalUrl;
        return this;
    }

    public boolean allowLocalUrl() {
        return allowLocalUrl;
    }
}
