/*
 * Builds translation sources that parse a Swagger 2.0 definition from a path, URL, stream or ready
 * model and convert it to an RWADEF 3 Definition through Swagger20ToRwadef30Converter. Each file,
 * URL and stream factory creates one SecureSwagger20Mapper, configured by an optional directory
 * traversal boundary path and allowLocalUrl flag. It wraps that mapper's parse call in a supplier
 * handed to AbstractApiDefinitionSource, so parsing happens only when the supplier is invoked. The
 * mapper is also kept in a field, and the WithValidation factories attach a validator supplier
 * that passes it to SecureSwagger2Validator, so parsing and validation share one configuration.
 */
package com.obletix.definitions.translator.sources.swagger20;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.swagger20.validator.SecureSwagger2Validator;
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

public class SecureSwagger20Source extends AbstractApiDefinitionSource<Swagger, Definition> {

  /**
   * Mapper the parse supplier closes over; the validator suppliers read it back from here. It is
   * null for sources built by from(Swagger), which has no validation variant.
   */
  private final SecureSwagger20Mapper swagger20Mapper;

  public SecureSwagger20Source(Supplier<TranslationResult<Swagger>> parserSupplier,
      SecureSwagger20Mapper swagger20Mapper) {
    // The converter is fixed, so every instance turns a parsed Swagger into an RWADEF 3
    // Definition; only the parser supplier and the mapper differ between factories.
    super(parserSupplier, Swagger20ToRwadef30Converter::convertSwagger20IntoRwadef30);
    this.swagger20Mapper = swagger20Mapper;
  }

  public static SecureSwagger20Source from(Swagger swagger) {
    // The model is already in memory, so the supplier just wraps it in a TranslationResult and no
    // mapper is needed; passing null leaves swagger20Mapper unset.
    return new SecureSwagger20Source(() -> new TranslationResult<>(swagger), null);
  }

  // ****** Creating sources from path
  public static SecureSwagger20Source fromPath(Path definitionPath) {
    // The mapper is created once, outside the lambda, so each call of the supplier reuses the same
    // instance, and the path reaches mapper.fromPath only when the supplier runs.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper();
    return new SecureSwagger20Source(() -> mapper.fromPath(definitionPath), mapper);
  }

  public static SecureSwagger20Source fromPath(Path definitionPath, boolean allowLocalUrl) {
    // Same as the one-argument form, except allowLocalUrl goes into the mapper's configuration.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(allowLocalUrl);
    return new SecureSwagger20Source(() -> mapper.fromPath(definitionPath), mapper);
  }

  public static SecureSwagger20Source fromPath(Path definitionPath,
                                               Path directoryTraversalBoundaryPath) {
    // The boundary path configures the mapper, while the definition path is handed over only when
    // the supplier runs.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath);
    return new SecureSwagger20Source(() -> mapper.fromPath(definitionPath), mapper);
  }

  public static SecureSwagger20Source fromPath(Path definitionPath,
                                               Path directoryTraversalBoundaryPath,
                                               boolean allowLocalUrl) {
    // Both options go into one mapper; the three-argument fromPathWithValidation builds on this
    // factory.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath, allowLocalUrl);
    return new SecureSwagger20Source(() -> mapper.fromPath(definitionPath), mapper);
  }

  public static SecureSwagger20Source fromPathWithValidation(Path definitionPath) {
    // Building the source first gives the validator lambda a reference to the same mapper the
    // parser will use.
    SecureSwagger20Source secureSwagger20Source = fromPath(definitionPath);
    // The validator result starts as an empty TranslationResult<Swagger> and takes on the messages
    // SecureSwagger2Validator returns for the same path, which fits the supplier type setValidator
    // expects. Because the override returns this, the chained call yields the typed source.
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionPath, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromPathWithValidation(Path definitionPath,
                                                             boolean allowLocalUrl) {
    // Same pattern as the one-argument form; allowLocalUrl reaches the validator through the
    // shared mapper.
    SecureSwagger20Source secureSwagger20Source = fromPath(definitionPath, allowLocalUrl);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionPath, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromPathWithValidation(Path definitionPath,
                                                             Path directoryTraversalBoundaryPath) {
    // Same pattern; the boundary path reaches the validator only through the shared mapper, not as
    // an argument.
    SecureSwagger20Source secureSwagger20Source = fromPath(definitionPath, directoryTraversalBoundaryPath);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionPath, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromPathWithValidation(Path definitionPath,
                                                             Path directoryTraversalBoundaryPath,
                                                             boolean allowLocalUrl) {
    // Same pattern, with both options carried by the shared mapper.
    SecureSwagger20Source secureSwagger20Source =
        fromPath(definitionPath, directoryTraversalBoundaryPath, allowLocalUrl);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionPath, secureSwagger20Source.swagger20Mapper)));
  }

  // ****** Creating sources from url
  public static SecureSwagger20Source fromUrl(URL definitionUrl) {
    // Mirrors fromPath: one mapper per source, and the URL is passed to mapper.fromUrl only when
    // the supplier runs.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper();
    return new SecureSwagger20Source(() -> mapper.fromUrl(definitionUrl), mapper);
  }

  public static SecureSwagger20Source fromUrl(URL definitionUrl, boolean allowLocalUrl) {
    // Same as the one-argument form, except allowLocalUrl goes into the mapper.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(allowLocalUrl);
    return new SecureSwagger20Source(() -> mapper.fromUrl(definitionUrl), mapper);
  }

  public static SecureSwagger20Source fromUrl(URL definitionUrl,
                                              Path directoryTraversalBoundaryPath) {
    // The boundary path configures the mapper even though the definition itself comes from a URL.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath);
    return new SecureSwagger20Source(() -> mapper.fromUrl(definitionUrl), mapper);
  }

  public static SecureSwagger20Source fromUrl(URL definitionUrl,
                                              Path directoryTraversalBoundaryPath,
                                              boolean allowLocalUrl) {
    // Both options go into one mapper, which the three-argument fromUrlWithValidation reuses.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath, allowLocalUrl);
    return new SecureSwagger20Source(() -> mapper.fromUrl(definitionUrl), mapper);
  }

  public static SecureSwagger20Source fromUrlWithValidation(URL definitionUrl) {
    // Validates the URL with the mapper that parses it, so both steps see the same boundary path
    // and local URL setting.
    SecureSwagger20Source secureSwagger20Source = fromUrl(definitionUrl);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionUrl, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromUrlWithValidation(URL definitionUrl,
                                                            boolean allowLocalUrl) {
    // Same pattern as the one-argument form, with allowLocalUrl carried by the shared mapper.
    SecureSwagger20Source secureSwagger20Source = fromUrl(definitionUrl, allowLocalUrl);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionUrl, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromUrlWithValidation(URL definitionUrl,
                                                            Path directoryTraversalBoundaryPath) {
    // Same pattern, with the boundary path carried by the shared mapper.
    SecureSwagger20Source secureSwagger20Source = fromUrl(definitionUrl, directoryTraversalBoundaryPath);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionUrl, secureSwagger20Source.swagger20Mapper)));
  }

  public static SecureSwagger20Source fromUrlWithValidation(URL definitionUrl,
                                                            Path directoryTraversalBoundaryPath,
                                                            boolean allowLocalUrl) {
    // Same pattern, with both options carried by the shared mapper.
    SecureSwagger20Source secureSwagger20Source =
        fromUrl(definitionUrl, directoryTraversalBoundaryPath, allowLocalUrl);
    return secureSwagger20Source.setValidator(() -> TranslationResult.<Swagger>empty()
        .combineMessages(SecureSwagger2Validator.validate(definitionUrl, secureSwagger20Source.swagger20Mapper)));
  }

  // ****** Creating sources from stream
  public static SecureSwagger20Source fromStream(InputStream definitionStream,
                                                 MediaType mediaType) {
    // The stream and media type are captured by the lambda and handed to mapper.fromStream only
    // when the supplier runs; no stream factory has a validation variant.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper();
    return new SecureSwagger20Source(() -> mapper.fromStream(definitionStream, mediaType), mapper);
  }

  public static SecureSwagger20Source fromStream(InputStream definitionStream,
                                                 MediaType mediaType,
                                                 boolean allowLocalUrl) {
    // Same as the two-argument form, except allowLocalUrl goes into the mapper.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(allowLocalUrl);
    return new SecureSwagger20Source(
        () -> mapper.fromStream(definitionStream, mediaType), mapper);
  }

  public static SecureSwagger20Source fromStream(InputStream definitionStream,
                                                 MediaType mediaType,
                                                 Path directoryTraversalBoundaryPath) {
    // The boundary path configures the mapper used to read the stream.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath);
    return new SecureSwagger20Source(
        () -> mapper.fromStream(definitionStream, mediaType), mapper);
  }

  public static SecureSwagger20Source fromStream(InputStream definitionStream,
                                                 MediaType mediaType,
                                                 Path directoryTraversalBoundaryPath,
                                                 boolean allowLocalUrl) {
    // Both options go into one mapper for the stream.
    SecureSwagger20Mapper mapper = SecureSwagger20Mapper.createMapper(
        directoryTraversalBoundaryPath, allowLocalUrl);
    return new SecureSwagger20Source(
        () -> mapper.fromStream(definitionStream, mediaType), mapper);
  }

  @Override
  public RwadefMajorVersion<Definition> getRwadefVersion() {
    // Matches the fixed converter, so every instance reports RWADEF 3 as its target.
    return RwadefMajorVersion.RWADEF3;
  }

  @Override
  protected SecureSwagger20Source setValidator(Supplier<TranslationResult<Swagger>> validationSupplier) {
    // Delegates to the base method and narrows the return type, so the factories can return the
    // configured instance as a SecureSwagger20Source.
    super.setValidator(validationSupplier);
    return this;
  }
}
