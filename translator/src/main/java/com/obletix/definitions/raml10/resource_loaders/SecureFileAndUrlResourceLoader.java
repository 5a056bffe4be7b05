package com.obletix.definitions.raml10.resource_loaders;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;

import javax.annotation.Nullable;

import org.raml.v2.api.loader.CompositeResourceLoader;
import org.raml.v2.api.loader.ResourceLoaderExtended;
import org.raml.v2.api.loader.ResourceUriCallback;

/**
 * Complex resource loader supporting secured file and http urls locations as well as mediatypes
 */
public class SecureFileAndUrlResourceLoader implements ResourceLoaderExtended
{
    /**
     * Delegate that tries each loader in turn.
     */
    private final ResourceLoaderExtended resourceLoader;

    public SecureFileAndUrlResourceLoader(Path directoryTraversalBoundaryPathAndParentPath, boolean allowLocalUrl)
    {
        // Uses the same path both as the parent and as the boundary, so relative lookups cannot
        // climb above that directory.
        this(directoryTraversalBoundaryPathAndParentPath, directoryTraversalBoundaryPathAndParentPath, allowLocalUrl);
    }
    /**
     * @param directoryTraversalBoundaryPath  the base path that must contain the parent path to allow directory traversal
     * @param parentPath  the exact file path from which relative locations are found
     * @param allowLocalUrl  if true localUrls are allowed
     */
    public SecureFileAndUrlResourceLoader(Path parentPath,  Path directoryTraversalBoundaryPath, boolean allowLocalUrl)
    {
        // Loader order is plain URL, then URL with RAML Accept header, then file path; the
        // composite tries them in this order.
        resourceLoader = new CompositeResourceLoader(
                            new SecureUrlResourceLoader(RamlUrlLoadersBehavior.SIMPLE_URL_REQUEST, directoryTraversalBoundaryPath, allowLocalUrl),
                            new SecureUrlResourceLoader(RamlUrlLoadersBehavior.REQUEST_WITH_RAML_MEDIATYPE, directoryTraversalBoundaryPath, allowLocalUrl),
                            new SecureFileResourceLoader(parentPath, directoryTraversalBoundaryPath)
                        );
    }

    @Override
    public InputStream fetchResource(String s, ResourceUriCallback resourceUriCallback)
    {
        return resourceLoader.fetchResource(s, resourceUriCallback);
    }

    @Nullable
    @Override
    public URI getUriCallBackParam()
    {
        return resourceLoader.getUriCallBackParam();
    }

    @Nullable
    @Override
    public InputStream fetchResource(String s)
    {
        // The plain fetch is the extended fetch with no callback, so no URI is reported.
        return fetchResource(s, null);
    }
}
