package com.obletix.definitions.openapi30.deserializer;

import static com.obletix.definitions.openapi30.deserializer.OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.openapi30.deserializer.overrides.TalendOpenAPIResolver;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.FileUrlUtils;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionException;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

import io.swagger.v3.parser.core.models.SwaggerParseResult;
import io.swagger.v3.parser.util.OpenAPIDeserializer;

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
 * Maps serialized OpenAPI 3.0 definitions to {@link OpenAPI} models and prints them back.
 */
public class OpenApi30Mapper implements SingleTypeDefinitionMapper<OpenAPI> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenApi30Mapper.class);

    /**
     * Shared instance built with allowLocalUrl false and no configured boundary, so file
     * references are confined to the no-access boundary.
     */
    public static final OpenApi30Mapper OPEN_API_30_MAPPER = new OpenApi30Mapper();

    /**
     * Used as the boundary whenever no boundary path is configured and none can be derived from a
     * file location, so relative file references cannot reach real directories.
     */
    private static final Path NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH = Paths.get("/no-file-access-allowed");

    private final Optional<Path> directoryTraversalBoundaryPath;

    private final boolean allowLocalUrl;

    /**
     * Not final because createInsecureMapper sets it after construction; when true, the resolver
     * settings carry neither a boundary path nor the allowLocalUrl flag.
     */
    private boolean insecureMode;

    private OpenApi30Mapper() {
        this(false);
    }

    /**
     * Constuctor applying defaultDirectoryTraversalBoundaryPath and a given value of {@code allowLocalUrl}. As default,
     * it is forbidden to traverse any directory during remote resolution.
     *
     * @param allowLocalUrl define if the mapper can get remote definition from the internal network.
     *                      It's unused if {@link #insecureMode} is set to true.
     */
    public OpenApi30Mapper(boolean allowLocalUrl) {
        this.allowLocalUrl = allowLocalUrl;
        this.directoryTraversalBoundaryPath = Optional.empty();
    }

    /**
     * Constuctor applying a given directoryTraversalBoundaryPath path and the {@code allowLocalUrl} attribute as false.
     * It will prevent to traverse any directory higher than {@param directoryTraversalBoundaryPath} during remote
     * resolution.
     *
     * @param directoryTraversalBoundaryPath the boundary path allowed for remote resolution
     */
    public OpenApi30Mapper(Path directoryTraversalBoundaryPath) {
        this(directoryTraversalBoundaryPath, false);
    }

    /**
     * Constuctor applying a given directoryTraversalBoundaryPath path and allowLocalUrl web resolution.
     * It will prevent to traverse any directory higher than {@param directoryTraversalBoundaryPath} during remote
     * resolution.
     *
     * @param directoryTraversalBoundaryPath the boundary path allowed for remote resolution
     * @param allowLocalUrl define if the mapper can get remote definition from the internal network.
     *                      It's unused if {@link #insecureMode} is set to true.
     */
    public OpenApi30Mapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        this.allowLocalUrl = allowLocalUrl;
        this.directoryTraversalBoundaryPath = Optional.of(directoryTraversalBoundaryPath);
    }

    public static OpenApi30Mapper createMapper() {
        return new OpenApi30Mapper();
    }

    public static OpenApi30Mapper createMapper(boolean allowLocalUrl) {
        return new OpenApi30Mapper(allowLocalUrl);
    }

    public static OpenApi30Mapper createMapper(Path directoryTraversalBoundaryPath) {
        return new OpenApi30Mapper(directoryTraversalBoundaryPath);
    }

    public static OpenApi30Mapper createMapper(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        return new OpenApi30Mapper(directoryTraversalBoundaryPath, allowLocalUrl);
    }

    /**
     * The only way to enable insecure mode; it starts from the no-argument constructor, so
     * allowLocalUrl is false, but that flag is not used in insecure mode.
     */
    public static OpenApi30Mapper createInsecureMapper() {
        return new OpenApi30Mapper()
                .setInsecureMode(true);
    }

    @Override
    public TranslationResult<OpenAPI> fromString(String serializedDefinition) {
        MediaType mediaType = MediaType.detectFromString(serializedDefinition);

        JsonNode rootNode;
        try {
            rootNode = OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinition);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse OpenAPI definition", e);
        }

        // A string has no location, so its references are resolved without a parent location and
        // with the default boundary.
        TalendOpenAPIResolver.Settings settings = insecureMode ? getInsecureOpenAPIResolverSettings() : getDefaultOpenAPIResolverSettings();
        return parseJsonNode(rootNode, null, settings);
    }

    @Override
    public TranslationResult<OpenAPI> fromPath(Path serializedDefinitionPath) {
        MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);

        JsonNode rootNode;
        try {
            // Read failures other than malformed content, such as a missing file, surface as a
            // plain RuntimeException, not as MalformedDefinitionException.
            rootNode = OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinitionPath.toFile());
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse OpenAPI definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse OpenAPI definition", e);
        }

        // Unlike fromString, a file path lets the boundary default to the definition's own
        // directory.
        TalendOpenAPIResolver.Settings settings = insecureMode ? getInsecureOpenAPIResolverSettings() : getOpenAPIResolverSettings(serializedDefinitionPath);

        String parentFileLocation = serializedDefinitionPath.toString();
        return parseJsonNode(rootNode, parentFileLocation, settings);
    }

    @Override
    public TranslationResult<OpenAPI> fromUrl(URL serializedDefinitionUrl) {
        MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);

        JsonNode rootNode;
        try {
            // The definition itself is fetched through UrlUtils.getSecureUrlInputStream even in
            // insecure mode; insecureMode only relaxes how references inside it are resolved.
            rootNode = OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl));
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse OpenAPI definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse OpenAPI definition", e);
        }

        // The URL decides the boundary: file URLs may use their parent directory, other URLs fall
        // back to the no-access boundary unless one is configured.
        TalendOpenAPIResolver.Settings settings = insecureMode ? getInsecureOpenAPIResolverSettings() : getOpenAPIResolverSettings(serializedDefinitionUrl);

        String parentFileLocation = serializedDefinitionUrl.toString();
        return parseJsonNode(rootNode, parentFileLocation, settings);
    }

    public TranslationResult<OpenAPI> fromStream(InputStream serializedDefinitionStream, MediaType mediaType) {
        JsonNode rootNode;
        try {
            rootNode = OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readTree(serializedDefinitionStream);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse OpenAPI definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Can't parse OpenAPI definition", e);
        }

        // A stream carries no location, so it is treated like a string: no parent location and
        // default settings.
        TalendOpenAPIResolver.Settings settings = insecureMode ? getInsecureOpenAPIResolverSettings() : getDefaultOpenAPIResolverSettings();
        return parseJsonNode(rootNode, null, settings);
    }

    /**
     * Parse method using a rootNode, with additional parameters to resolve external resources
     * such as files or remote http resources
     *
     * @param rootNode               the representation of a tree of Json nodes
     * @param parentFileLocation     the location of the file
     * @param securitySettings       settings to limit access to some external resources
     * @return the translation result holding the resolved definition
     */
    private TranslationResult<OpenAPI> parseJsonNode(JsonNode rootNode, String parentFileLocation, TalendOpenAPIResolver.Settings securitySettings) {

        // readTree can yield null rather than throw, for example on empty input, so this is
        // reported as a malformed definition.
        if (rootNode == null){
            throw new MalformedDefinitionException("Not a valid OpenAPI definition (malformed file)");
        }

        // Documents without an openapi field are rejected here, before the Swagger deserializer
        // runs.
        if (!rootNode.has("openapi")){
            throw new MalformedDefinitionException("Not a valid OpenAPI definition (no openapi attribute)");
        }

        SwaggerParseResult swaggerDeserializationResult = new OpenAPIDeserializer().deserialize(rootNode);

        // Deserialization messages in the parse result are not copied into the TranslationResult;
        // only the model is kept.
        OpenAPI swaggerParsed = swaggerDeserializationResult.getOpenAPI();

        try {
            // Resolution follows external references, which may read files or call remote hosts
            // within the limits set by securitySettings.
            OpenAPI swaggerResolved = new TalendOpenAPIResolver(swaggerParsed, null, parentFileLocation, securitySettings).resolve();
            return new TranslationResult<OpenAPI>().setResult(swaggerResolved);
        } catch (Exception e) {
            // Only a failure whose direct cause is a ConnectException becomes a user-facing
            // validation error; any other failure is rethrown wrapped in a RuntimeException.
            if(e.getCause() instanceof ConnectException) {
                LOGGER.debug("Parsing failure due to external reference. ", e);
                throw new ApiDefinitionException().addGlobalMessage(OpenApi30MapperMessage.EXTERNAL_REFERENCE_PARSING_FAILURE.getI18nKey(),
                        ValidationMessage.Type.error, e.getMessage());
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the default configuration for external resources resolution
     *
     * @return the default configuration for external resources resolution
     */
    private TalendOpenAPIResolver.Settings getDefaultOpenAPIResolverSettings() {
        // Parameters are not copied into each operation, and a boundary always applies, falling
        // back to the no-access path when none is configured.
        return new TalendOpenAPIResolver.Settings()
                .addParametersToEachOperation(false)
                .addDirectoryTraversalBoundaryPath(directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH))
                .allowLocalUrl(allowLocalUrl);
    }

    /**
     * Returns the configuration to apply for external resources resolution based on a definition path
     *
     * @param serializedDefinitionPath this path helps to compute the boundaryPath
     *
     * @return the configuration to apply for external resources resolution
     */
    private TalendOpenAPIResolver.Settings getOpenAPIResolverSettings(Path serializedDefinitionPath) {
        // A definition path with no parent, such as a bare file name, gets the default settings,
        // so file access stays confined to the no-access boundary unless a boundary path was
        // configured.
        if (serializedDefinitionPath == null || serializedDefinitionPath.getParent() == null) return getDefaultOpenAPIResolverSettings();
        Path DefinitionParentPath = serializedDefinitionPath.getParent();
        // A configured boundary path wins over the definition's own directory; otherwise
        // references may only reach files at or below the folder holding the definition, e.g.
        // /defs/api.yaml limits resolution to /defs.
        Path boundaryPath = directoryTraversalBoundaryPath.orElse(DefinitionParentPath);
        // The default settings already carry a boundary, so this second call replaces it with the
        // path-specific one.
        return getDefaultOpenAPIResolverSettings()
                .addDirectoryTraversalBoundaryPath(boundaryPath);
    }

    /**
     * Returns the configuration to apply for external resources resolution based on a definition url
     *
     * @param serializedDefinitionUrl this path helps to compute the boundaryPath
     *
     * @return the configuration to apply for external resources resolution
     */
    private TalendOpenAPIResolver.Settings getOpenAPIResolverSettings(URL serializedDefinitionUrl) {
        Path boundaryPath = getUrlBoundaryPath(serializedDefinitionUrl);
        return getDefaultOpenAPIResolverSettings()
                .addDirectoryTraversalBoundaryPath(boundaryPath);
    }

    /**
     * Returns the configuration to apply for external resources resolution using insecure mode.
     *
     * @return the configuration to apply for external resources resolution using insecure mode.
     */
    private TalendOpenAPIResolver.Settings getInsecureOpenAPIResolverSettings() {
        // No boundary path or allowLocalUrl flag is set, so resolution runs with whatever the
        // resolver's Settings default to.
        return new TalendOpenAPIResolver.Settings()
                .addParametersToEachOperation(false);
    }

    /**
     * This method returns the boundary path for resolving definition URL.
     * <p>
     * If the URL has a file protocol the boundary path used will be the parent of the definition path
     * except if a boundary path has been configured.
     *
     * @param apiDefinitionUrl the url of the definition
     * @return the corresponding boundary path for resolving definition URL
     */
    private Path getUrlBoundaryPath(URL apiDefinitionUrl) {

        // A file URL without a parent directory falls through to the else branch, so it gets the
        // no-access boundary, not the root.
        if (FileUrlUtils.isFileUrl(apiDefinitionUrl) && FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl) != null) {
            //A configured boundary path as precedence if non default
            return directoryTraversalBoundaryPath.orElse(FileUrlUtils.getFileUrlParentPath(apiDefinitionUrl));
        } else {
            //A configured boundary path has precedence if non default
            return directoryTraversalBoundaryPath.orElse(NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH);
        }

    }

    @Override
    public String print(OpenAPI definition, MediaType mediaType) {
        try {
            // The media type picks the mapper used for output, so the same model can be printed in
            // either JSON or YAML form.
            return OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).writeValueAsString(definition);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    private OpenApi30Mapper setInsecureMode(boolean insecureMode) {
        this.insecureMode = insecureMode;
        return this;
    }


}
