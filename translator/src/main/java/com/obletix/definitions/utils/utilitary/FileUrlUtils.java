/*
 * Inspects URLs that point at local files: a protocol check and a lookup of the containing
 * directory.
 */
package com.obletix.definitions.utils.utilitary;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUrlUtils {
    public static final Logger LOGGER = LoggerFactory.getLogger(FileUrlUtils.class);

    /**
     * Checks whether the URL protocol is "file", ignoring case.
     */
    public static boolean isFileUrl(URL url) {
        return "file".equalsIgnoreCase(url.getProtocol());
    }

    public static Path getFileUrlParentPath(URL url) {
        try {
            Path urlPath = Paths.get(url.toURI());
            return urlPath.getParent();
        } catch (URISyntaxException e) {
            LOGGER.warn("Could not get parent path of file URL: invalid URI", e);
            return null;
        }
    }
}
