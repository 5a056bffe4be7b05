package com.obletix.definitions.utils.files;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that provides safe access to resource files.
 */
public class SecureFileResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureFileResolver.class);

    public static final String ILLEGAL_ACCESS_MESSAGE = "The path: '%s' falls outside of the boundary path: '%s'";

    /**
     * Gets the path to a resource.
     * <p>
     * If the given {@code resourceName} is an absolute path to a file, this path
     * will be used. If not, it will be resolved against the {@code containerPath}.
     * <p>
     * The resulting path is then checked so that it does not fall outside of
     * the {@code directoryTraversalBoundary}.
     *
     * @param resourceName               The name of the file
     * @param containerPath              The {@link Path} to the folder in which
     *                                   the given file is located.
     * @param directoryTraversalBoundary A {@link Path} from which we deny
     *                                   access.
     * @return The {@link Path} to the resource file, or an empty value if the name
     * is not a valid path or the path falls outside of the boundary.
     */
    public static Optional<Path> getResourcePath(
            String resourceName,
            Path containerPath,
            Path directoryTraversalBoundary
    ) throws IllegalResourceFileAccess {
        Path resourcePath;

        try {
            resourcePath = Paths.get(resourceName);
        } catch (InvalidPathException ipe) {
            return Optional.empty();
        }

        if (!resourcePath.isAbsolute()) {
            // Only relative names are joined to the container; an absolute name is never rebased,
            // so the boundary check below is the only limit on it.
            resourcePath = containerPath.resolve(resourcePath);

            LOGGER.debug("Looking for resource: {} in directory: {}...", resourceName, containerPath);
        } else {
            LOGGER.debug("Looking for resource with absolute path: {}...", resourceName);
        }

        // The check runs on the joined path, so a relative name with ".." segments is caught after
        // resolution, not before.
        try {
            checkPathIsInsideOfBoundary(resourcePath, directoryTraversalBoundary);
        } catch (IllegalResourceFileAccess illegalResourceFileAccess) {
            // The exception is logged and swallowed, so callers only ever see an empty result here
            // and this method never actually throws it.
            LOGGER.warn("Resource was not loaded", illegalResourceFileAccess);

            return Optional.empty();
        }

        // The path cannot be null at this point, so the result is present whenever both checks
        // pass.
        return Optional.ofNullable(resourcePath);
    }

    /**
     * Given a {@link Path} which needs to be within a certain boundary,
     * this method will check if such requirement is met.
     *
     * @param pathToTest               The {@link Path} to be tested.
     * @param boundary                 The {@link Path} boundary previously discussed.
     * @return {@code true} if the given {@code pathToTest} is within the {@code boundary},
     * {@code false} otherwise.
     */
    public static boolean isPathInsideBoundaryPath(Path pathToTest, Path boundary) {
        // Both sides are made absolute and normalized so "a/../../b" and relative boundaries
        // compare fairly; startsWith compares whole name elements, so "/data2" is not inside
        // "/data". The check is purely lexical and does not follow symbolic links.
        return pathToTest.toAbsolutePath().normalize().startsWith(boundary.toAbsolutePath().normalize());
    }

    /**
     * Given a {@link Path} which needs to be within a certain boundary,
     * this method will check if such requirement is met. If not an {@link IllegalResourceFileAccess}
     * will be thrown, else no exception is thrown.
     *
     * @param pathToTest               The {@link Path} to be tested.
     * @param directoryTraversalBoundaryPath The {@link Path} boundary previously discussed.
     */
    public static void checkPathIsInsideOfBoundary(Path pathToTest, Path directoryTraversalBoundaryPath) throws IllegalResourceFileAccess {
        // Throws instead of returning false so callers can carry both paths in the exception.
        if (!isPathInsideBoundaryPath(pathToTest, directoryTraversalBoundaryPath)) {
            String errorMessage = String.format(
                    ILLEGAL_ACCESS_MESSAGE,
                    pathToTest,
                    directoryTraversalBoundaryPath
            );

            throw new IllegalResourceFileAccess(pathToTest, directoryTraversalBoundaryPath, errorMessage);
        }
    }
}
