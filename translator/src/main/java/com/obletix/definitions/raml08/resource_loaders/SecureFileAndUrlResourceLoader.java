/*
 * Combines three loaders so that a RAML 0.8 builder can fetch referenced resources either by URL
 * or from disk, all sharing one boundary path and one local-URL setting. fetchResource simply
 * delegates to the CompositeResourceLoader built in the constructor.
 */
package com.obletix.definitions.raml08.resource_loaders;

import com.obletix.definitions.raml10.resource_loaders.RamlUrlLoadersBehavior;

import java.io.InputStream;
import java.nio.file.Path;

import org.raml.parser.loader.CompositeResourceLoader;
import org.raml.parser.loader.ResourceLoader;

public class SecureFileAndUrlResourceLoader implements ResourceLoader {

    private final ResourceLoader resourceLoader;

    /**
     * The parent directory also serves as the boundary.
     */
    public SecureFileAndUrlResourceLoader(Path parentPath, boolean allowLocalUrl) {
        this(parentPath, parentPath, allowLocalUrl);
    }

    public SecureFileAndUrlResourceLoader(Path parentPath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        // Order matters: the composite tries each loader in turn and takes the first non-null
        // stream. Absolute URLs are therefore tried with a plain request, then with the RAML media
        // type, and only then as a file relative to parentPath.
        resourceLoader
                = new CompositeResourceLoader(
                new SecureUrlResourceLoader(RamlUrlLoadersBehavior.SIMPLE_URL_REQUEST, directoryTraversalBoundaryPath, allowLocalUrl),
                new SecureUrlResourceLoader(RamlUrlLoadersBehavior.REQUEST_WITH_RAML_MEDIATYPE, directoryTraversalBoundaryPath, allowLocalUrl),
                new SecureFileResourceLoader(parentPath, directoryTraversalBoundaryPath)
        );
    }

    @Override
    public InputStream fetchResource(String resourceName) {
        return resourceLoader.fetchResource(resourceName);
    }


}
