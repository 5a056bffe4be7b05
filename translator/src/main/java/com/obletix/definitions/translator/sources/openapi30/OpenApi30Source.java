/*
 * Creates OpenAPI 3.0 sources that defer parsing until the translation runs. Each path, URL or
 * stream factory builds an OpenApi30Mapper through the createMapper overload matching its options
 * (directory traversal boundary, allowLocalUrl, both or neither) and captures a supplier calling
 * the mapper's matching read method. The parsed OpenAPI model is then converted into the Rwadef 4
 * model, and getRwadefVersion reports RWADEF4 so the Rwadef migration starts from version 4.
 */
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
 * OpenAPI 3.0 source, which can be created from an OpenAPI object, a path, a URL or a stream.
 *
 * The mapper used for parsing can optionally be configured with a directory traversal boundary
 * and whether local URLs are allowed.
 */
public class OpenApi30Source extends AbstractApiDefinitionSource<OpenAPI, Definition> {

    private final OpenApi30Mapper openApi30Mapper;

    /**
     * Every source converts with Oas3ToRwadef4Converter, which matches the RWADEF4 version
     * reported by getRwadefVersion.
     */
    private OpenApi30Source(Supplier<TranslationResult<OpenAPI>> parserSupplier, OpenApi30Mapper openApi30Mapper) {
        super(parserSupplier, Oas3ToRwadef4Converter::convertOAS3IntoRwadef4);
        this.openApi30Mapper = openApi30Mapper;
    }

    /**
     * Wraps an already built model, so the supplier only hands it over without parsing and no
     * mapper is created.
     */
    public static OpenApi30Source from(OpenAPI openAPI) {
        return new OpenApi30Source(() -> new TranslationResult<>(openAPI), null);
    }

    /**
     * The mapper is created here, when the source is built, while the file is read only when
     * toTranslationResult invokes the supplier.
     */
    public static OpenApi30Source fromPath(Path definitionPath) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }

    /**
     * The allowLocalUrl flag is passed to createMapper unchanged; its effect on parsing is decided
     * inside OpenApi30Mapper.
     */
    public static OpenApi30Source fromPath(Path definitionPath, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }

    /**
     * The boundary path is handed to createMapper as the directory traversal boundary.
     */
    public static OpenApi30Source fromPath(Path definitionPath, Path directoryTraversalBoundaryPath) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }

    /**
     * Combines both options in one mapper.
     */
    public static OpenApi30Source fromPath(Path definitionPath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromPath(definitionPath), mapper);
    }

    /**
     * The URL is read only when the supplier runs, not when the source is built.
     */
    public static OpenApi30Source fromUrl(URL definitionUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }

    public static OpenApi30Source fromUrl(URL definitionUrl, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }

    public static OpenApi30Source fromUrl(URL definitionUrl, Path directoryTraversalBoundaryPath) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }

    public static OpenApi30Source fromUrl(URL definitionUrl, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromUrl(definitionUrl), mapper);
    }

    /**
     * The stream is read only inside the supplier, so it must still be readable when
     * toTranslationResult is called; mediaType is passed along with it to the mapper.
     */
    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper();
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }

    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }

    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, Path directoryTraversalBoundaryPath) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }

    public static OpenApi30Source fromStream(InputStream definitionStream, MediaType mediaType, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
        final OpenApi30Mapper mapper = OpenApi30Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl);
        return new OpenApi30Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
    }

    /**
     * Tells GenericTranslator the starting major version for migrating toward the destination
     * format.
     */
    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        return RwadefMajorVersion.RWADEF4;
    }

    /**
     * Narrows the return type so chained calls keep the OpenApi30Source type; the validator's
     * messages come before the parsing messages.
     */
    @Override
    protected OpenApi30Source setValidator(Supplier<TranslationResult<OpenAPI>> validationSupplier) {
        super.setValidator(validationSupplier);
        return this;
    }

}
