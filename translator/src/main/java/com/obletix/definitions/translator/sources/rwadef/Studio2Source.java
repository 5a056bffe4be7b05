/*
 * Builds a source for a Studio v2 definition that goes to rwadef 3.0. Each factory wraps the way
 * it gets the Studio2 definition in a supplier. It then hands that supplier and the
 * Studio2-to-rwadef-3.0 converter to the parent source. Because the supplier is a lambda, no
 * parsing or reading happens when the source is created, only when the supplier is invoked.
 */
package com.obletix.definitions.translator.sources.rwadef;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.studio2rwadef3translation.Studio2Rwadef30Converter;
import com.obletix.definitions.studio2rwadef3translation.deserializer.Studio2Mapper;
import com.obletix.definitions.studio2rwadef3translation.model.Studio2Definition;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.translator.sources.AbstractApiDefinitionSource;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * An {@link AbstractApiDefinitionSource} allowing creating a {@link TranslationResult} parsed from a Studio v2 api definition
 */
public class Studio2Source
        extends AbstractApiDefinitionSource<Studio2Definition, Definition> {

    public Studio2Source(Supplier<TranslationResult<Studio2Definition>> parserSupplier) {
        // The converter reference fixes the target model to the rwadef 3.0 Definition, whatever
        // supplier is given.
        super(parserSupplier, Studio2Rwadef30Converter::convertStudio2IntoRwadef30);
    }

    public static Studio2Source from(Studio2Definition definition) {
        // Skips parsing entirely by wrapping an already-built definition in a result that has no
        // messages added here.
        return new Studio2Source(() -> new TranslationResult<>(definition));
    }

    public static Studio2Source fromPath(Path definitionPath) {
        return new Studio2Source(() -> Studio2Mapper.STUDIO2_MAPPER.fromPath(definitionPath));
    }

    public static Studio2Source fromStream(InputStream definitionStream, MediaType mediaType) {
        // The stream is read only when the supplier runs, so it must stay open until then.
        return new Studio2Source(() -> Studio2Mapper.STUDIO2_MAPPER.fromStream(definitionStream, mediaType));
    }

    @Override
    public RwadefMajorVersion<Definition> getRwadefVersion() {
        // Must match the converter's output type, the rwadef 3.0 Definition given as the second
        // type argument.
        return RwadefMajorVersion.RWADEF3;
    }
}
