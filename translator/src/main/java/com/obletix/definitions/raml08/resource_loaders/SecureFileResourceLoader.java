/*
 * Loads RAML resources from the filesystem, resolving each name against a parent directory within
 * a boundary path through SecureFileResolver. Both paths are fixed at construction, where the
 * parent is also checked against the boundary. fetchResource reports each failure as null, so a
 * composite loader can move on to another loader.
 */
package com.obletix.definitions.raml08.resource_loaders;

import com.obletix.definitions.utils.files.SecureFileResolver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import org.raml.parser.loader.ResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFileResourceLoader implements ResourceLoader {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final Path parentPath;

    private final Path directoryTraversalBoundaryPath;

    /**
     * The parent directory is also the boundary, so resolution is confined to it.
     */
    public SecureFileResourceLoader(String parentPath) {
        this(parentPath, parentPath);
    }

    /**
     * Same as the String form: the parent doubles as the boundary.
     */
    public SecureFileResourceLoader(Path parentPath) {
        this(parentPath, parentPath);
    }

    public SecureFileResourceLoader(String parentPath, String directoryTraversalBoundaryPath){
        this(Paths.get(parentPath), Paths.get(directoryTraversalBoundaryPath));
    }
    /**
     * Both paths must be non-null. The parent is checked against the boundary here, once at
     * construction, rather than on each fetch.
     */
    public SecureFileResourceLoader(Path parentPath, Path directoryTraversalBoundaryPath) {
        Objects.requireNonNull(parentPath);
        Objects.requireNonNull(directoryTraversalBoundaryPath);
        this.parentPath = parentPath;
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        SecureFileResolver.checkPathIsInsideOfBoundary(parentPath, directoryTraversalBoundaryPath);
    }

    @Override
    public InputStream fetchResource(String resourceName) {
        // An empty result means the name did not resolve to a permitted path, and null signals
        // that the resource is not available from this loader.
        final Optional<Path> resourcePath = SecureFileResolver.getResourcePath(resourceName, parentPath, this.directoryTraversalBoundaryPath);
        if(!resourcePath.isPresent()){
            return null;
        }

        try {
            // A missing file also yields null; the caller receives the open stream.
            return new FileInputStream(resourcePath.get().toFile());
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
