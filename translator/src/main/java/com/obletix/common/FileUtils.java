package com.obletix.common;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.util.Collections;

import lombok.experimental.UtilityClass;

/**
 * Lombok makes these methods static and adds a private constructor that throws, so the class is
 * never instantiated.
 */
@UtilityClass
public class FileUtils {

    private static final String ZIP_FILE_SYSTEM_SCHEME = "jar";

    public URI convertURLToURI(URL url) {
        try {
            // toURI rejects URLs that are not valid URIs, such as one with an unescaped space.
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URL: " + url, e);
        }
    }

    /**
     * True for a URI inside a jar or zip file, which Paths.get can read only once its file system
     * is open.
     */
    public boolean isUriFromZipFileSystem(URI uri) {
        return ZIP_FILE_SYSTEM_SCHEME.equals(uri.getScheme());
    }

    /**
     * Opens the zip file system of the URI, unless it is open already.
     */
    public void initializeFilesystem(URI uri) {
        try {
            // The opened file system is never closed here, so later calls can still reach paths
            // inside the jar.
            FileSystems.newFileSystem(uri, Collections.emptyMap());
        } catch (FileSystemAlreadyExistsException e) {
            // Opened by an earlier call: nothing to do.
        } catch (IOException e) {
            throw new IllegalStateException("Unable to open the file system of " + uri, e);
        }
    }
}
