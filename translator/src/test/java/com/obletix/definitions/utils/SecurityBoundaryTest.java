/*
 * Checks that SecureFileResolver keeps resolved paths inside a temporary boundary directory, and
 * that UrlUtils flags loopback, private and link-local hosts and rejects non-HTTP schemes.
 */
package com.obletix.definitions.utils;

import com.obletix.definitions.utils.files.IllegalResourceFileAccess;
import com.obletix.definitions.utils.files.SecureFileResolver;
import com.obletix.definitions.utils.utilitary.UrlUtils;

import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityBoundaryTest {

    /**
     * JUnit creates a fresh directory for each test, so every path check runs against its own
     * boundary.
     */
    @TempDir
    Path boundary;

    @Test
    void resolvesAFileInsideTheBoundaryAndRefusesOneOutside() throws Exception {
        // The container sits one level below the boundary, so resolving "../.." from it lands in
        // the boundary's parent.
        Path container = boundary.resolve("api");

        Optional<Path> inside = SecureFileResolver.getResourcePath("schemas/pet.json", container, boundary);
        assertEquals(Optional.of(container.resolve("schemas/pet.json")), inside);

        assertEquals(Optional.empty(), SecureFileResolver.getResourcePath("../../secret.txt", container, boundary));
        // An absolute path in the boundary's parent is also refused, not resolved against the
        // container.
        assertEquals(Optional.empty(),
                SecureFileResolver.getResourcePath(boundary.getParent().resolve("x").toString(), container, boundary));
        // A sibling folder whose name starts like the boundary is outside too.
        assertThrows(IllegalResourceFileAccess.class, () -> SecureFileResolver.checkPathIsInsideOfBoundary(
                Path.of(boundary + "2", "a.json"), boundary));
    }

    @Test
    void localUrlsAreRecognised() throws Exception {
        assertTrue(UrlUtils.isLocalUrl(new URL("http://localhost:8080/api.yaml")));
        assertTrue(UrlUtils.isLocalUrl(new URL("http://127.0.0.1/api.yaml")));
        assertTrue(UrlUtils.isLocalUrl(new URL("http://10.1.2.3/api.yaml")));
        assertTrue(UrlUtils.isLocalUrl(new URL("http://169.254.169.254/latest")));
        assertFalse(UrlUtils.isLocalUrl(new URL("http://8.8.8.8/api.yaml")));
        // Only the http scheme is exercised as valid here; ftp is rejected.
        assertFalse(UrlUtils.isValidHttpUrl("ftp://example.org/api.yaml"));
    }
}
