package com.obletix.definitions.translator.utils.raml08;

import com.obletix.definitions.raml08.deserializer.SecureRaml08Mapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.raml.emitter.RamlEmitter;
import org.raml.model.Raml;

/**
 * <p>
 * Helper class for getting {@link Raml} instances, whether from a stream or a URL.
 * </p>
 *
 * @see Raml
 */
@Deprecated
public class Raml08Utils {

    /**
     * Shared by every call in this class; it is built once by createInsecureMapper, whereas
     * SecureRaml08Utils uses SecureRaml08Mapper.RAML08_MAPPER.
     */
    private static final SecureRaml08Mapper INSECURE_RAML08_MAPPER = SecureRaml08Mapper.createInsecureMapper();
    private static final String INVALID_RAML_MESSAGE = "The provided RAML definition is not valid and could not be parsed. See http://raml.org/spec.html.";

    /**
     * Get a {@link Raml} instance from an {@link InputStream}.
     *
     * @param inputStream the {@link InputStream} to read from to parse the RAML definition.
     * @return the resulting {@link Raml} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Raml fromInputStream(InputStream inputStream) {
        // A null definition source is passed, so error messages from this overload name no source.
        return INSECURE_RAML08_MAPPER.fromStream(inputStream, null).getResult();
    }

    /**
     * Get a {@link Raml} instance from an {@link InputStream}, with a provided reference name to be used in error messages.
     *
     * @param inputStream      the {@link InputStream} to read from to parse the RAML definition.
     * @param definitionSource the reference name to be used in error messages.
     * @return the resulting {@link Raml} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Raml fromInputStream(InputStream inputStream, String definitionSource) {
        return INSECURE_RAML08_MAPPER.fromStream(inputStream, definitionSource).getResult();
    }

    /**
     * Get a {@link Raml} instance from a {@link URL} pointing at a RAML definition.
     *
     * @param ramlUrl the {@link URL}.
     * @return the resulting {@link Raml} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Raml fromUrl(URL ramlUrl) {
        try {
            return INSECURE_RAML08_MAPPER.fromUrl(ramlUrl).getResult();
        } catch (RuntimeException e) {
            // Only fromUrl wraps failures this way: the original exception is kept as the cause
            // and the generic message is put in front of it. The stream overloads let the mapper's
            // RuntimeException pass through unchanged.
            throw new RuntimeException(INVALID_RAML_MESSAGE, e);
        }
    }

    /**
     * Print a {@link Raml} instance (dump it as a RAML definition).
     *
     * @param raml the {@link Raml} instance to print
     * @param outputStream the {@link OutputStream} to use
     * @throws RuntimeException if an i/o error occurs
     */
    public static void print(Raml raml, OutputStream outputStream) {
        // The whole definition is rendered into a String before anything is written, so if dump
        // fails nothing reaches the stream.
        final String ramlAsString = new RamlEmitter().dump(raml);

        try {
            // Written as UTF-8 regardless of the platform default charset. The stream is neither
            // flushed nor closed here; that is left to the caller.
            outputStream.write(ramlAsString.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The checked IOException is wrapped so that print can keep a signature without
            // throws.
            throw new RuntimeException(e);
        }
    }

}
