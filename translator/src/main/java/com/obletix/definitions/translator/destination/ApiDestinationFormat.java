package com.obletix.definitions.translator.destination;

import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Describe the different operation available to translate a Restlet Web API Definition to another type.
 *
 */
public interface ApiDestinationFormat<T, R extends RwadefDefinition> {

    /**
     * Translate RWADEF definition into the format indicated by current instance.
     *
     * @param rwadefDefinition RWADEF definition
     * @return Translation result
     */
    TranslationResult<T> translate(R rwadefDefinition);

    /**
     * @return format of RWADEF which is needed for the current ApiDestinationFormat implementation.
     */
    RwadefMajorVersion<R> getRwadefVersion();
}
