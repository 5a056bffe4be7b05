package com.obletix.definitions.raml10.resource_loaders;

import com.obletix.definitions.utils.files.SecureFileResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.raml.v2.api.loader.ResourceLoaderExtended;
import org.raml.v2.api.loader.ResourceUriCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ResourceLoaderExtended} allowing to load (file) resources by giving a file URI, based on a parent file path.
 * It will restrain access to any file which is not situated "below" the parent file, relative to the common boundary path
 */
public class SecureFileResourceLoader implements ResourceLoaderExtended
{
    /**
     * Unused in the shown code.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final Path parentPath;
    private final Path directoryTraversalBoundaryPath;
    /**
     * Last URI reported to a callback; mutable, so one instance does not separate results of
     * concurrent fetches.
     */
    private URI callbackParam;

    /**
     * @param parentPath  the exact file path from which relative locations are found, also used as boundary path
     */
    public SecureFileResourceLoader(String parentPath)
    {
        this(parentPath, parentPath);
    }

    /**
     * @param parentPath  the exact file path from which relative locations are found, also used as boundary path
     */
    public SecureFileResourceLoader(Path parentPath)
    {
        this(parentPath, parentPath);
    }

    /**
     * @param directoryTraversalBoundaryPath  the base path that must contain the parent path to allow directory traversal
     * @param parentPath  the exact file path from which relative locations are found
     */
    public SecureFileResourceLoader(String parentPath, String directoryTraversalBoundaryPath)
    {
        this(Paths.get(parentPath), Paths.get(directoryTraversalBoundaryPath));
    }

    /**
     * @param directoryTraversalBoundaryPath  the base path that must contain the parent path to allow directory traversal
     * @param parentPath  the exact file path from which relative locations are found
     */
    public SecureFileResourceLoader(Path parentPath, Path directoryTraversalBoundaryPath)
    {
        Objects.requireNonNull(parentPath);
        Objects.requireNonNull(directoryTraversalBoundaryPath);
        this.parentPath = parentPath;
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        // Fails at construction when the parent lies outside the boundary, so every later lookup
        // starts from an allowed path.
        SecureFileResolver.checkPathIsInsideOfBoundary(parentPath, directoryTraversalBoundaryPath);
    }

    @Override
    public InputStream fetchResource(String relativeLocation, ResourceUriCallback resourceUriCallback)
    {
        // Empty when the location cannot be resolved or lies outside the boundary; both cases
        // return null.
        Optional<Path> result = SecureFileResolver.getResourcePath(relativeLocation, parentPath, directoryTraversalBoundaryPath);

        if (!result.isPresent())
        {
            return null;
        }

        try
        {
            File file = result.get().toFile();
            // The stream is opened before the callback runs, so a missing file never reports a
            // URI.
            FileInputStream inputStream = new FileInputStream(file);
            if (resourceUriCallback != null) {
                // The stored URI comes from File.toURI while the callback gets Path.toUri; both
                // point to the same file.
                this.callbackParam = file.toURI();
                resourceUriCallback.onResourceFound(result.get().toUri());
            }
            return inputStream;
        } catch (FileNotFoundException e) {
            // A missing or unreadable file gives null, letting a composite loader try its next
            // loader.
            return null;
        }
    }

    @Nullable
    @Override
    public URI getUriCallBackParam()
    {
        return callbackParam;
    }

    @Nullable
    @Override
    public InputStream fetchResource(String s)
    {
        return fetchResource(s, null);
    }
}
