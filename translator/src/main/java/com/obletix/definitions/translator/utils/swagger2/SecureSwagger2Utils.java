package com.obletix.definitions.translator.utils.swagger2;

import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.utils.utilitary.MediaType;

import io.swagger.models.Swagger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * <p>
 * Helper class for getting {@link Swagger} instances, whether from a stream or a URL.
 * </p>
 *
 * @see Swagger
 */
public final class SecureSwagger2Utils {

    /**
     * Private so that this static-only helper cannot be instantiated.
     */
    private SecureSwagger2Utils() {
    }

    /**
     * Get a {@link Swagger} instance from an {@link InputStream}, assuming a JSON definition.
     *
     * @param inputStream the {@link InputStream} to read from to parse the Swagger JSON definition.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Swagger fromInputStream(InputStream inputStream) {
        // With no media type given, the input is assumed to be JSON; YAML input needs the
        // two-argument overload.
        return fromInputStream(inputStream, MediaType.JSON);
    }

    /**
     * Get a {@link Swagger} instance from an {@link InputStream}, assuming a JSON or YAML definition.
     *
     * @param inputStream the {@link InputStream} to read from to parse the Swagger definition.
     * @param mediaType   the media type (JSON, YAML) of the provided Swagger definition.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Swagger fromInputStream(InputStream inputStream, MediaType mediaType) {
        // Every read and print in this class goes through the shared SWAGGER20_MAPPER, so they all
        // follow the same rules.
        return SecureSwagger20Mapper.SWAGGER20_MAPPER.fromStream(inputStream, mediaType).getResult();
    }

    /**
     * Get a {@link Swagger} instance from a {@link URL} pointing at a Swagger v2.0 definition.
     *
     * @param swaggerUrl the {@link URL}.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid, cannot be read or a parsing problem occurs
     */
    public static Swagger fromUrl(URL swaggerUrl) {
        // Reading the URL and parsing are both done by the mapper; its exceptions are passed to
        // the caller without being wrapped.
        return SecureSwagger20Mapper.SWAGGER20_MAPPER.fromUrl(swaggerUrl).getResult();
    }

    /**
     * Get a {@link Swagger} instance from a {@link String} containing a Swagger v2.0 definition.
     *
     * @param swaggerString the Swagger definition content.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid, cannot be read or a parsing problem occurs
     */
    public static Swagger fromString(String swaggerString) {
        // Parses from content already held in memory, so no stream is involved.
        return SecureSwagger20Mapper.SWAGGER20_MAPPER.fromString(swaggerString).getResult();
    }

    /**
     * Print a {@link Swagger} instance (dump it as a JSON definition).
     *
     * @param swagger      the {@link Swagger} instance to print
     * @param outputStream the {@link OutputStream} to use
     * @throws RuntimeException if an i/o error occurs
     */
    public static void print(Swagger swagger, OutputStream outputStream) {
        // Defaults to JSON output, matching the JSON default used when reading.
        print(swagger, outputStream, MediaType.JSON);
    }

    /**
     * Print a {@link Swagger} instance (dump it as a JSON or YAML definition).
     *
     * @param swagger      the {@link Swagger} instance to print
     * @param outputStream the {@link OutputStream} to use
     * @param mediaType    the media type (JSON, YAML) to use for printing
     * @throws RuntimeException if an i/o error occurs
     */
    public static void print(Swagger swagger, OutputStream outputStream, MediaType mediaType) {
        // Writing, encoding and I/O error handling are all delegated to the mapper; this class
        // itself catches nothing.
        SecureSwagger20Mapper.SWAGGER20_MAPPER.print(swagger, outputStream, mediaType);
    }

}
