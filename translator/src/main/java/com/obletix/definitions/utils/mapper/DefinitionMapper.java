package com.obletix.definitions.utils.mapper;

import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Path;

/**
 * Interface to implement by classes used to convert a definition from one type to another (e.g. Swagger to Swagware and vice-versa).
 *
 * @param <F> the "From" type used in conversions from this type (e.g., Swagger)
 * @param <T> the "To" type used in conversions to this type (e.g., Swagware)
 */
public interface DefinitionMapper<F, T> {

    /**
     * YAML unless an implementation overrides it. The single-argument print overloads rely on this
     * value.
     */
    default MediaType getLanguageDefaultMediaType() {
        return MediaType.YAML;

    }

    /**
     * Converts some content to a {@code <F>} object.
     *
     * @param content the String content to convert
     * @return a translation execution object containing information about the conversion
     */
    TranslationResult<F> fromString(String content);

    /**
     * Converts a content obtained from a file to a {@code <F>} object.
     *
     * @param definitionFile the Path of the file whose content should be converted
     * @return a translation execution object containing information about the conversion
     */
    TranslationResult<F> fromPath(final Path definitionFile);

    /**
     * Converts a content obtained from an URL to a {@code <F>} object.
     *
     * @param definitionUrl the URL of the file whose content should be converted
     * @return a translation execution object containing information about the conversion
     */
    TranslationResult<F> fromUrl(final URL definitionUrl);

    /**
     * Prints a {@code <T>} object as a String in a given mediatype
     *
     * @param definition the object to be printed
     * @param mediaType the mediatype
     * @return the result String
     */
    String print(final T definition, MediaType mediaType);

    /**
     * Prints a {@code <T>} object as a String in its language-default mediatype.
     *
     * @see #getLanguageDefaultMediaType()
     * @see #print(T, MediaType)
     */
    default String print(T definition) {
        return print(definition, getLanguageDefaultMediaType());
    }

    /**
     * Prints a {@code <T>} object to the given {@link OutputStream} using the given mediatype.
     *
     * @see #print(T, MediaType)
     */
    default void print(T definition, OutputStream stream, MediaType mediaType) {
        // Builds the whole string before writing anything. The writer is flushed but not closed,
        // so the caller still owns the stream and must close it.
        try {
            PrintWriter writer = new PrintWriter(stream);
            writer.print(print(definition, mediaType));
            writer.flush();
        } catch (Exception e) {
            // Wraps any failure, including one thrown by print(definition, mediaType), in an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints a {@code <T>} object to the given {@link OutputStream} using the definition language-default mediatype.
     *
     * @see #getLanguageDefaultMediaType()
     * @see #print(T, MediaType)
     */
    default void print(T definition, OutputStream stream) {
        print(definition, stream, getLanguageDefaultMediaType());
    }
}
