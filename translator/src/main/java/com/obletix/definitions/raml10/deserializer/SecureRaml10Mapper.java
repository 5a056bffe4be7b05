package com.obletix.definitions.raml10.deserializer;

import com.google.common.base.Strings;
import com.obletix.definitions.raml10.resource_loaders.SecureFileAndUrlResourceLoader;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Collectors;

import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.v10.api.Api;

/**
 * {@link RamlModelBuilder} provider for RAML 1.0: includes and libraries are read through the
 * project's secure resource loaders, which keep file access inside a directory-traversal boundary
 * and refuse local URLs unless allowed.
 */
public class SecureRaml10Mapper {
    /**
     * Built before NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH is assigned; this works only while
     * construction does not read that field.
     */
    public static final SecureRaml10Mapper RAML10_MAPPER = createMapper();
    /**
     * Fallback boundary used when no directory is given, so file includes resolve against a
     * directory meant to hold nothing.
     */
    public static final Path NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH = Paths.get("/no-file-access-allowed");
    /**
     * Empty means the boundary is worked out per location, from the definition's directory or the
     * no-file-access path.
     */
    private final Optional<Path> directoryTraversalBoundaryPath;
    private final boolean allowLocalUrl;

    /**
     * Set only through createInsecureMapper; when true, the library's own resource loaders are
     * used and nothing is refused.
     */
    private boolean insecureMode;

    private SecureRaml10Mapper(Optional<Path> directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        this.directoryTraversalBoundaryPath = directoryTraversalBoundaryPath;
        this.allowLocalUrl = allowLocalUrl;
    }

    /**
     * Deny access to the file system (except beside a file definition) and to local URLs.
     */
    public static SecureRaml10Mapper createMapper() {
        return new SecureRaml10Mapper(Optional.empty(), false);
    }

    /**
     * @param allowLocalUrl {@code true} if URLs on the local network are allowed
     */
    public static SecureRaml10Mapper createMapper(final boolean allowLocalUrl) {
        return new SecureRaml10Mapper(Optional.empty(), allowLocalUrl);
    }

    /**
     * @param directoryTraversalBoundaryPath no file outside this directory is read; local URLs are refused
     */
    public static SecureRaml10Mapper createMapper(Path directoryTraversalBoundaryPath) {
        return new SecureRaml10Mapper(Optional.of(directoryTraversalBoundaryPath), false);
    }

    /**
     * @param directoryTraversalBoundaryPath no file outside this directory is read
     * @param allowLocalUrl                  {@code true} if URLs on the local network are allowed
     */
    public static SecureRaml10Mapper createMapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        return new SecureRaml10Mapper(Optional.of(directoryTraversalBoundaryPath), allowLocalUrl);
    }

    /**
     * Neither the file system nor local URLs are restricted.
     */
    public static SecureRaml10Mapper createInsecureMapper() {
        SecureRaml10Mapper mapper = createMapper();
        // Set after construction, so an insecure mapper ignores its boundary and allowLocalUrl
        // settings.
        mapper.insecureMode = true;
        return mapper;
    }

    private RamlModelBuilder createRamlModelBuilder(Path parentPath, Path boundaryPath) {
        // In insecure mode both paths are ignored and the library's own loaders apply.
        if (insecureMode) {
            return new RamlModelBuilder();
        }
        return new RamlModelBuilder(new SecureFileAndUrlResourceLoader(parentPath, boundaryPath, allowLocalUrl));
    }

    /**
     * A file location gives its directory as the parent and default boundary; any other location
     * gets no file access unless a boundary was given.
     */
    private RamlModelBuilder createRamlModelBuilder(String location) {
        Path parentPath = null;
        // Only "file:" locations yield a parent. An unparsable one is logged at debug level and
        // treated as having none, which falls back to the boundary.
        if (location != null && location.matches("^file:.*$")) {
            try {
                parentPath = Paths.get(new URL(location).toURI()).getParent();
            } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
                FileUrlUtils.LOGGER.debug("Invalid url location", e);
            }
        }
        // For example, "file:/defs/api.raml" with no boundary gives parent and boundary /defs;
        // with boundary /safe, the parent is /defs and the boundary is /safe.
        Path boundaryPath = directoryTraversalBoundaryPath.orElse(parentPath != null ? parentPath : NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
        // Without a parent, relative includes resolve against the boundary directory itself.
        return createRamlModelBuilder(parentPath != null ? parentPath : boundaryPath, boundaryPath);
    }

    private void checkRamlLocation(String location) {
        if (location != null && !location.matches("^(file|http|https):.*$")) {
            throw new IllegalArgumentException(String.format("The location must start with either file, http or https, got '%s'", location));
        }
    }

    /**
     * @param serializedDefinitionStream the RAML 1.0 definition (read as UTF-8, not closed)
     * @param location                   file, http or https URL that relative includes are resolved against, may be null
     * @throws MalformedDefinitionException if the definition is not a valid RAML 1.0 API
     */
    public TranslationResult<Api> fromStream(InputStream serializedDefinitionStream, String location) {
        // The location is checked before building, so a bad scheme fails before anything is read.
        checkRamlLocation(location);
        RamlModelResult ramlModelResult = createRamlModelBuilder(location)
                .buildApi(new InputStreamReader(serializedDefinitionStream, StandardCharsets.UTF_8), Strings.nullToEmpty(location));
        return toTranslationResult(ramlModelResult);
    }

    /**
     * @param serializedDefinitionUrl the URL of the RAML 1.0 definition, read through the same loaders as its includes
     * @throws MalformedDefinitionException if the definition is not a valid RAML 1.0 API
     */
    public TranslationResult<Api> fromUrl(URL serializedDefinitionUrl) {
        RamlModelBuilder ramlModelBuilder;
        // A file URL's own directory is the default boundary, so includes beside the definition
        // stay readable.
        if (FileUrlUtils.isFileUrl(serializedDefinitionUrl)) {
            Path parentPath = FileUrlUtils.getFileUrlParentPath(serializedDefinitionUrl);
            ramlModelBuilder = createRamlModelBuilder(parentPath, directoryTraversalBoundaryPath.orElse(parentPath));
        } else {
            Path boundaryPath = directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
            ramlModelBuilder = createRamlModelBuilder(boundaryPath, boundaryPath);
        }
        // Unlike fromStream, the definition itself is fetched through the secure loader.
        return toTranslationResult(ramlModelBuilder.buildApi(serializedDefinitionUrl.toString()));
    }

    private TranslationResult<Api> toTranslationResult(RamlModelResult ramlModelResult) {
        // Any error throws, even when an API was built; all validation results are joined with ";
        // " into one message.
        if (ramlModelResult.hasErrors()) {
            throw new MalformedDefinitionException("Invalid RAML 1.0 definition: " + ramlModelResult.getValidationResults().stream()
                    .map(Object::toString).collect(Collectors.joining("; ")));
        }
        // A definition that parses without errors but is not a RAML 1.0 API still fails here.
        if (ramlModelResult.getApiV10() == null) {
            throw new MalformedDefinitionException("The definition is not a RAML 1.0 API");
        }
        return new TranslationResult<Api>().setResult(ramlModelResult.getApiV10());
    }
}
