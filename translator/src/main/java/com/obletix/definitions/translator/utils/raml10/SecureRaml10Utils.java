package com.obletix.definitions.translator.utils.raml10;

import com.obletix.definitions.raml10.deserializer.SecureRaml10Mapper;

import java.io.InputStream;
import java.net.URL;

import org.raml.v2.api.model.v10.api.Api;

/**
 * <p>
 * Helper class for getting {@link Api} instances, whether from a stream or a URL.
 * </p>
 *
 * @see Api
 */
public class SecureRaml10Utils {

    /**
     * Get an {@link Api} instance from an {@link InputStream}.
     *
     * @param inputStream      the {@link InputStream} to read from to parse the RAML definition.
     * @param definitionSource the reference name to be used in error messages.
     * @return the resulting {@link Api} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Api fromInputStream(InputStream inputStream, String definitionSource) {
        // Goes through the shared RAML10_MAPPER; any exception the mapper throws reaches the
        // caller without being wrapped.
        return SecureRaml10Mapper.RAML10_MAPPER.fromStream(inputStream, definitionSource).getResult();
    }

    /**
     * Get an {@link Api} instance from a {@link URL} pointing at a RAML definition.
     *
     * @param ramlUrl the {@link URL}.
     * @return the resulting {@link Api} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Api fromUrl(URL ramlUrl) {
        // No INVALID_RAML_MESSAGE wrapping here, unlike the RAML 0.8 helpers, so callers see the
        // mapper's own exception.
        return SecureRaml10Mapper.RAML10_MAPPER.fromUrl(ramlUrl).getResult();
    }

}
