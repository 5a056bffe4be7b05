package com.obletix.definitions.utils.files;

import java.nio.file.Path;

/**
 * Exception thrown on an illegal file access, i.e. a path which falls
 * outside of the allowed boundary path.
 */
public class IllegalResourceFileAccess extends RuntimeException {

    /**
     * Both paths are kept as given, before any absolute or normalized form is taken, so handlers
     * see the original inputs.
     */
    public final Path resourcePath;
    public final Path boundaryPath;

    public IllegalResourceFileAccess(Path resourcePath, Path boundaryPath, String message) {
        super(message);

        this.resourcePath = resourcePath;
        this.boundaryPath = boundaryPath;
    }
}
