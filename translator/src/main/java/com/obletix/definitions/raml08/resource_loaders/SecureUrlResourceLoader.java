/*
 * Fetches RAML resources named by absolute URLs through a supplied opener, with guards that depend
 * on the scheme. File URLs are converted to paths and must lie inside the boundary path. Other
 * URLs must pass UrlUtils.isValidHttpUrl and, unless allowLocalUrl is set, must not be local. Each
 * rejection or caught failure yields null, which lets a composite loader try its next loader.
 */
package com.obletix.definitions.raml08.resource_loaders;

import com.obletix.definitions.raml10.resource_loaders.RamlUrlLoadersBehavior;
import com.obletix.definitions.utils.files.SecureFileResolver;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.raml.parser.loader.ResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureUrlResourceLoader implements ResourceLoader {

    private final Logger LOGGER = LoggerFactory.getLogger(this.getClass());

    /**
     * Applied to the URL only after the checks for its scheme have passed.
     */
    private final RamlUrlLoadersBehavior.ThrowingFunction<URL, InputStream> urlOpener;

    private final Path directoryTraversalBoundaryPath;

    private final boolean allowLocalUrl;

    public SecureUrlResourceLoader(RamlUrlLoadersBehavior.ThrowingFunction<URL, InputStream> urlOpener, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        // Only the boundary is null-checked; it is needed for every file URL.
        Objects.requireNonNull(directoryTraversalBoundaryPath);
        this.urlOpener = urlOpener;
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        this.allowLocalUrl = allowLocalUrl;
    }

    @Override
    public InputStream fetchResource(String resourceName) {
        try {
            // A relative name such as 'types/user.raml' has no scheme, so this throws
            // MalformedURLException, an IOException, and the method returns null, leaving the name
            // to the file loader.
            URL url = new URL(resourceName);

            if (FileUrlUtils.isFileUrl(url)) {
                // Going through the URI turns the URL into a filesystem path so it can be checked
                // against the boundary.
                final Path pathOfUrl = Paths.get(url.toURI());
                if(!SecureFileResolver.isPathInsideBoundaryPath(pathOfUrl, this.directoryTraversalBoundaryPath)){
                    LOGGER.warn("Resource not loaded\n The file URL '{}' falls outside of the boundary path: '{}'", url, this.directoryTraversalBoundaryPath);
                    return null;
                }
                return retrieveUrlInputStream(url);
            } else {
                // The original string is checked, not the parsed URL, and any non-file URL that
                // UrlUtils does not accept is refused.
                if (!UrlUtils.isValidHttpUrl(resourceName) ) {
                    LOGGER.warn("Resource not loaded\n '{}'is not a valid resource", url);
                    return null;
                }
                // Local addresses, as judged by UrlUtils.isLocalUrl, are refused unless
                // allowLocalUrl was set.
                if(!this.allowLocalUrl && UrlUtils.isLocalUrl(url)){
                    LOGGER.warn("Resource not loaded\n The URL '{}' has a local ip address", url);
                    return null;
                }
                return retrieveUrlInputStream(url);
            }
        } catch (IOException | URISyntaxException e) {
            // resource not found
            return null;
        }
    }

    /**
     * IOException and URISyntaxException thrown by the opener are caught in fetchResource and
     * turned into null.
     */
    private InputStream retrieveUrlInputStream(URL url) throws IOException, URISyntaxException {
        return urlOpener.apply(url);
    }

}
