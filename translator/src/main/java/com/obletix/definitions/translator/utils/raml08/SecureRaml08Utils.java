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
public class SecureRaml08Utils {

    private static final String INVALID_RAML_MESSAGE = "The provided RAML definition is not valid and could not be parsed. See http://raml.org/spec.html.";

    /**
     * Get a {@link Raml} instance from an {@link InputStream}.
     *
     * @param inputStream the {@link InputStream} to read from to parse the RAML definition.
     * @return the resulting {@link Raml} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Raml fromInputStream(InputStream inputStream) {
        // Uses the shared RAML08_MAPPER, not an insecure one. A null definition source means error
        // messages name no source.
        return SecureRaml08Mapper.RAML08_MAPPER.fromStream(inputStream, null).getResult();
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
        return SecureRaml08Mapper.RAML08_MAPPER.fromStream(inputStream, definitionSource).getResult();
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
            return SecureRaml08Mapper.RAML08_MAPPER.fromUrl(ramlUrl).getResult();
        } catch (RuntimeException e) {
            // Only fromUrl wraps failures, keeping the cause and adding the generic
            // invalid-definition message. The stream overloads rethrow nothing and let the
            // mapper's exception pass through as is.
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
        // The whole dump is built before writing, so a failure in the emitter leaves the stream
        // untouched.
        final String ramlAsString = new RamlEmitter().dump(raml);

        try {
            // Always written as UTF-8. Flushing and closing the stream are left to the caller.
            outputStream.write(ramlAsString.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
