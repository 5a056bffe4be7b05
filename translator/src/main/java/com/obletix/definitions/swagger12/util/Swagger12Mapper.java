/*
 * Reads a Swagger 1.2 definition from a local file or a URL into a Swagger12Model. String input,
 * stream input and printing all throw UnsupportedOperationException. Both sources follow the same
 * path. The main file is first read as an API declaration, and if it shows declaration content it
 * becomes the model on its own. Otherwise the same file is reread as a resource listing, and each
 * listed API path is mapped to a sibling file whose declaration is loaded and keyed by that path.
 * Jackson parse errors become MalformedDefinitionException, and failing declaration files become
 * ApiDefinitionException.
 */
package com.obletix.definitions.swagger12.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.common.naming.convertor.FileNameConvertor;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.swagger12.model.ApiDeclaration;
import com.obletix.definitions.swagger12.model.ResourceDeclaration;
import com.obletix.definitions.swagger12.model.ResourceListing;
import com.obletix.definitions.swagger12.model.ResourceListingApi;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionException;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no state besides its logger, so the single SWAGGER12_MAPPER instance is shared,
 * and the private constructor stops any other instance being made.
 */
public class Swagger12Mapper implements SingleTypeDefinitionMapper<Swagger12Model> {

    /**
     * Used only by the URL declaration loader, to log declaration files that are skipped or that
     * fail.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(getClass());

    public static final Swagger12Mapper SWAGGER12_MAPPER = new Swagger12Mapper();

    private Swagger12Mapper() {
    }

    @Override
    public TranslationResult<Swagger12Model> fromString(String serializedDefinition) {
        throw new UnsupportedOperationException("Impossible to parse from String");
    }

    @Override
    public TranslationResult<Swagger12Model> fromPath(Path serializedDefinitionPath) {
        // A null path fails here with NullPointerException, before any media type detection or
        // file access.
        Objects.requireNonNull(serializedDefinitionPath);
        return new TranslationResult<>(parseDefinition(serializedDefinitionPath));
    }

    @Override
    public TranslationResult<Swagger12Model> fromUrl(URL serializedDefinitionUrl) {
        Objects.requireNonNull(serializedDefinitionUrl);
        return new TranslationResult<>(parseDefinition(serializedDefinitionUrl));
    }

    //From String/Stream is impossible because we need several file in order to parse the Swagger 1.2
    public TranslationResult<Swagger12Model> fromStream(InputStream serializedDefinitionStream, MediaType mediaType) {
        throw new UnsupportedOperationException("Impossible to parse from Stream");
    }

    /**
     * The declaration test runs first. Only when it finds no basePath, no models and no operation
     * is the same file read a second time as a resource listing.
     */
    private Swagger12Model parseDefinition(Path file) {
        MediaType mediaType = MediaType.detectFromPath(file);

        //First, try to parse the file as a swagger 1.2 API declaration file
        ApiDeclaration apiDeclaration = parseSwagger12SingleFileAsApiDeclaration(file, mediaType);
        if(isDetectedAsSwagger12ApiDeclaration(apiDeclaration)) {
            return Swagger12Model.fromResourceApiDeclarationOnly(apiDeclaration, null);
        }

        ResourceListing resourceListing = parseSwagger12ResourceListing(file, mediaType);
        Map<String, ApiDeclaration> apiDeclarations = parseSwagger12ApiDeclarations(file, mediaType, resourceListing);

        // The map is empty when the listing has no apis or when none of the listed declaration
        // files was found, so the model is built from the listing alone.
        if(apiDeclarations.isEmpty()) {
            return Swagger12Model.fromResourceListingOnly(resourceListing);
        }

        return Swagger12Model.fromResourceListingAndApiDeclarations(resourceListing, apiDeclarations);
    }

    private ApiDeclaration parseSwagger12SingleFileAsApiDeclaration(Path file, MediaType mediaType) {
        // Try-with-resources closes the stream. JsonProcessingException is caught before
        // IOException because it is a subclass of it, and any other read failure becomes a
        // RuntimeException with a fixed message.
        try(InputStream stream = Files.newInputStream(file, StandardOpenOption.READ)) {
            return Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(stream, ApiDeclaration.class);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the uploaded swagger 1.2 file. Please check that the file is valid.");
        }
    }

    /**
     * Mirrors the Path variant, but the URL is fetched twice: once by the declaration check and
     * once more by the listing read.
     */
    private Swagger12Model parseDefinition(URL url) {
        MediaType mediaType = MediaType.detectFromURL(url);

        //First, try to parse the file as a swagger 1.2 API declaration file
        ApiDeclaration apiDeclaration = parseSwagger12SingleFileAsApiDeclaration(url, mediaType);
        if(isDetectedAsSwagger12ApiDeclaration(apiDeclaration)) {
            return Swagger12Model.fromResourceApiDeclarationOnly(apiDeclaration, null);
        }

        ResourceListing resourceListing = parseSwagger12ResourceListing(url, mediaType);
        Map<String, ApiDeclaration> apiDeclarations = parseSwagger12ApiDeclarations(url, mediaType, resourceListing);

        if(apiDeclarations.isEmpty()) {
            return Swagger12Model.fromResourceListingOnly(resourceListing);
        }

        return Swagger12Model.fromResourceListingAndApiDeclarations(resourceListing, apiDeclarations);
    }

    //ResourceListing and ApiDeclaration correspond to a swagger 1.2
    private ApiDeclaration parseSwagger12SingleFileAsApiDeclaration(URL url, MediaType mediaType) {
        // The content is opened through UrlUtils.getSecureUrlInputStream rather than handed to the
        // mapper as a URL, and the stream is closed after reading.
        try(InputStream stream = UrlUtils.getSecureUrlInputStream(url)) {
            return Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(stream, ApiDeclaration.class);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the provided swagger 1.2 url. Please check that the url is available and the file is valid.");
        }
    }

    /**
     * Returns true on the first sign of a declaration: a non-null basePath, non-empty models, or
     * any resource with at least one operation. A document whose apis entries carry no operations
     * returns false and is then treated as a resource listing.
     */
    private boolean isDetectedAsSwagger12ApiDeclaration(ApiDeclaration apiDeclaration) {
        if(apiDeclaration.getBasePath() != null) { return true; }
        if(!apiDeclaration.getModels().isEmpty()) { return true; }
        for(ResourceDeclaration api : apiDeclaration.getApis()) {
            if(!api.getOperations().isEmpty()) { return true; }
        }
        return false;
    }

    /**
     * Reads the whole main file again, this time as a ResourceListing. On an I/O failure the
     * message refers to an archive.
     */
    private ResourceListing parseSwagger12ResourceListing(Path mainFileLocation, MediaType mediaType) {
        try {
            return Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(mainFileLocation.toFile(), ResourceListing.class);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("The archive does not contain a valid Swagger 1.2 resource listing.");
        }
    }

    private ResourceListing parseSwagger12ResourceListing(URL mainFileLocation, MediaType mediaType) {
        try {
            return Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(mainFileLocation, ResourceListing.class);
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
        } catch (IOException e) {
            throw new RuntimeException("The URL does not point to a valid Swagger 1.2 resource listing.");
        }
    }

    /**
     * Each listed path is resolved to a file beside the main file, and only files that exist are
     * parsed, so missing ones are skipped without error. Keys are the api path exactly as listed,
     * leading slash included. Any failure other than a parse error, including a runtime one from
     * path resolution, is reported as ApiDefinitionException naming that path.
     */
    private Map<String, ApiDeclaration> parseSwagger12ApiDeclarations(Path mainFileLocation, MediaType mediaType, ResourceListing resourceListing) {
        Map<String, ApiDeclaration> apiDeclarations = new HashMap<>();
        for (ResourceListingApi api : resourceListing.getApis()) {
            try {
                Path apiDeclarationPath = searchForSwagger12DeclarationPath(mainFileLocation, api.getPath(), mediaType);
                if(Files.exists(apiDeclarationPath)) {
                    ApiDeclaration apiDeclaration = Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER
                            .getMapper(mediaType)
                            .readValue(apiDeclarationPath.toFile(), ApiDeclaration.class);
                    apiDeclarations.put(api.getPath(), apiDeclaration);
                }
            } catch (JsonProcessingException e) {
                throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
            } catch (Exception e) {
                throw new ApiDefinitionException().addGlobalMessage(
                        Swagger12MapperMessage.INVALID_API_DECLARATION.getI18nKey(),
                        ValidationMessage.Type.error, api.getPath());
            }
        }
        return apiDeclarations;
    }


    /**
     * Unlike the Path variant, a URL that cannot be built or fetched is only logged at debug level
     * and skipped. The outer catch wraps whatever escapes the inner one: it logs at error level
     * and reports ApiDefinitionException for that api path.
     */
    private Map<String, ApiDeclaration> parseSwagger12ApiDeclarations(URL mainFileLocation, MediaType mediaType, ResourceListing resourceListing) {
        Map<String, ApiDeclaration> apiDeclarations = new HashMap<>();
        for (ResourceListingApi api : resourceListing.getApis()) {
            try {
                try {
                    URL apiDeclarationPath = searchForSwagger12DeclarationUrl(mainFileLocation, api.getPath(), mediaType);
                    ApiDeclaration apiDeclaration = Swagger12ObjectMapperProvider.SWAGGER12_OBJECT_MAPPER_PROVIDER
                            .getMapper(mediaType)
                            .readValue(apiDeclarationPath, ApiDeclaration.class);
                    apiDeclarations.put(api.getPath(), apiDeclaration);
                } catch (MalformedURLException e) {
                    LOGGER.debug("Can't build url for swagger 1.2 API file", e);
                } catch (JsonProcessingException e) {
                    throw new MalformedDefinitionException("Can't parse swagger 1.2 definition", e);
                } catch (IOException e) {
                    LOGGER.debug("Cannot retrieve url content for swagger 1.2 API file", e);
                }
            } catch (Exception e) {
                LOGGER.error("Error while converting Swagger 1.2 to definition (API declaration): \n" + api.getPath(), e);
                throw new ApiDefinitionException().addGlobalMessage(
                        Swagger12MapperMessage.INVALID_API_DECLARATION.getI18nKey(),
                        ValidationMessage.Type.error, api.getPath());
            }
        }
        return apiDeclarations;
    }

    /**
     * Removes one leading slash, converts the rest to a file name, and resolves it against the
     * main file's directory. getParent() is null for a bare file name with no directory, and the
     * NullPointerException from resolve is reported by the caller as an invalid declaration.
     */
    private Path searchForSwagger12DeclarationPath(Path location, String apiPath, MediaType mediaType) {
        String apiPathNoLeadingSlash = apiPath.startsWith("/") ? apiPath.substring(1) : apiPath;
        final String fileName = getFileNameFromApiPath(apiPathNoLeadingSlash, mediaType);
        return location.getParent().resolve(fileName);
    }

    private URL searchForSwagger12DeclarationUrl(URL location, String apiPath, MediaType mediaType) throws MalformedURLException {
        String apiPathNoLeadingSlash = apiPath.startsWith("/") ? apiPath.substring(1) : apiPath;
        final String fileName = getFileNameFromApiPath(apiPathNoLeadingSlash, mediaType);
        return toApiFileUrl(location, fileName);
    }

    private URL toApiFileUrl(URL mainFileLocation, String apiPathFileName) throws MalformedURLException {
        final String filePath = mainFileLocation.getFile();
        final String newFilePath = filePath.substring(0, filePath.lastIndexOf('/')) + "/" + apiPathFileName;
        return new URL(mainFileLocation.getProtocol(), mainFileLocation.getHost(), mainFileLocation.getPort(), newFilePath);
    }

    /**
     * YAML media gives ".yml" and every other media type gives ".json". The extension is appended
     * only when the converted name does not already end with it. Example: a converted name ending
     * in ".json" stays as it is under JSON media, but under YAML media it gets ".yml" added after
     * ".json".
     */
    public static String getFileNameFromApiPath(String apiPath, MediaType mediaType) {
        String extension = mediaType == MediaType.YAML ? ".yml" : ".json";
        String fileName = new FileNameConvertor().convert(apiPath);
        return fileName.endsWith(extension) ? fileName : fileName + extension;
    }

    @Override
    public String print(Swagger12Model definition, MediaType mediaType) {
        // Swagger 1.2 is input only in this mapper, so printing always throws.
        throw new UnsupportedOperationException("Impossible to print a Swagger 1.2");
    }
}
