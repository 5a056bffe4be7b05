/*
 * Loads resources named by URL strings and returns null whenever a resource is refused or cannot
 * be opened. File URLs are accepted only when their path lies inside the boundary path. Other URLs
 * are refused when they point at a local address, unless local URLs are allowed, and must then
 * pass an HTTP URL check. Accepted URLs are opened by the injected urlOpener function. When a
 * callback is given, it is told the URI, and the URI is also kept for getUriCallBackParam.
 */
package com.obletix.definitions.raml10.resource_loaders;

import com.obletix.definitions.utils.files.SecureFileResolver;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.annotation.Nullable;

import org.raml.v2.api.loader.ResourceLoaderExtended;
import org.raml.v2.api.loader.ResourceUriCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ResourceLoaderExtended} loading resources from URLs.
 * File URLs are only loaded when they lie inside the boundary path.
 */
public class SecureUrlResourceLoader implements ResourceLoaderExtended
{
    private final Logger LOGGER = LoggerFactory.getLogger(getClass());
    /**
     * Decides how an accepted URL becomes a stream, for example with or without a RAML Accept
     * header.
     */
    private final RamlUrlLoadersBehavior.ThrowingFunction<URL, InputStream> urlOpener;

    private final Path directoryTraversalBoundaryPath;
    private final boolean allowLocalUrl;
    /**
     * Holds the last URI reported to a callback. It stays null until a fetch with a non-null
     * callback succeeds, and it is shared by every fetch on this instance.
     */
    private URI callbackParam;

    /**
     * @param urlOpener an object encapsulating the behavior to apply on an URI in order to transform it into an {@link InputStream}
     */
    public SecureUrlResourceLoader(RamlUrlLoadersBehavior.ThrowingFunction<URL, InputStream> urlOpener, Path directoryTraversalBoundaryPath, boolean allowLocalUrl)
    {
        Objects.requireNonNull(directoryTraversalBoundaryPath);
        this.urlOpener = urlOpener;
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        this.allowLocalUrl = allowLocalUrl;
    }

    @Override
    public InputStream fetchResource(String resourceName, ResourceUriCallback resourceUriCallback)
    {
        try
        {
            // A string that is not a valid URL, such as a relative file path, throws
            // MalformedURLException. That is an IOException, so the method returns null.
            URL url = new URL(resourceName);
            if (FileUrlUtils.isFileUrl(url))
            {
                Path pathOfUrl = Paths.get(url.toURI());
                if (!SecureFileResolver.isPathInsideBoundaryPath(pathOfUrl, directoryTraversalBoundaryPath))
                {
                    LOGGER.warn("Resource not loaded\n The file URL '{}' falls outside of the boundary path: '{}'", url, directoryTraversalBoundaryPath);
                    return null;
                }
                // File URLs inside the boundary skip the local-address and HTTP checks below.
                return retrieveUrlInputStream(resourceUriCallback, url);

            }
            // the local address check is only done when local URLs are not allowed
            if (!allowLocalUrl && UrlUtils.isLocalUrl(url))
            {
                LOGGER.warn("Resource not loaded\n The URL '{}' has a local ip address", url);
                return null;
            }
            if (!UrlUtils.isValidHttpUrl(url))
            {
                LOGGER.warn("Resource not loaded\n The URL '{}' is invalid", url);
                return null;
            }
            return retrieveUrlInputStream(resourceUriCallback, url);
        }
        catch (IOException | URISyntaxException e)
        {
            // Open failures and URI conversion errors are swallowed and returned as null, the same
            // as a refused URL.
            return null;
        }
    }

    @Nullable
    @Override
    public URI getUriCallBackParam()
    {
        return callbackParam;
    }

    private InputStream retrieveUrlInputStream(ResourceUriCallback resourceUriCallback, URL url) throws IOException, URISyntaxException
    {
        // The stream is opened before the callback runs, so a failed open never records or reports
        // a URI.
        InputStream inputStream = urlOpener.apply(url);
        if (resourceUriCallback != null) {
            this.callbackParam = url.toURI();
            resourceUriCallback.onResourceFound(url.toURI());
        }
        return inputStream;
    }

    @Nullable
    @Override
    public InputStream fetchResource(String s)
    {
        return fetchResource(s, null);
    }
}
