/*
 * Parses RAML 0.8 definitions from a string, a filesystem path, a URL or a stream into a Raml
 * model, and prints a model back as RAML text. Each parse call builds a fresh RamlDocumentBuilder:
 * in insecure mode a plain one, otherwise one backed by SecureFileAndUrlResourceLoader. That
 * loader's boundary path is the configured directoryTraversalBoundaryPath or, when none is
 * configured, a path derived from where the definition lives. Settings are fixed by the
 * createMapper factories, except insecureMode, which only createInsecureMapper switches on, and
 * every result is wrapped in a TranslationResult.
 */
package com.obletix.definitions.raml08.deserializer;

import com.google.common.base.Strings;
import com.obletix.definitions.raml08.resource_loaders.SecureFileAndUrlResourceLoader;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.raml.emitter.RamlEmitter;
import org.raml.model.Raml;
import org.raml.parser.visitor.RamlDocumentBuilder;

public class SecureRaml08Mapper implements SingleTypeDefinitionMapper<Raml> {

    /**
     * Shared instance with no configured boundary and local URLs refused. It is initialized before
     * the constant below, which is harmless because no constructor reads that constant; it is only
     * read when a builder is created.
     */
    public static final SecureRaml08Mapper RAML08_MAPPER = createMapper();
    /**
     * Fallback boundary when no boundary is configured and the source has no directory of its own,
     * as with strings, non-file URLs and streams without a file location.
     */
    public static final Path NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH = Paths.get("/no-file-access-allowed");
    /**
     * Empty means the boundary is derived on each call from the definition's own location, or
     * falls back to NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH.
     */
    private final Optional<Path> directoryTraversalBoundaryPath;
    /**
     * Passed to every URL loader; when false, URLs that UrlUtils reports as local are not fetched.
     */
    private final boolean allowLocalUrl;
    /**
     * Not final because createInsecureMapper sets it after construction; when true the parse
     * methods use a builder without the secure loader, so the boundary and allowLocalUrl have no
     * effect.
     */
    private boolean insecureMode;

    private SecureRaml08Mapper() {
        this(false);
    }

    private SecureRaml08Mapper(boolean allowLocalUrl) {
        this.directoryTraversalBoundaryPath = Optional.empty();
        this.allowLocalUrl = allowLocalUrl;
    }

    private SecureRaml08Mapper(Path directoryTraversalBoundaryPath) {
        this(directoryTraversalBoundaryPath, false);
    }

    private SecureRaml08Mapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        this.directoryTraversalBoundaryPath = Optional.of(directoryTraversalBoundaryPath);
        this.allowLocalUrl = allowLocalUrl;
    }

    public static SecureRaml08Mapper createMapper() {
        return new SecureRaml08Mapper();
    }

    public static SecureRaml08Mapper createMapper(boolean allowLocalUrl) {
        return new SecureRaml08Mapper(allowLocalUrl);
    }

    public static SecureRaml08Mapper createMapper(Path directoryTraversalBoundaryPath) {
        return new SecureRaml08Mapper(directoryTraversalBoundaryPath);
    }

    public static SecureRaml08Mapper createMapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        return new SecureRaml08Mapper(directoryTraversalBoundaryPath, allowLocalUrl);
    }

    public static SecureRaml08Mapper createInsecureMapper() {
        return new SecureRaml08Mapper().setInsecureMode(true);
    }

    private RamlDocumentBuilder createInsecureRamlModelBuilder() {
        return new RamlDocumentBuilder();
    }

    /**
     * The two-argument loader constructor uses the boundary as the parent too, so relative
     * includes are resolved against the boundary itself.
     */
    private RamlDocumentBuilder createSecureRamlModelBuilder() {
        Path boundaryPath = directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(boundaryPath, allowLocalUrl));
    }

    /**
     * Example: parentPath /apis/v1 with no configured boundary gives parent and boundary /apis/v1,
     * so includes must stay under that directory; a configured boundary such as /apis keeps
     * /apis/v1 as the base for relative names but widens the permitted area. A null parent, as
     * from a root path, falls back to the parameterless variant.
     */
    private RamlDocumentBuilder createSecureRamlModelBuilder(Path parentPath) {
        if (parentPath == null) {
            return createSecureRamlModelBuilder();
        }
        Path boundaryPath = directoryTraversalBoundaryPath.orElse(parentPath);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(parentPath, boundaryPath, allowLocalUrl));
    }

    private RamlDocumentBuilder createSecureRamlModelBuilder(URL apiDefinitionUrl) {
        Path urlBoundaryPath = getUrlBoundaryPath(apiDefinitionUrl);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(urlBoundaryPath, allowLocalUrl));
    }

    /**
     * For a file URL the default boundary is whatever FileUrlUtils.getFileUrlParentPath returns
     * for it; for any other URL no local directory applies, so the no-file-access path is used
     * unless a boundary was configured.
     */
    private Path getUrlBoundaryPath(URL apiDefinitionUrl) {
        if (FileUrlUtils.isFileUrl(apiDefinitionUrl)) {
            return directoryTraversalBoundaryPath
                    .orElse(FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl));
        }
        return directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
    }

    /**
     * Null passes, since fromStream can parse without a location; anything else must begin with
     * file:, http: or https:, matched case-sensitively, so 'FILE:/a.raml' or a bare path such as
     * '/a.raml' throws IllegalArgumentException.
     */
    private void checkRamlLocation(String location) {
        if (location != null && !location.matches("^(file|http|https):.*$")) {
            throw new IllegalArgumentException(
                    String.format("The location must start with either file, http or https, got '%s'", location)
            );
        }
    }

    @Override
    public TranslationResult<Raml> fromString(String serializedDefinition) {
        // No location is passed to build, so relative includes can only be resolved against the
        // loader's own parent path.
        RamlDocumentBuilder secureRamlDocumentBuilder = insecureMode
                ? createInsecureRamlModelBuilder() : createSecureRamlModelBuilder();
        var ramlModelResult = secureRamlDocumentBuilder.build(new StringReader(serializedDefinition), null);
        return new TranslationResult<Raml>()
                .setResult(ramlModelResult);
    }

    @Override
    public TranslationResult<Raml> fromPath(Path serializedDefinitionPath) {
        // The parent of the absolute path becomes the base for relative includes; for api.raml
        // read from the working directory /work it is /work.
        var secureRamlModelBuilder =
                insecureMode ? createInsecureRamlModelBuilder()
                        : createSecureRamlModelBuilder(serializedDefinitionPath.toAbsolutePath().getParent());

        try {
            // The location is the file: URL form of the absolute path, which gives the builder the
            // document's own address.
            String location = serializedDefinitionPath.toAbsolutePath().toUri().toURL().toString();
            var ramlModelResult = secureRamlModelBuilder.build(Files.newInputStream(serializedDefinitionPath), location);
            return new TranslationResult<Raml>()
                    .setResult(ramlModelResult);
        } catch (IOException e) {
            // Read failures, such as a missing file, are rethrown unchecked because this method
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public TranslationResult<Raml> fromUrl(URL serializedDefinitionUrl) {
        RamlDocumentBuilder secureRamlModelBuilder =
                insecureMode ? createInsecureRamlModelBuilder() : createSecureRamlModelBuilder(serializedDefinitionUrl);
        // The builder is given only the URL string and fetches the root document itself.
        var ramlModelResult = secureRamlModelBuilder.build(serializedDefinitionUrl.toString());
        return new TranslationResult<Raml>()
                .setResult(ramlModelResult);
    }

    /**
     * The location is validated first, so a bad prefix fails before any builder is made. A null
     * location reaches the builder as an empty string, and in secure mode only a file: location
     * gives the loader a parent directory.
     */
    public TranslationResult<Raml> fromStream(InputStream serializedDefinitionStream, String location) {
        checkRamlLocation(location);
        RamlDocumentBuilder secureRamlModelBuilder =
                insecureMode ? createInsecureRamlModelBuilder() : getRamlModelBuilderFromInputStreamLocation(location);
        var ramlModelResult = secureRamlModelBuilder.build(serializedDefinitionStream, Strings.nullToEmpty(location));
        return new TranslationResult<Raml>()
                .setResult(ramlModelResult);
    }

    /**
     * Example: file:/apis/v1/api.raml yields a builder rooted at /apis/v1. An http location, or a
     * file location that cannot be parsed as a URL or URI, gets the builder with no parent, and
     * the parse error is logged only at debug level.
     */
    private RamlDocumentBuilder getRamlModelBuilderFromInputStreamLocation(String urlLocation) {
        if (isFileLocation(urlLocation)) {
            try {
                return stringUrlToFilePath(urlLocation);
            } catch (URISyntaxException | MalformedURLException e) {
                FileUrlUtils.LOGGER.debug("Invalid url location", e);
            }
        }
        return createSecureRamlModelBuilder();
    }

    private RamlDocumentBuilder stringUrlToFilePath(String urlLocation) throws URISyntaxException, MalformedURLException {
        URI uri = new URL(urlLocation).toURI();
        Path parentPath = Paths.get(uri).getParent();
        return createSecureRamlModelBuilder(parentPath);
    }

    /**
     * Case-sensitive, matching the prefix rule in checkRamlLocation.
     */
    private boolean isFileLocation(String location) {
        return location != null && location.matches("^file:.*$");
    }

    @Override
    public String print(Raml definition, MediaType mediaType) {
        return new RamlEmitter().dump(definition);
    }

    private SecureRaml08Mapper setInsecureMode(boolean insecureMode) {
        this.insecureMode = insecureMode;
        return this;
    }
}
