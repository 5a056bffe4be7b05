/*
 * Reads RWADEF 2 text from a string, file, URL or caller-owned stream into a Definition, and
 * prints a Definition back. Each reader first settles a media type, then asks the shared generic
 * object mapper provider for the Jackson mapper of that type and reads with it. Content Jackson
 * cannot parse or map becomes a MalformedDefinitionException, while any other I/O failure becomes
 * a plain RuntimeException with the same message.
 */
package com.obletix.definitions.rwadef.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

/**
 * Reads and prints RWADEF 2 definitions, in JSON or YAML. Singleton: RWADEF20_MAPPER is the only
 * instance.
 */
public class Rwadef20Mapper implements SingleTypeDefinitionMapper<Definition> {

    public static final Rwadef20Mapper RWADEF20_MAPPER = new Rwadef20Mapper();

    /**
     * One message for every read failure, so callers see the same text whatever the source was.
     */
    private static final String PARSE_ERROR_MESSAGE = "Can't parse Rwadef 2.0 definition";

    private Rwadef20Mapper() {
    }

    /**
     * The mapper is fetched from the shared provider on each call and not kept here, so reading
     * and printing always use whatever the provider returns for that media type.
     */
    private static ObjectMapper getMapper(MediaType mediaType) {
        return GenericObjectMapperProvider.GENERIC_OBJECT_MAPPER_PROVIDER.getMapper(mediaType);
    }

    @Override
    public TranslationResult<Definition> fromString(String serializedDefinition) {
        // The format is guessed from the content, since a string has no file name to go by.
        MediaType mediaType = MediaType.detectFromString(serializedDefinition);
        try {
            return new TranslationResult<>(getMapper(mediaType).readValue(serializedDefinition, Definition.class));
        } catch (JsonProcessingException e) {
            // readValue on a String can only fail with a JsonProcessingException, so no
            // IOException branch is needed here.
            throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
        }
    }

    @Override
    public TranslationResult<Definition> fromPath(Path serializedDefinitionPath) {
        // The media type is taken from the path before the file is opened.
        MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
        try {
            return new TranslationResult<>(getMapper(mediaType).readValue(serializedDefinitionPath.toFile(), Definition.class));
        } catch (JsonProcessingException e) {
            // This catch must come before the IOException one, since JsonProcessingException is an
            // IOException; that order keeps malformed content apart from a file that cannot be
            // read.
            throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
        } catch (IOException e) {
            throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
        }
    }

    @Override
    public TranslationResult<Definition> fromUrl(URL serializedDefinitionUrl) {
        // The format is detected from the content at the URL before it is read again.
        MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
        // Unlike fromStream, the stream opened here is owned by this method and closed by
        // try-with-resources, even when parsing fails.
        try (InputStream inputStream = UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl)) {
            return new TranslationResult<>(getMapper(mediaType).readValue(inputStream, Definition.class));
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
        } catch (IOException e) {
            throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
        }
    }

    /**
     * The caller gives the media type, since a stream gives nothing to detect it from. The stream
     * is left open.
     */
    public TranslationResult<Definition> fromStream(InputStream inputStream, MediaType mediaType) {
        try {
            return new TranslationResult<>(getMapper(mediaType).readValue(inputStream, Definition.class));
        } catch (JsonProcessingException e) {
            throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
        } catch (IOException e) {
            throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
        }
    }

    @Override
    public String print(Definition definition, MediaType mediaType) {
        try {
            return getMapper(mediaType).writeValueAsString(definition);
        } catch (JsonProcessingException e) {
            // A failure while writing is wrapped unchecked rather than reported as a malformed
            // definition.
            throw new RuntimeException(e);
        }
    }
}
