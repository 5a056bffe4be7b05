package com.obletix.definitions.translator.sources.raml08;

import com.obletix.definitions.raml08.Raml08ToRwadef20Converter;
import com.obletix.definitions.raml08.deserializer.SecureRaml08Mapper;
import com.obletix.definitions.raml08.validator.SecureRaml08Validator;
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
 *
 * <p>Doesn't expose to external references, unless allowed by client.
 */
public class SecureRaml08Source extends AbstractApiDefinitionSource<Raml, Definition> {

  /**
   * The factories choose the mapper and its limits; the conversion to RWADEF 2 is the same for
   * every instance.
   */
  private SecureRaml08Source(Supplier<TranslationResult<Raml>> parserSupplier) {
    super(parserSupplier, Raml08ToRwadef20Converter::convertRaml08IntoRwadef20);
  }
  /**
   * Create an instance from an existing RAML 0.8 model
   *
   * @param raml the {@link Raml} instance
   * @return the new instance
   */
  public static SecureRaml08Source from(Raml raml) {
    // The model is wrapped as it is, so no reference limits or validation apply.
    return new SecureRaml08Source(() -> new TranslationResult<>(raml));
  }
  /**
   * Create an instance from a file path.
   * Doesn't allow resolution of external references outside of file sub tree.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @return the new instance
   */
  public static SecureRaml08Source fromPath(Path definitionPath) {
    // Local addresses stay disallowed unless the caller asks otherwise.
    return fromPath(definitionPath, false);
  }

  /**
   * Create an instance from a file path.
   *
   * <p>Doesn't allow resolution of external references outside of file sub tree.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromPath(Path definitionPath, boolean allowLocalUrl) {
    // A new mapper is built each time the supplier runs, and no boundary is passed, so the mapper
    // applies its own limit.
    return new SecureRaml08Source(
        () -> SecureRaml08Mapper.createMapper(allowLocalUrl).fromPath(definitionPath));
  }

  /**
   * Create an instance from a file path.
   * Allows resolution of external references anywhere the directory traversal boundary defined.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @return the new instance
   */
  public static SecureRaml08Source fromPath(
      Path definitionPath, Path directoryTraversalBoundaryPath) {
    // Same as the three-argument form with local addresses disallowed.
    return fromPath(definitionPath, directoryTraversalBoundaryPath, false);
  }

  /**
   * Create an instance from a file path.
   *
   * <p>Allows resolution of external references anywhere the directory traversal boundary defined.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromPath(
      Path definitionPath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    // The boundary and the flag reach the mapper only when the supplier runs; nothing is read
    // here.
    return new SecureRaml08Source(
        () ->
            SecureRaml08Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl)
                .fromPath(definitionPath));
  }

  /**
   * Create an instance from a file path, validated beforehand.
   * Doesn't allow resolution of external references outside of file sub tree.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @return the new instance
   */
  public static SecureRaml08Source fromPathWithValidation(Path definitionPath) {
    // The validator must get the same arguments as the parser, or validation and parsing would
    // resolve references under different limits.
    return fromPath(definitionPath)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionPath)));
  }

  /**
   * Create an instance from a file path, validated beforehand.
   * Doesn't allow resolution of external references outside of file sub tree.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromPathWithValidation(
      Path definitionPath, boolean allowLocalUrl) {
    // Both the parser and the validator get allowLocalUrl.
    return fromPath(definitionPath, allowLocalUrl)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionPath, allowLocalUrl)));
  }

  /**
   * Create an instance from a file path, validated beforehand.
   * Allows resolution of external references anywhere the directory traversal boundary defined.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @return the new instance
   */
  public static SecureRaml08Source fromPathWithValidation(
      Path definitionPath, Path directoryTraversalBoundaryPath) {
    // Both the parser and the validator get the boundary.
    return fromPath(definitionPath, directoryTraversalBoundaryPath)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionPath, directoryTraversalBoundaryPath)));
  }

  /**
   * Create an instance from a file path, validated beforehand.
   *
   * <p>Allows resolution of external references anywhere the directory traversal boundary defined.
   *
   * @param definitionPath the path of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromPathWithValidation(
      Path definitionPath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    // All three arguments are passed to both the parser and the validator.
    return fromPath(definitionPath, directoryTraversalBoundaryPath, allowLocalUrl)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionPath, directoryTraversalBoundaryPath, allowLocalUrl)));
  }

  /**
   * Create an instance from an URL.
   * Doesn't allow resolution of local addresses.
   * Doesn't allow resolution of external references outside of URL sub tree.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @return the new instance
   */
  public static SecureRaml08Source fromUrl(URL definitionUrl) {
    // Local addresses stay disallowed by default.
    return fromUrl(definitionUrl, false);
  }

  /**
   * Create an instance from an URL.
   * Doesn't allow resolution of external references outside of URL sub tree.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromUrl(URL definitionUrl, boolean allowLocalUrl) {
    // No boundary is passed, so the mapper keeps resolution within its own default limit.
    return new SecureRaml08Source(
        () -> SecureRaml08Mapper.createMapper(allowLocalUrl).fromUrl(definitionUrl));
  }

  /**
   * Create an instance from an URL.
   * Allows resolution of external references anywhere the directory traversal boundary defined.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @return the new instance
   */
  public static SecureRaml08Source fromUrl(
      URL definitionUrl, Path directoryTraversalBoundaryPath) {
    // Same as the three-argument form with local addresses disallowed.
    return fromUrl(definitionUrl, directoryTraversalBoundaryPath, false);
  }

  /**
   * Create an instance from an URL.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromUrl(
      URL definitionUrl, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    // A path boundary applies to a URL source as well; the mapper is built only when the supplier
    // runs.
    return new SecureRaml08Source(
        () ->
            SecureRaml08Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl)
                .fromUrl(definitionUrl));
  }

  /**
   * Create an instance from an URL, validated beforehand.
   * Doesn't allow resolution of local addresses.
   * Doesn't allow resolution of external references outside of URL sub tree.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @return the new instance
   */
  public static SecureRaml08Source fromUrlWithValidation(URL definitionUrl) {
    // Validation uses the same URL as parsing, and the overloads below also pass the same boundary
    // and flag.
    return fromUrl(definitionUrl)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionUrl)));
  }

  /**
   * Create an instance from an URL, validated beforehand.
   * Doesn't allow resolution of external references outside of URL sub tree.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromUrlWithValidation(URL definitionUrl, boolean allowLocalUrl) {
    // Both the parser and the validator get allowLocalUrl.
    return fromUrl(definitionUrl, allowLocalUrl)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionUrl, allowLocalUrl)));
  }

  /**
   * Create an instance from an URL, validated beforehand.
   * Allows resolution of external references anywhere the directory traversal boundary defined.
   * Doesn't allow resolution of local addresses.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @return the new instance
   */
  public static SecureRaml08Source fromUrlWithValidation(
      URL definitionUrl, Path directoryTraversalBoundaryPath) {
    // Both the parser and the validator get the boundary.
    return fromUrl(definitionUrl, directoryTraversalBoundaryPath)
        .setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionUrl, directoryTraversalBoundaryPath)));
  }
  /**
   * Create an instance from an URL, validated beforehand.
   *
   * <p>Allows resolution of external references anywhere the directory traversal boundary defined.
   *
   * @param definitionUrl the URL of the RAML 0.8 definition file
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromUrlWithValidation(
      URL definitionUrl, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    // All three arguments are passed to both the parser and the validator.
    return fromUrl(definitionUrl, directoryTraversalBoundaryPath, allowLocalUrl).setValidator(
            () ->
                TranslationResult.<Raml>empty()
                    .combineMessages(SecureRaml08Validator.validate(definitionUrl, directoryTraversalBoundaryPath, allowLocalUrl)));
  }

  /**
   * Create an instance from a byte stream. Doesn't allow resolution of external references outside
   * of `user.dir`. Doesn't allow resolution of local addresses.
   *
   * @param definitionStream the {@link InputStream} of the RAML 0.8 definition
   * @return the new instance
   */
  public static SecureRaml08Source fromStream(InputStream definitionStream) {
    // Local addresses stay disallowed by default.
    return fromStream(definitionStream, false);
  }

  /**
   * Create an instance from a byte stream. Doesn't allow resolution of external references outside
   * of `user.dir`.
   *
   * @param definitionStream the {@link InputStream} of the RAML 0.8 definition
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromStream(InputStream definitionStream, boolean allowLocalUrl) {
    // The stream is read only when the supplier runs, so it must stay open until then.
    return new SecureRaml08Source(
        () -> SecureRaml08Mapper.createMapper(allowLocalUrl).fromStream(definitionStream, null));
  }

  /**
   * Create an instance from a byte stream. Allows resolution of external references anywhere the
   * directory traversal boundary defined. Doesn't allow resolution of local addresses.
   *
   * @param definitionStream the {@link InputStream} of the RAML 0.8 definition
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @return the new instance
   */
  public static SecureRaml08Source fromStream(
      InputStream definitionStream, Path directoryTraversalBoundaryPath) {
    // Same as the three-argument form with local addresses disallowed.
    return fromStream(definitionStream, directoryTraversalBoundaryPath, false);
  }

  /**
   * Create an instance from a byte stream. Allows resolution of external references anywhere the
   * directory traversal boundary defined.
   *
   * @param definitionStream the {@link InputStream} of the RAML 0.8 definition
   * @param directoryTraversalBoundaryPath the path where directory traversal must not go above
   * @param allowLocalUrl whether to allow resolution of local addresses
   * @return the new instance
   */
  public static SecureRaml08Source fromStream(
      InputStream definitionStream, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    // The boundary limits the references resolved from the stream, since a stream carries no
    // location of its own.
    return new SecureRaml08Source(
        () ->
            SecureRaml08Mapper.createMapper(directoryTraversalBoundaryPath, allowLocalUrl)
                .fromStream(definitionStream, null));
  }

  @Override
  public RwadefMajorVersion<Definition> getRwadefVersion() {
    // Must match the converter passed to the constructor, which produces RWADEF 2.
    return RwadefMajorVersion.RWADEF2;
  }

  @Override
  protected SecureRaml08Source setValidator(Supplier<TranslationResult<Raml>> validationSupplier) {
    // Overridden to narrow the return type, so the validating factories can return a
    // SecureRaml08Source.
    super.setValidator(validationSupplier);
    return this;
  }
}
