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

/**
 * {@link org.raml.parser.visitor.RamlDocumentBuilder} provider.
 */
public class SecureRaml08Mapper implements SingleTypeDefinitionMapper<Raml> {
    public static final SecureRaml08Mapper RAML08_MAPPER = createMapper();
    /**
     * Fallback boundary used when no directory is given, so file includes resolve against a
     * directory meant to hold nothing.
     */
    public static final Path NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH = Paths.get("/no-file-access-allowed");
    private final Optional<Path> directoryTraversalBoundaryPath;
    private final boolean allowLocalUrl;

    /**
     * Set only through createInsecureMapper; when true, every entry point skips the secure
     * resource loader entirely.
     */
    private boolean insecureMode;

    private SecureRaml08Mapper() {
        this(false);
    }

    /**
     * With no boundary, builders fall back to the parent of a file location or to the no-access
     * path.
     */
    private SecureRaml08Mapper(boolean allowLocalUrl) {
        this.directoryTraversalBoundaryPath = Optional.empty();
        this.allowLocalUrl = allowLocalUrl;
    }

    /**
     * Private constructor
     *
     * @param directoryTraversalBoundaryPath do not allow the file to access files outside of that directory
     */
    private SecureRaml08Mapper(Path directoryTraversalBoundaryPath) {
        this(directoryTraversalBoundaryPath, false);
    }

    /**
     * Private constructor
     *
     * @param directoryTraversalBoundaryPath do not allow the file to access files outside of that directory
     * @param allowLocalUrl                  <code>true</code> to allow to define an URL on the local host,
     *                                       <code>false</code> to deny it
     */
    private SecureRaml08Mapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        this.directoryTraversalBoundaryPath = Optional.of(directoryTraversalBoundaryPath);
        this.allowLocalUrl = allowLocalUrl;
    }

    /**
     * {@link SecureRaml08Mapper} instance provider.<br>
     * Deny access to the file system.
     *
     * @return a {@link SecureRaml08Mapper} instance
     */
    public static SecureRaml08Mapper createMapper() {
        return new SecureRaml08Mapper();
    }

    /**
     * {@link SecureRaml08Mapper} instance provider.<br>
     * Deny access to the file system.
     *
     * @param allowLocalUrl {@code true} if local network are allowed. Otherwise {@code false}.
     * @return a {@link SecureRaml08Mapper} instance
     */
    public static SecureRaml08Mapper createMapper(final boolean allowLocalUrl) {
        return new SecureRaml08Mapper(allowLocalUrl);
    }

    /**
     * {@link SecureRaml08Mapper} instance provider.<br>
     * Do not allow the file to access files outside of this directory.<br>
     * Local network are not allowed.
     *
     * @param directoryTraversalBoundaryPath boundary path for the file access
     * @return a {@link SecureRaml08Mapper} instance
     */
    public static SecureRaml08Mapper createMapper(Path directoryTraversalBoundaryPath) {
        return new SecureRaml08Mapper(directoryTraversalBoundaryPath);
    }

    /**
     * {@link SecureRaml08Mapper} instance provider.<br>
     * Do not allow the file to access files outside of this directory.
     *
     * @param directoryTraversalBoundaryPath boundary path for the file access
     * @param allowLocalUrl                  <code>true</code> to allow to define an URL on the local host,
     *                                       <code>false</code> to deny it
     * @return a {@link SecureRaml08Mapper} instance
     */
    public static SecureRaml08Mapper createMapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        return new SecureRaml08Mapper(directoryTraversalBoundaryPath, allowLocalUrl);
    }

    /**
     * {@link SecureRaml08Mapper} instance provider.<br>
     * Do not deny access to the file system nor remote access.
     *
     * @return a {@link SecureRaml08Mapper} instance
     */
    public static SecureRaml08Mapper createInsecureMapper() {
        // Insecure mode ignores both the boundary path and the local URL flag.
        return new SecureRaml08Mapper().setInsecureMode(true);
    }

    private RamlDocumentBuilder createInsecureRamlModelBuilder() {
        return new RamlDocumentBuilder();
    }

    private RamlDocumentBuilder createSecureRamlModelBuilder() {
        // A string definition has no location, so without an explicit boundary file access is
        // confined to the no-access path.
        Path boundaryPath = this.directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(boundaryPath, this.allowLocalUrl));
    }

    private RamlDocumentBuilder createSecureRamlModelBuilder(Path parentPath) {
        if (parentPath == null) {
            return createSecureRamlModelBuilder();
        }
        // An explicit boundary overrides the definition's own directory; otherwise includes may
        // only reach files beside or under it.
        Path boundaryPath = this.directoryTraversalBoundaryPath.orElse(parentPath);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(parentPath, boundaryPath, this.allowLocalUrl));
    }

    private RamlDocumentBuilder createSecureRamlModelBuilder(URL apiDefinitionUrl) {
        Path urlBoundaryPath = getUrlBoundaryPath(apiDefinitionUrl);
        return new RamlDocumentBuilder(new SecureFileAndUrlResourceLoader(urlBoundaryPath, this.allowLocalUrl));
    }

    private Path getUrlBoundaryPath(URL apiDefinitionUrl) {
        // For a file URL the default boundary is the directory containing the definition; other
        // URLs get no file access unless a boundary was given.
        if (FileUrlUtils.isFileUrl(apiDefinitionUrl)) {
            return this.directoryTraversalBoundaryPath.orElse(
                    FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl)
            );
        }
        return this.directoryTraversalBoundaryPath.orElse(
                NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH
        );
    }

    private void checkRamlLocation(String location) {
        // Null is allowed here and later becomes an empty location; anything else must carry a
        // file, http or https scheme.
        if (location != null && !location.matches("^(file|http|https):.*$")) {
            throw new IllegalArgumentException(String.format("The location must start with either file, http or https, got '%s'", location));
        }
    }

    public TranslationResult<Raml> fromString(String serializedDefinition) {
        RamlDocumentBuilder secureRamlDocumentBuilder = this.insecureMode ? createInsecureRamlModelBuilder() : createSecureRamlModelBuilder();
        Raml ramlModelResult = secureRamlDocumentBuilder.build(new StringReader(serializedDefinition), null);
        return new TranslationResult<Raml>().setResult(ramlModelResult);
    }

    public TranslationResult<Raml> fromPath(Path serializedDefinitionPath) {
        // Without an explicit boundary, includes may reach files beside or under the definition's
        // own directory.
        RamlDocumentBuilder secureRamlModelBuilder = this.insecureMode ? createInsecureRamlModelBuilder()
                : createSecureRamlModelBuilder(serializedDefinitionPath.toAbsolutePath().getParent());

        try {
            // The absolute file URL lets the parser resolve relative includes.
            String location = serializedDefinitionPath.toAbsolutePath().toUri().toURL().toString();
            // The stream is handed to the builder and not closed here.
            Raml ramlModelResult = secureRamlModelBuilder.build(Files.newInputStream(serializedDefinitionPath), location);
            return new TranslationResult<Raml>().setResult(ramlModelResult);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public TranslationResult<Raml> fromUrl(URL serializedDefinitionUrl) {
        RamlDocumentBuilder secureRamlModelBuilder =
                this.insecureMode ? createInsecureRamlModelBuilder() : createSecureRamlModelBuilder(serializedDefinitionUrl);
        Raml ramlModelResult = secureRamlModelBuilder.build(serializedDefinitionUrl.toString());
        return new TranslationResult<Raml>().setResult(ramlModelResult);
    }

    public TranslationResult<Raml> fromStream(InputStream serializedDefinitionStream, String location) {
        checkRamlLocation(location);
        RamlDocumentBuilder secureRamlModelBuilder =
                this.insecureMode ? createInsecureRamlModelBuilder() : getRamlModelBuilderFromInputStreamLocation(location);
        Raml ramlModelResult = secureRamlModelBuilder.build(serializedDefinitionStream, Strings.nullToEmpty(location));
        return new TranslationResult<Raml>().setResult(ramlModelResult);
    }

    private RamlDocumentBuilder getRamlModelBuilderFromInputStreamLocation(String urlLocation) {
        // A file location that cannot be turned into a path falls through to the builder without a
        // parent directory.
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
        // The parent is null for a root path, which routes to the no-access builder.
        Path parentPath = Paths.get(uri).getParent();
        return createSecureRamlModelBuilder(parentPath);
    }

    private boolean isFileLocation(String location) {
        return location != null && location.matches("^file:.*$");
    }

    @Override
    public String print(Raml definition, MediaType mediaType) {
        // The media type is ignored; output is always RAML YAML.
        return new RamlEmitter().dump(definition);
    }

    private SecureRaml08Mapper setInsecureMode(boolean insecureMode) {
        this.insecureMode = insecureMode;
        return this;
    }
}
