/*
 * Reads a serialized Rwadef 3.0 definition from a string, file path, URL or stream, and prints a
 * Definition back out. Each reader picks a Jackson mapper by media type, parses into a Definition,
 * and passes it to convertGenericDefinitionToDefinition. That method rejects a missing
 * specVersion, merges and logs type-conversion messages, upgrades the definition to the highest
 * released spec version, and then cleans and validates it. Unparseable content becomes
 * MalformedDefinitionException, and other I/O failures become RuntimeException.
 */
package com.obletix.definitions.rwadef30.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.rwadef30.migrations.Upgrader;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.utils.Rwadef30Cleaner;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rwadef30Mapper
        implements SingleTypeDefinitionMapper<Definition> {

   protected static Logger LOGGER = LoggerFactory.getLogger(Rwadef30Mapper.class);

   /**
    * The single instance, since the constructor is private; the class keeps no per-instance state,
    * so one object serves every caller.
    */
   public static final Rwadef30Mapper RWADEF30_MAPPER = new Rwadef30Mapper();

   private Rwadef30Mapper() {
   }

   private TranslationResult<Definition> convertGenericDefinitionToDefinition(Definition genericDefinition) {

      // Checked before anything else, so a definition without specVersion fails here and never
      // reaches conversion, upgrading or cleaning.
      if (genericDefinition.specVersion == null) {
         throw new MalformedDefinitionException("Invalid Rwadef 3 definition. No 'specVersion'");
      }

      TranslationResult<Definition> definitionTranslationResult = Rwadef3TypesConverter.convertDefinition(genericDefinition);

      // The returned result holds genericDefinition itself; from the converter's result only the
      // messages are merged in.
      TranslationResult<Definition> translationResult = new TranslationResult<Definition>().setResult(genericDefinition).combineMessages(definitionTranslationResult);

      if (!translationResult.getMessages().isEmpty()) {
         LOGGER.warn("Rwadef definition has parsing messages: {}", translationResult.getMessages());
      }

      // An older 3.0.x definition is brought to the newest spec version, migration after
      // migration, once its types are converted and before it is cleaned.
      Upgrader.INSTANCE.upgrade(translationResult, Definition.HIGHEST_SPEC_VERSION_RELEASED);

      // Runs last on the same translationResult, so it works on the already upgraded definition
      // and its effects land in the returned object.
      Rwadef30Cleaner.cleanAndValidate(translationResult);

      return translationResult;
   }

   @Override
   public TranslationResult<Definition> fromString(String serializedDefinition) {

      // A string has no file name or extension, so the media type is detected from its content.
      MediaType mediaType = MediaType.detectFromString(serializedDefinition);
      Definition genericDefinition;
      try {
         genericDefinition = Rwadef30ObjectMapperProvider.RWADEF30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(serializedDefinition, Definition.class);
      }
      catch (JsonProcessingException e) {
         throw new MalformedDefinitionException("Can't parse  Rwadef 3.0 definition", e);
      }
      return convertGenericDefinitionToDefinition(genericDefinition);
   }

   @Override
   public TranslationResult<Definition> fromPath(Path serializedDefinitionPath) {

      MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
      Definition genericDefinition;
      try {
         genericDefinition = Rwadef30ObjectMapperProvider.RWADEF30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(serializedDefinitionPath.toFile(), Definition.class);
      }
      catch (JsonProcessingException e) {
         // Content Jackson cannot parse becomes MalformedDefinitionException; this catch must
         // precede the IOException one, because JsonProcessingException is a subclass of
         // IOException.
         throw new MalformedDefinitionException("Can't parse  Rwadef 3.0 definition", e);
      }
      catch (IOException e) {
         // Any other I/O failure, such as an unreadable file, is wrapped in a plain
         // RuntimeException instead of being reported as a malformed definition.
         throw new RuntimeException("Can't parse  Rwadef 3.0 definition", e);
      }
      return convertGenericDefinitionToDefinition(genericDefinition);
   }

   @Override
   public TranslationResult<Definition> fromUrl(URL serializedDefinitionUrl) {
      MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
      Definition genericDefinition;
      try {
         // The body is read through UrlUtils.getSecureUrlInputStream; the media type was already
         // detected from the URL itself.
         genericDefinition =
                 Rwadef30ObjectMapperProvider.RWADEF30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl), Definition.class);
      }
      catch (JsonProcessingException e) {
         throw new MalformedDefinitionException("Can't parse  Rwadef 3.0 definition", e);
      }
      catch (IOException e) {
         throw new RuntimeException("Can't parse  Rwadef 3.0 definition", e);
      }
      return convertGenericDefinitionToDefinition(genericDefinition);
   }

   /**
    * Unlike the other readers, this one needs the caller to supply the media type, because a bare
    * stream offers nothing to detect it from.
    */
   public TranslationResult<Definition> fromStream(InputStream inputStream, MediaType mediaType) {
      Definition genericDefinition;
      try {
         genericDefinition = Rwadef30ObjectMapperProvider.RWADEF30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).readValue(inputStream, Definition.class);
      }
      catch (JsonProcessingException e) {
         throw new MalformedDefinitionException("Can't parse  Rwadef 3.0 definition", e);
      }
      catch (IOException e) {
         throw new RuntimeException("Can't parse  Rwadef 3.0 definition", e);
      }
      return convertGenericDefinitionToDefinition(genericDefinition);
   }

   @Override
   public String print(Definition definition, MediaType mediaType) {
      try {
         // Writes the definition as it stands, with no cleaning or validation, using the mapper
         // chosen for the requested media type; errors surface as an unchecked RuntimeException.
         return Rwadef30ObjectMapperProvider.RWADEF30_OBJECT_MAPPER_PROVIDER.getMapper(mediaType).writeValueAsString(definition);
      }
      catch (JsonProcessingException e) {
         throw new RuntimeException(e);
      }
   }
}
