/*
 * Turns a Swagger 2.0 definition given as a string, file path, URL or stream into a resolved
 * Swagger model, and prints a model back as JSON or YAML. Each read method detects or takes a
 * media type and parses the text into a Jackson tree with the matching mapper from
 * Swagger20ObjectMapperProvider. It then hands the tree to parseJsonNode, which requires a
 * top-level swagger attribute, deserializes it and resolves references with SwaggerResolver. The
 * resolver settings bound where file references may reach: an explicit boundary path from
 * construction wins, then the parent directory of a file path or file URL, then a fixed no-access
 * path. Insecure mode, set only by createInsecureMapper, uses plain resolver settings without
 * boundary or local-URL options.
 */
package com.obletix.definitions.swagger20.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.swagger20.deserializer.overrides.SecureSwaggerResolverSettings;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionException;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;
import io.swagger.parser.SwaggerResolver;
import io.swagger.parser.util.SwaggerDeserializationResult;
import io.swagger.parser.util.SwaggerDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration of the Swagger mapper for the swagger parser
 */
public class SecureSwagger20Mapper implements SingleTypeDefinitionMapper<Swagger> {

    /**
     * Shared default instance with no explicit boundary, local URLs disallowed and insecure mode
     * off; it is built before LOGGER and the boundary constant are initialized, which works
     * because the constructor reads neither and the constant is read only when a parse method
     * runs.
     */
    public static final SecureSwagger20Mapper SWAGGER20_MAPPER = createMapper();
    private static final Logger LOGGER = LoggerFactory.getLogger(SecureSwagger20Mapper.class);

    /**
     * Boundary passed to the resolver when no explicit boundary is configured and none can be
     * taken from the input's location, as for strings, streams and non-file URLs.
     */
    private static final Path NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH = Paths.get("/no-file-access-allowed");

    /**
     * Forwarded to SecureSwaggerResolverSettings.allowLocalUrl; ignored in insecure mode.
     */
    private final boolean allowLocalUrl;

    /**
     * Not final because createInsecureMapper sets it after construction; when true, every read
     * method uses getInsecureSwaggerResolverSettings.
     */
    private boolean insecureMode;
    /**
     * When present, this path overrides any boundary derived from a file path or file URL.
     */
    private final Optional<Path> directoryTraversalBoundaryPath;

    private SecureSwagger20Mapper() {
        this(false);
    }

    public SecureSwagger20Mapper(boolean allowLocalUrl) {
        this.allowLocalUrl = allowLocalUrl;
        directoryTraversalBoundaryPath = Optional.empty();
    }

    public SecureSwagger20Mapper(Path directoryTraversalBoundaryPath) {
        this(directoryTraversalBoundaryPath, false);
    }

    /**
     * Optional.of throws NullPointerException for a null path, so a boundary must be given here.
     */
    public SecureSwagger20Mapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        this.allowLocalUrl = allowLocalUrl;
        this.directoryTraversalBoundaryPath = Optional.of(directoryTraversalBoundaryPath);
    }

    public static SecureSwagger20Mapper createMapper() {
        return new SecureSwagger20Mapper();
    }

    public static SecureSwagger20Mapper createMapper(boolean allowLocalUrl) {
        return new SecureSwagger20Mapper(allowLocalUrl);
    }

    public static SecureSwagger20Mapper createMapper(Path directoryTraversalBoundaryPath) {
        return new SecureSwagger20Mapper(directoryTraversalBoundaryPath);
    }

    public static SecureSwagger20Mapper createMapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        return new SecureSwagger20Mapper(directoryTraversalBoundaryPath, allowLocalUrl);
    }

    public static SecureSwagger20Mapper createInsecureMapper() {
        return new SecureSwagger20Mapper().setInsecureMode(true);
    }

    @Override
    public TranslationResult<Swagger> fromString(String serializedDefinition) {
        MediaType mediaType = MediaType.detectFromString(serializedDefinition);
        JsonNode rootNode;
        try {
            rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinition);
        } catch (JsonProcessingException e) {
            // readTree on a String declares only JsonProcessingException, so no separate
            // IOException handler is needed here.
            throw new MalformedDefinitionException("Can't parse swagger definition", e);
        }
        if (insecureMode) {
            // A null parent location gives relative references no base location to resolve
            // against.
            return parseJsonNode(rootNode, null, getInsecureSwaggerResolverSettings());
        }
        return parseJsonNode(rootNode, null, getDefaultSwaggerResolverSettings());
    }

    @Override
    public TranslationResult<Swagger> fromPath(Path serializedDefinitionPath) {
        MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
        JsonNode rootNode;
        // JsonProcessingException extends IOException, so its handler must stay first for syntax
        // errors to become MalformedDefinitionException rather than RuntimeException.
        try {
            rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinitionPath.toFile());
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse swagger definition", e);
        }
        if (insecureMode) {
            return parseJsonNode(rootNode, serializedDefinitionPath.toString(), getInsecureSwaggerResolverSettings());
        }
        // The boundary comes from the file's parent directory unless an explicit boundary was
        // configured.
        return parseJsonNode(rootNode, serializedDefinitionPath.toString(),
                getSwaggerResolverSettings(serializedDefinitionPath));
    }

    @Override
    public TranslationResult<Swagger> fromUrl(URL serializedDefinitionUrl) {
        MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
        JsonNode rootNode;
        try {
            rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl));
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse swagger definition", e);
        }
        if (insecureMode) {
            return parseJsonNode(rootNode, serializedDefinitionUrl.toString(), getInsecureSwaggerResolverSettings());
        }
        return parseJsonNode(rootNode, serializedDefinitionUrl.toString(), getSwaggerResolverSettings(serializedDefinitionUrl));
    }

    /**
     * A stream carries no name or content to detect a format from, so the caller supplies the
     * media type; the caller also keeps ownership of the stream.
     */
    public TranslationResult<Swagger> fromStream(InputStream serializedDefinitionStream, MediaType mediaType) {
        JsonNode rootNode;
        try {
            rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinitionStream);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse swagger definition", e);
        }
        if (insecureMode) {
            return parseJsonNode(rootNode, null, getInsecureSwaggerResolverSettings());
        }
        return parseJsonNode(rootNode, null, getDefaultSwaggerResolverSettings());
    }

    private TranslationResult<Swagger> parseJsonNode(JsonNode rootNode, String parentFileLocation,
                                                     SwaggerResolver.Settings settings) {
        if (rootNode == null) {
            throw new MalformedDefinitionException("Not a valid swagger (malformed file)");
        }
        // A document without a top-level swagger key, such as one that has only an openapi key, is
        // rejected before deserialization.
        if (!rootNode.has("swagger")) {
            throw new MalformedDefinitionException("Not a valid swagger (no swagger attribute)");
        } else {
            SwaggerDeserializationResult swaggerDeserializationResult = new SwaggerDeserializer().deserialize(rootNode);
            // Only the parsed model is taken from the deserialization result; its messages do not
            // reach the returned TranslationResult.
            Swagger swaggerParsed = swaggerDeserializationResult.getSwagger();
            try {
                Swagger swaggerResolved = new SwaggerResolver(swaggerParsed, null, parentFileLocation, settings)
                        .resolve();
                return new TranslationResult<Swagger>().setResult(swaggerResolved);
            } catch(Exception e) {
                // Only the direct cause is checked: an exception whose cause is a ConnectException
                // becomes an ApiDefinitionException carrying the
                // EXTERNAL_REFERENCE_PARSING_FAILURE key, error type and the exception message,
                // while any other failure is rethrown wrapped in RuntimeException.
                if (e.getCause() instanceof ConnectException) {
                    LOGGER.debug("Parsing failure due to external reference.", e);
                    throw new ApiDefinitionException().addGlobalMessage(SecureSwagger20MapperMessage.EXTERNAL_REFERENCE_PARSING_FAILURE.getI18nKey(),
                            ValidationMessage.Type.error, e.getMessage());
                } else {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds a new settings object on every call, with parameters not copied into each operation,
     * the explicit boundary or the no-access path, and the allowLocalUrl flag.
     */
    private SecureSwaggerResolverSettings getDefaultSwaggerResolverSettings() {
        return new SecureSwaggerResolverSettings()
                .addParametersToEachOperation(false)
                .addDirectoryTraversalBoundaryPath(directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH))
                .allowLocalUrl(allowLocalUrl);
    }

    private SecureSwaggerResolverSettings getSwaggerResolverSettings(Path serializedDefinitionPath) {
        // A null path or one without a parent, such as a bare "api.yaml", falls back to the
        // default settings.
        if (serializedDefinitionPath == null || serializedDefinitionPath.getParent() == null) return getDefaultSwaggerResolverSettings();

        Path DefinitionParentPath = serializedDefinitionPath.getParent();
        // For example, /specs/api/petstore.yaml with no explicit boundary gives /specs/api, while
        // an explicit boundary of /specs gives /specs.
        Path boundaryPath = directoryTraversalBoundaryPath.orElse(DefinitionParentPath);
        return getDefaultSwaggerResolverSettings().addDirectoryTraversalBoundaryPath(boundaryPath);
    }

    private SecureSwaggerResolverSettings getSwaggerResolverSettings(URL serializedDefinitionUrl) {
        Path boundaryPath = getUrlBoundaryPath(serializedDefinitionUrl);
        return getDefaultSwaggerResolverSettings().addDirectoryTraversalBoundaryPath(boundaryPath);
    }

    private SwaggerResolver.Settings getInsecureSwaggerResolverSettings() {
        return new SwaggerResolver.Settings()
                .addParametersToEachOperation(false);
    }

    /**
     * For file:/specs/api.json with no explicit boundary this gives /specs; for an http URL it
     * gives the explicit boundary or the no-access path.
     */
    private Path getUrlBoundaryPath(URL apiDefinitionUrl) {
        if (FileUrlUtils.isFileUrl(apiDefinitionUrl)
                && FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl) != null) {
            return directoryTraversalBoundaryPath.orElse(FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl));
        }
        return directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
    }

    @Override
    public String print(Swagger definition, MediaType mediaType) {
        try {
            return Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER
                    .getMapper(mediaType)
                    .writeValueAsString(definition);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Private and returning this, so that only createInsecureMapper can switch the mode and can
     * chain the call onto construction.
     */
    private SecureSwagger20Mapper setInsecureMode(boolean insecureMode) {
        this.insecureMode = insecureMode;
        return this;
    }

}
