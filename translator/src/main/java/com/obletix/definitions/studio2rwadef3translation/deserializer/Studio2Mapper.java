/*
 * Turns a serialized studio definition from a string, file path, URL or stream into a
 * Studio2Definition wrapped in a TranslationResult, and prints a definition back to text. Each
 * reader first settles a MediaType, by detection from the input for strings, paths and URLs, or
 * from the caller for streams. It then asks the shared Studio2ObjectMapperProvider for the mapper
 * for that type and lets that mapper bind the whole document. Parse and write failures are
 * rethrown unchecked, so callers get an exception rather than a result.
 */
package com.obletix.definitions.studio2rwadef3translation.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.studio2rwadef3translation.model.Studio2Definition;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

public class Studio2Mapper implements SingleTypeDefinitionMapper<Studio2Definition> {

  /**
   * This is the single instance, since the private constructor keeps any other from being made.
   */
  public static final Studio2Mapper STUDIO2_MAPPER = new Studio2Mapper();

  private Studio2Mapper() {

  }

  @Override
  public TranslationResult<Studio2Definition> fromString(String serializedDefinition) {
    // The format is detected from the text itself, so this one method reads each format the
    // detector recognizes.
    final MediaType mediaType = MediaType.detectFromString(serializedDefinition);
    try {
      return new TranslationResult<Studio2Definition>()
        .setResult(
          Studio2ObjectMapperProvider.STUDIO2_OBJECT_MAPPER_PROVIDER
            .getMapper(mediaType)
            .readValue(serializedDefinition, Studio2Definition.class)
        );
    } catch (IOException e) {
      // The IOException is wrapped, so a parse failure returns no result at all.
      throw new RuntimeException(e);
    }
  }

  @Override
  public TranslationResult<Studio2Definition> fromPath(Path serializedDefinitionPath) {
    final MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
    try {
      return new TranslationResult<Studio2Definition>().setResult(Studio2ObjectMapperProvider.STUDIO2_OBJECT_MAPPER_PROVIDER
        .getMapper(mediaType)
        .readValue(serializedDefinitionPath.toFile(), Studio2Definition.class));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public TranslationResult<Studio2Definition> fromUrl(URL serializedDefinitionUrl) {
    final MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
    try {
      return new TranslationResult<Studio2Definition>().setResult(Studio2ObjectMapperProvider.STUDIO2_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
        .readValue(serializedDefinitionUrl, Studio2Definition.class));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The caller must name the media type, because unlike the other readers nothing here detects it.
   */
  public TranslationResult<Studio2Definition> fromStream(InputStream inputStream,
                                                         MediaType mediaType) {
    try {
      return new TranslationResult<Studio2Definition>().setResult(Studio2ObjectMapperProvider.STUDIO2_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
        .readValue(inputStream, Studio2Definition.class));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String print(Studio2Definition definition, MediaType mediaType) {
    try {
      return Studio2ObjectMapperProvider.STUDIO2_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
        .writeValueAsString(definition);
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }
}
