package com.obletix.definitions.translator.utils.raml10;

import com.google.common.collect.ImmutableSet;
import com.obletix.definitions.raml10.deserializer.SecureRaml10Mapper;

import java.io.InputStream;
import java.net.URL;
import java.util.Set;

import org.raml.v2.api.model.v10.RamlFragment;
import org.raml.v2.api.model.v10.api.Api;

/**
 * <p>
 * Helper class for getting {@link Api} instances, whether from a stream or a URL.
 * </p>
 *
 * @see Api
 */
@Deprecated
public class Raml10Utils {

    /**
     * One insecure mapper serves every call in this class; SecureRaml10Utils uses RAML10_MAPPER
     * instead.
     */
    private static final SecureRaml10Mapper INSECURE_RAML10_MAPPER = SecureRaml10Mapper.createInsecureMapper();
    /**
     * An immutable set, so it cannot be changed after class initialisation. Nothing in this class
     * reads it.
     */
    private static final Set<RamlFragment> SUPPORTED_FRAGMENTS = new ImmutableSet.Builder<RamlFragment>()
            .add(RamlFragment.Default)
            .add(RamlFragment.Overlay)
            .build();
    private static final String INVALID_RAML_MESSAGE = "The provided RAML definition is not valid and could not be parsed. See http://raml.org/spec.html.";

    /**
     * Get an {@link Api} instance from an {@link InputStream}.
     *
     * @param inputStream      the {@link InputStream} to read from to parse the RAML definition.
     * @param definitionSource the reference name to be used in error messages.
     * @return the resulting {@link Api} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Api fromInputStream(InputStream inputStream, String definitionSource) {
        return INSECURE_RAML10_MAPPER.fromStream(inputStream, definitionSource).getResult();
    }

    /**
     * Get an {@link Api} instance from a {@link URL} pointing at a RAML definition.
     *
     * @param ramlUrl the {@link URL}.
     * @return the resulting {@link Api} instance
     * @throws RuntimeException if the definition is invalid or a parsing problem occurs
     */
    public static Api fromUrl(URL ramlUrl) {

        // Unlike the RAML 0.8 helper, failures here are not wrapped with INVALID_RAML_MESSAGE; the
        // mapper's exception reaches the caller unchanged.
        return INSECURE_RAML10_MAPPER.fromUrl(ramlUrl).getResult();
    }

}
