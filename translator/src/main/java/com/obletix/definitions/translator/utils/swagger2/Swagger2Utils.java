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
@Deprecated
public final class Swagger2Utils {

    /**
     * Public, so code outside this class can use the insecure mapper directly. All of this class's
     * methods route through it instead of SWAGGER20_MAPPER.
     */
    public static final SecureSwagger20Mapper INSECURE_SWAGGER20_MAPPER = SecureSwagger20Mapper.createInsecureMapper();

    /**
     * Private so that this static-only helper cannot be instantiated.
     */
    private Swagger2Utils() {
    }

    /**
     * Get a {@link Swagger} instance from an {@link InputStream}, assuming a JSON definition.
     *
     * @param inputStream the {@link InputStream} to read from to parse the Swagger JSON definition.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Swagger fromInputStream(InputStream inputStream) {
        // With no media type given, the input is assumed to be JSON, so YAML input must use the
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
        // Unlike SecureSwagger2Utils, parsing here goes through the insecure mapper, and its
        // exceptions are passed through unchanged.
        return INSECURE_SWAGGER20_MAPPER.fromStream(inputStream, mediaType).getResult();
    }

    /**
     * Get a {@link Swagger} instance from a {@link URL} pointing at a Swagger v2.0 definition.
     *
     * @param swaggerUrl the {@link URL}.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid, cannot be read or a parsing problem occurs
     */
    public static Swagger fromUrl(URL swaggerUrl) {
        // The mapper both fetches and parses the URL; nothing is wrapped here, so callers see the
        // mapper's exception type.
        return INSECURE_SWAGGER20_MAPPER.fromUrl(swaggerUrl).getResult();
    }

    /**
     * Get a {@link Swagger} instance from a {@link String} containing a Swagger v2.0 definition.
     *
     * @param swaggerString the Swagger definition content.
     * @return the resulting {@link Swagger} instance
     * @throws RuntimeException if the definition is invalid, cannot be read or a parsing problem occurs
     */
    public static Swagger fromString(String swaggerString) {
        // Parses content held in memory, using the same insecure mapper as the stream and URL
        // methods.
        return INSECURE_SWAGGER20_MAPPER.fromString(swaggerString).getResult();
    }

    /**
     * Print a {@link Swagger} instance (dump it as a JSON definition).
     *
     * @param swagger      the {@link Swagger} instance to print
     * @param outputStream the {@link OutputStream} to use
     * @throws RuntimeException if an i/o error occurs
     */
    public static void print(Swagger swagger, OutputStream outputStream) {
        // Output defaults to JSON, matching the JSON default used when reading.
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
        // Encoding and I/O error handling are left to the mapper; this class catches nothing.
        INSECURE_SWAGGER20_MAPPER.print(swagger, outputStream, mediaType);
    }

}
