package com.obletix.definitions.translator.sources.openapi30;

import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4Converter;
import com.obletix.definitions.openapi30.deserializer.OpenApi30Mapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.translator.sources.AbstractApiDefinitionSource;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * {@link AbstractApiDefinitionSource} implementation to support OpenAPI 3.0 definitions.
 */
public class OpenApi30Source extends AbstractApiDefinitionSource<OpenAPI, Definition> {

    /**
     * Null for instances built from an existing model. Every factory that reads input sets it to
     * the mapper used by its parser supplier.
     */
    private final OpenApi30Mapper openApi30Mapper;

    private OpenApi30Source(Supplier<TranslationResult<OpenAPI>> parserSupplier, OpenApi30Mapper openApi30Mapper) {
        // Every instance translates to a RWADEF 4 Definition, which matches the version reported
        // by getRwadefVersion.
        super(parserSupplier, Oas3ToRwadef4Converter::convertOAS3IntoRwadef4);
        this.openApi30Mapper = openApi30Mapper;
    }

    /**
     * Create an instance from an existing OpenAPI 3.0 model
     *
     * @param openAPI the {@link OpenAPI} instance
     * @return the new instance
     */
    public static OpenApi30Source from(OpenAPI openAPI) {
        // No parsing happens here. The supplier returns the given model on each call, so changes
        // made to that model before translation are seen.
        return new OpenApi30Source(() -> new TranslationResult<OpenAPI>(openAPI), null);
    }
    /**
     * Create an instance from a file path.
     * Doesn't allow resolution of external references outside of file sub tree.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionPath the path of the OpenAPI 3.0 definition file
     * @return the new instance
     */
    public static OpenApi30Source fromPath(Path definitionPath) {
        // The mapper is built now, but the file is read only when toTranslationResult runs, and
        // again on each later call. The file must exist at that point, not at creation.
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }
    /**
     * Create an instance from a file path.
     * Doesn't allow resolution of external references outside of file sub tree.
     *
     * @param definitionPath the path of the OpenAPI 3.0 definition file
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromPath(Path definitionPath, boolean allowLocalUrl) {
        // allowLocalUrl is fixed into the mapper here, and the supplier only reuses that mapper.
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }
    /**
     * Create an instance from a file path.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionPath the path of the OpenAPI 3.0 definition file
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @return the new instance
     */
    public static OpenApi30Source fromPath(Path definitionPath, Path directoryTraversalBoundaryPath) {
        // References may resolve anywhere below directoryTraversalBoundaryPath, not only in the
        // definition file's own subtree.
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }
    /**
     * Create an instance from a file path.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     *
     * @param definitionPath the path of the OpenAPI 3.0 definition file
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromPath(Path definitionPath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }
    /**
     * Create an instance from an URL.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionUrl the URL of the OpenAPI 3.0 definition file
     * @return the new instance
     */
    public static OpenApi30Source fromUrl(URL definitionUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        // The URL is fetched lazily, on each toTranslationResult call, not when the source is
        // created.
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }
    /**
     * Create an instance from an URL.
     *
     * @param definitionUrl the URL of the OpenAPI 3.0 definition file
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromUrl(URL definitionUrl, boolean allowLocalUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        // With allowLocalUrl true, references to local addresses may resolve. Factories without
        // the flag disallow them.
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }
    /**
     * Create an instance from an URL.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionUrl the URL of the OpenAPI 3.0 definition file
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @return the new instance
     */
    public static OpenApi30Source fromUrl(URL definitionUrl, Path directoryTraversalBoundaryPath) {
        // The boundary path limits where references from the fetched definition may resolve.
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }
    /**
     * Create an instance from an URL.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     *
     * @param definitionUrl the URL of the OpenAPI 3.0 definition file
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromUrl(URL definitionUrl, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }
    /**
     * Create an instance from a byte stream.
     * Doesn't allow resolution of external references outside `user.dir`.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionStream the {@link InputStream} of the OpenAPI 3.0 definition
     * @param mediaType the {@link MediaType} of the definition content
     * @return the new instance
     */
    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        // The stream is not read here. It must stay open and unread until toTranslationResult
        // consumes it. mediaType is passed through to the mapper unchanged.
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }
    /**
     * Create an instance from a byte stream.
     * Doesn't allow resolution of external references outside `user.dir`.
     *
     * @param definitionStream the {@link InputStream} of the OpenAPI 3.0 definition
     * @param mediaType the {@link MediaType} of the definition content
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, boolean allowLocalUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }
    /**
     * Create an instance from a byte stream.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     * Doesn't allow resolution of local addresses.
     *
     * @param definitionStream the {@link InputStream} of the OpenAPI 3.0 definition
     * @param mediaType the {@link MediaType} of the definition content
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @return the new instance
     */
    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, Path directoryTraversalBoundaryPath) {
        // Without a boundary argument, stream references are limited to user.dir. This overload
        // replaces that limit with directoryTraversalBoundaryPath.
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }
    /**
     * Create an instance from a byte stream.
     * Allows resolution of external references anywhere the directory traversal boundary defined.
     *
     * @param definitionStream the {@link InputStream} of the OpenAPI 3.0 definition
     * @param mediaType the {@link MediaType} of the definition content
     * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
     * @param allowLocalUrl whether to allow resolution of local addresses
     * @return the new instance
     */
    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // This must match the converter passed to super, RWADEF4 with Definition as the model
        // type.
        return RwadefMajorVersion.RWADEF4;
    }

    /**
     * Narrows the return type so chained calls keep OpenApi30Source, because the superclass
     * version returns the raw abstract type.
     */
    @Override
    protected OpenApi30Source setValidator(Supplier<TranslationResult<OpenAPI>> validationSupplier) {
        // The return value of super is ignored because it is this same object.
        super.setValidator(validationSupplier);
        return this;
    }

}
