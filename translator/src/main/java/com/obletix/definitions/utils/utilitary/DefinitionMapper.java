package com.obletix.definitions.utils.utilitary;

import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Path;

/**
 * Parses sources into F and prints T; F and T may differ, so printing is not always the inverse of
 * parsing.
 */
public interface DefinitionMapper<F, T> {


    /**
     * Override this method in order to change the default media type in case of print without media type
     */
    default MediaType getLanguageDefaultMediaType() {
        return MediaType.YAML;
    }

    TranslationResult<F> fromString(String string);

    TranslationResult<F> fromPath(Path filePath);

    TranslationResult<F> fromUrl(URL url);

    /**
     * Print a definition
     *
     * @param definition the definition
     * @param mediaType  the media type of the wanted print
     * @return a string representing the definition
     */
    String print(T definition, MediaType mediaType);

    /**
     * Print a definition using the {@link #getLanguageDefaultMediaType()}
     *
     * @param definition the definition
     * @return a string representing the definition
     */
    default String print(T definition) {
        // Falls back to YAML unless an implementation overrides the default media type.
        return print(definition, getLanguageDefaultMediaType());
    }

    /**
     * Print a definition into an {@link OutputStream}
     *
     * @param definition the definition
     * @param mediaType  the media type of the wanted print
     * @param target     the output stream
     */
    default void print(T definition, OutputStream target, MediaType mediaType) {
        // Any failure, including one from print, is rethrown unchecked with the original exception
        // as cause.
        try {
            // The writer is flushed but never closed, so the target stream stays open for the
            // caller. The writer uses the platform default charset.
            PrintWriter writer = new PrintWriter(target);
            writer.print(print(definition, mediaType));
            writer.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Print a definition into an {@link OutputStream}  using the {@link #getLanguageDefaultMediaType()}
     *
     * @param definition the definition
     * @param target     the output stream
     */
    default void print(T definition, OutputStream target) {
        print(definition, target, getLanguageDefaultMediaType());
    }
}
