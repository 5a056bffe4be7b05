/*
 * Deprecated counterpart of SecureSwagger20Source that parses Swagger 2.0 from a path, URL, stream
 * or ready model and converts it to an RWADEF 3 Definition. It takes no mapper options and keeps
 * no mapper. Each supplier calls SecureSwagger20Mapper.createInsecureMapper when it runs, and
 * validation goes through Swagger2Validator with only the path or URL.
 */
package com.obletix.definitions.translator.sources.swagger20;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.swagger20.validator.Swagger2Validator;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30Converter;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.translator.sources.AbstractApiDefinitionSource;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * The Swagger 2.0 Definition Source
 */
@Deprecated
public class Swagger20Source extends AbstractApiDefinitionSource<Swagger, Definition> {

  /**
   * Only the parser varies between factories; the converter is fixed to the Swagger 2.0 to RWADEF
   * 3 conversion.
   */
  public Swagger20Source(Supplier<TranslationResult<Swagger>> parserSupplier) {
    super(parserSupplier, Swagger20ToRwadef30Converter::convertSwagger20IntoRwadef30);
  }

  public static Swagger20Source from(Swagger swagger) {
    // The model is already parsed, so the supplier only wraps it.
    return new Swagger20Source(() -> new TranslationResult<>(swagger));
  }

  // ****** Creating sources from path
  public static Swagger20Source fromPath(Path definitionPath) {
    // The mapper is created inside the lambda, so each supplier invocation builds a fresh one, and
    // nothing is shared with validation.
    return new Swagger20Source(() -> SecureSwagger20Mapper.createInsecureMapper().fromPath(definitionPath));
  }

  public static Swagger20Source fromPathWithValidation(Path definitionPath) {
    // Chaining works because setValidator is overridden to return Swagger20Source; the validator
    // gets the path alone.
    return fromPath(definitionPath)
        .setValidator(() -> TranslationResult.<Swagger>empty()
            .combineMessages(Swagger2Validator.validate(definitionPath)));
  }

  // ****** Creating sources from url
  public static Swagger20Source fromUrl(URL definitionUrl) {
    // Like fromPath, a new mapper is made on every supplier call.
    return new Swagger20Source(
        () -> SecureSwagger20Mapper.createInsecureMapper().fromUrl(definitionUrl));
  }

  public static Swagger20Source fromUrlWithValidation(URL definitionUrl) {
    // The validator gets the URL alone, not the mapper used for parsing.
    return fromUrl(definitionUrl)
        .setValidator(() -> TranslationResult.<Swagger>empty()
            .combineMessages(Swagger2Validator.validate(definitionUrl)));
  }

  // ****** Creating sources from stream
  public static Swagger20Source fromStream(InputStream definitionStream, MediaType mediaType) {
    // The stream is passed to a new mapper only when the supplier runs; there is no stream
    // validation variant.
    return new Swagger20Source(
        () -> SecureSwagger20Mapper.createInsecureMapper().fromStream(
                    definitionStream,
                    mediaType
        )
    );
  }

  @Override
  public RwadefMajorVersion<Definition> getRwadefVersion() {
    return RwadefMajorVersion.RWADEF3;
  }

  @Override
  protected Swagger20Source setValidator(Supplier<TranslationResult<Swagger>> validationSupplier) {
    // Narrows the return type so the WithValidation factories return Swagger20Source.
    super.setValidator(validationSupplier);
    return this;
  }
}
