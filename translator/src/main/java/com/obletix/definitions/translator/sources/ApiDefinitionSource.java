/*
 * Contract for a definition source: it produces its Rwadef model with messages and names that
 * model's Rwadef major version.
 */
package com.obletix.definitions.translator.sources;

import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.model.RwadefDefinition;
import com.obletix.definitions.utils.validation.TranslationResult;

public interface ApiDefinitionSource<S, R extends RwadefDefinition> {
    TranslationResult<R> toTranslationResult();

    RwadefMajorVersion<R> getRwadefVersion();
}
