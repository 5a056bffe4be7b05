package com.obletix.definitions.translator.sources.raml08;

import com.obletix.definitions.raml08.Raml08ToRwadef20Converter;
import com.obletix.definitions.raml08.deserializer.SecureRaml08Mapper;
import com.obletix.definitions.raml08.validator.RamlValidator;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.translator.sources.AbstractApiDefinitionSource;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.raml.model.Raml;

/**
 * {@link AbstractApiDefinitionSource} implementation to support RAML 0.8 definitions.
 */
@Deprecated public class Raml08Source extends AbstractApiDefinitionSource<Raml, Definition> {
  /**
   * Built once when the class loads and shared by every source this class creates, whatever its
   * input.
   */
  private static final SecureRaml08Mapper INSECURE_RAML08_MAPPER =
      SecureRaml08Mapper.createInsecureMapper();

  /**
   * Instances only come from the factories, which choose the parser; the conversion to RWADEF 2 is
   * the same for all of them.
   */
  private Raml08Source(Supplier<TranslationResult<Raml>> parserSupplier) {
    super(parserSupplier, Raml08ToRwadef20Converter::convertRaml08IntoRwadef20);
  }

  /**
   * Create an instance from an existing RAML 0.8 model
   *
   * @param raml the {@link Raml} instance
   * @return the new instance
   */
  public static Raml08Source from(Raml raml) {
    // The model is wrapped as it is: nothing is parsed or validated.
    return new Raml08Source(() -> new TranslationResult<Raml>(raml));
  }

  /**
   * Create an instance from a file path.
   *
   * <p>RAML 0.8 support is deprecated, and exposes to external references, with directory
   *     traversal going as high as the file system root.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @return the new instance
   */
  public static Raml08Source fromPath(Path definitionPath) {
    // Nothing is read here; the file is read when the base class calls the supplier.
    return new Raml08Source(() -> INSECURE_RAML08_MAPPER.fromPath(definitionPath));
  }

  /**
   * Create an instance from a file path, validated beforehand.
   *
   * <p>RAML 0.8 support is deprecated, and exposes to external references, with directory
   *     traversal going as high as the file system root.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @return the new instance
   */
  public static Raml08Source fromPathWithValidation(Path definitionPath) {
    // The validator gets the same path as the parser and starts from an empty result, so it holds
    // only the validator's messages.
    return fromPath(definitionPath)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                        .combineMessages(RamlValidator.validate(definitionPath)));
  }

  /**
   * Create an instance from an URL.
   *
   * <p>RAML 0.8 support is deprecated, and exposes to external references, with directory
   *     traversal going as high as the file system root.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @return the new instance
   */
  public static Raml08Source fromUrl(URL definitionUrl) {
    // As with a path, the URL is fetched only when the supplier is called.
    return new Raml08Source(() -> INSECURE_RAML08_MAPPER.fromUrl(definitionUrl));
  }

  /**
   * Create an instance from an URL, validated beforehand.
   *
   * <p>RAML 0.8 support is deprecated, and exposes to external references, with directory
   *     traversal going as high as the file system root.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @return the new instance
   */
  public static Raml08Source fromUrlWithValidation(URL definitionUrl) {
    // Parser and validator must be given the same URL, so both look at the same definition.
    return fromUrl(definitionUrl)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                        .combineMessages(RamlValidator.validate(definitionUrl)));
  }

  /**
   * Create an instance from a byte stream.
   *
   * <p>RAML 0.8 support is deprecated, and exposes to external references, with directory
   *     traversal going as high as the file system root.
   *
   * @param definitionStream the {@link InputStream} of the RAML 0.8 definition
   * @return the new instance
   */
  public static Raml08Source fromStream(InputStream definitionStream) {
    // The stream is read only when the supplier runs, so it must stay open until then.
    return new Raml08Source(() -> INSECURE_RAML08_MAPPER.fromStream(definitionStream, null));
  }

  @Override
  public RwadefMajorVersion<Definition> getRwadefVersion() {
    // Must match the converter passed to the constructor, which produces RWADEF 2.
    return RwadefMajorVersion.RWADEF2;
  }

  @Override
  protected Raml08Source setValidator(Supplier<TranslationResult<Raml>> validationSupplier) {
    // Overridden to narrow the return type, so the validating factories can return a Raml08Source.
    super.setValidator(validationSupplier);
    return this;
  }
}
