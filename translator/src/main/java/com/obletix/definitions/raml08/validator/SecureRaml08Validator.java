package com.obletix.definitions.raml08.validator;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.StringUtils;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.raml08.deserializer.SecureRaml08Mapper;
import com.obletix.definitions.raml08.resource_loaders.SecureFileAndUrlResourceLoader;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.raml.parser.rule.ValidationResult;
import org.raml.parser.visitor.RamlValidationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates a given raml and returns a validation result summary
 */
public class SecureRaml08Validator {

  private final static Logger LOGGER = LoggerFactory.getLogger(SecureRaml08Validator.class);

  /**
   * Per-run flag, set once per validation before any message is built; a new instance is created
   * for each static validate call.
   */
  private boolean shouldPrefixMessageByFileName = false;
  private final SecureFileAndUrlResourceLoader resourceLoader;

  /**
   * Patterns are tried in insertion order and the first match wins; keep the "file:" schema
   * pattern before the general one. Example: "Include cannot be resolved file:/x/y/a.raml" becomes
   * "Include cannot be resolved: a.raml", and "Type mismatch: foo must be of type ParamType"
   * becomes "foo must be either string, integer, number, date, file or boolean".
   */
  private static final Map<Pattern, String> EXPECTED_MESSAGE_BY_INITIAL_MESSAGE =
      ImmutableMap.<Pattern, String>builder()
          .put(Pattern.compile("invalid (XML|JSON) schema \\(file:.*/([^/]*)\\)"), "Not a valid %s schema: %s")
          .put(Pattern.compile("invalid (XML|JSON) schema \\(([^\\)]*)\\)"), "Not a valid %s schema: %s")
          .put(Pattern.compile("Type mismatch: (.*) must be of type ParamType"), "%s must be either string, integer, number, date, file or boolean")
          .put(Pattern.compile("Include cannot be resolved file:.*/([^/]*)$"), "Include cannot be resolved: %s")
          .build();

  /**
   * Private: only the static validate methods use it, with the no-file-access boundary and local
   * URLs refused.
   */
  private SecureRaml08Validator() {
    this(SecureRaml08Mapper.NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH, false);
  }

  public SecureRaml08Validator(Path directoryTraversalBoundaryPath) {
    this(directoryTraversalBoundaryPath, false);
  }

  /**
   * Allowing local URLs does not open the file system; the boundary stays the no-file-access path.
   */
  public SecureRaml08Validator(boolean allowLocalUrl) {
    this(SecureRaml08Mapper.NO_FILE_ACCESS_ALLOWED_BOUNDARY_PATH, allowLocalUrl);
  }

  /**
   * Every constructor ends here; the one loader serves every include read during the validation.
   */
  private SecureRaml08Validator(Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    this.resourceLoader = new SecureFileAndUrlResourceLoader(directoryTraversalBoundaryPath, allowLocalUrl);
  }

  private TranslationResult<String> validateRaml(InputStream stream, String filePath) {
    TranslationResult<String> validatorResult = TranslationResult.of(filePath);

    // Includes are read through the loader, so the boundary and local URL rule apply to them; the
    // main document comes from the given stream.
    List<ValidationResult> validationResults = RamlValidationService.createDefault(resourceLoader)
        .validate(stream, filePath);
    // This must run before the loop: once any error comes from another file, every message with an
    // include context names its file.
    this.shouldPrefixMessageByFileName = hasErrorFromOtherFilesThanMainFile(filePath,validationResults);
    for (ValidationResult validationResult : validationResults) {
      adaptRamlValidationResultToTranslationResultMessages(validatorResult, validationResult);
    }
    return validatorResult;
  }

  private boolean hasErrorFromOtherFilesThanMainFile(String mainFilePath, List<ValidationResult> validationResults) {
    for (ValidationResult validationResult : validationResults) {
      // Results without an include context count as coming from the main file.
      if(getFilePath(validationResult).filter(filePath ->  !filePath.equals(mainFilePath)).isPresent()) {
        return true;
      }
    }
    return false;
  }

  private Optional<String> getFilePath(ValidationResult validationResult) {
    if (validationResult.getIncludeContext() == null) {
      return Optional.empty();
    }
    // Only the top entry of the include context names the file.
    return Optional.of(validationResult.getIncludeContext().peek().getIncludeName());
  }

  private String extractFileNameFromPath(String fileNameAndPath) {
    // "a/b/c.raml" gives "c.raml"; a name without '/' is returned whole because lastIndexOf gives
    // -1.
    return fileNameAndPath.substring(fileNameAndPath.lastIndexOf('/') + 1, fileNameAndPath.length());
  }

  /**
   * Adds a RAML validation result as an error message of the translation result
   * @param ouputValidatorResult translation result receiving the message
   * @param validationResult RAML08 validation object
   */
  private void adaptRamlValidationResultToTranslationResultMessages(TranslationResult<String> ouputValidatorResult, ValidationResult validationResult) {
    StringBuilder  fieldNameBuilder = new StringBuilder();

    if(this.shouldPrefixMessageByFileName) {
      getFilePath(validationResult)
          .map(this::extractFileNameFromPath)
          .ifPresent(fileName -> {
            fieldNameBuilder.append("file: " + fileName + ", ");
          });
    }

    int lineNumber = validationResult.getLine() == -1 ? 1 : validationResult.getLine() + 1;
    fieldNameBuilder.append("line: " + (lineNumber) + ", ");
    int startColumn = validationResult.getStartColumn() == -1 ? 1 : validationResult.getStartColumn() + 1;
    fieldNameBuilder.append("column: " + (startColumn));
    String fieldName = StringUtils.firstUpper(fieldNameBuilder.toString());
    String rewordedMessage = rewordValidationMessage(validationResult.getMessage());
    // The location text is wrapped in an ElementPath and reported under the
    // RAML08_VALIDATION_ERROR code shared with RamlValidator.
    ouputValidatorResult.addFieldMessage(RamlValidator.RamlValidatorMessage.VALIDATION_ERROR, new ElementPath(fieldName),
            RamlValidator.RamlValidatorMessage.VALIDATION_ERROR.getCode(),
            ValidationMessage.Type.error, rewordedMessage);
  }

  private String rewordValidationMessage(String initialMessage) {
    for (Pattern pattern : EXPECTED_MESSAGE_BY_INITIAL_MESSAGE.keySet()) {
      Matcher matcher = pattern.matcher(initialMessage);
      if (matcher.find()) {
        // Groups go to the format in order; each format string needs as many %s as its pattern has
        // groups.
        int totalNumberOfGroupsInRegex = matcher.groupCount();
        String[] groups = new String[totalNumberOfGroupsInRegex];
        for (int groupNumber = 0; groupNumber < totalNumberOfGroupsInRegex; groupNumber++) {
          groups[groupNumber] = matcher.group(groupNumber + 1);
        }
        // A format failure keeps the original message and logs a warning; no later pattern is
        // tried after a match.
        try {
          return String.format(EXPECTED_MESSAGE_BY_INITIAL_MESSAGE.get(pattern), (Object[]) groups);
        } catch (Exception e) {
          LOGGER.warn("Cannot reword message: " + initialMessage + ". Exception thrown: " + e.getMessage());
          return initialMessage;
        }
      }
    }
    return initialMessage;
  }


  /**
   * Validates a content string
   * @param inputStream stream to a string RAML raml
   * @param filePath file path of the RAML
   * @return validation output
   */
  public static TranslationResult<String> validate(InputStream inputStream, String filePath) {
    // A new instance per call so the prefix flag never carries over.
    return new SecureRaml08Validator().validateRaml(inputStream, filePath);
  }

  /**
   * Validates a local RAML raml
   * @param filePath local path of the RAML
   * @return validation output
   */
  public static TranslationResult<String> validate(Path filePath) {
    try {
      // The main file is opened directly with Files.newInputStream; the boundary governs what the
      // loader reads for includes.
      return new SecureRaml08Validator().validateRaml(Files.newInputStream(filePath), filePath.toString());
    } catch (IOException e) {
      // Only failures to open the input are thrown, as unchecked exceptions; validation errors are
      // returned in the result.
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a local RAML raml
   * @param filePath local path of the RAML
   * @return validation output
   */
  public static TranslationResult<String> validate(Path filePath, boolean allowLocalUrl) {
    try {
      return new SecureRaml08Validator(allowLocalUrl).validateRaml(Files.newInputStream(filePath), filePath.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a local RAML raml
   * @param filePath local path of the RAML
   * @param directoryTraversalBoundaryPath path on which the security is boundary, files outside this will be denied
   * @return validation output
   */
  public static TranslationResult<String> validate(Path filePath, Path directoryTraversalBoundaryPath) {
    try {
      return new SecureRaml08Validator(directoryTraversalBoundaryPath).validateRaml(Files.newInputStream(filePath), filePath.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a local RAML raml
   * @param filePath local path of the RAML
   * @param directoryTraversalBoundaryPath path on which the security is boundary, files outside this will be denied
   * @return validation output
   */
  public static TranslationResult<String> validate(Path filePath, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    try {
      return new SecureRaml08Validator(directoryTraversalBoundaryPath, allowLocalUrl).validateRaml(Files.newInputStream(filePath), filePath.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a RAML available remotely
   * @param url accessible url of the RAML
   * @return validation output
   */
  public static TranslationResult<String> validate(URL url) {
    try {
      // The top-level URL is opened by UrlUtils.getSecureUrlInputStream, which receives no
      // allowLocalUrl flag.
      return new SecureRaml08Validator().validateRaml(UrlUtils.getSecureUrlInputStream(url), url.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a RAML available remotely
   * @param url accessible url of the RAML
   * @return validation output
   */
  public static TranslationResult<String> validate(URL url, boolean allowLocalUrl) {
    try {
      // allowLocalUrl reaches only the include loader; the top-level URL is still opened by
      // getSecureUrlInputStream without the flag.
      return new SecureRaml08Validator(allowLocalUrl).validateRaml(UrlUtils.getSecureUrlInputStream(url), url.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a RAML available remotely
   * @param url accessible url of the RAML
   * @param directoryTraversalBoundaryPath path on which the security is boundary, files outside this will be denied
   * @return validation output
   */
  public static TranslationResult<String> validate(URL url, Path directoryTraversalBoundaryPath) {
    try {
      return new SecureRaml08Validator(directoryTraversalBoundaryPath).validateRaml(UrlUtils.getSecureUrlInputStream(url), url.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Validates a RAML available remotely
   * @param url accessible url of the RAML
   * @param directoryTraversalBoundaryPath path on which the security is boundary, files outside this will be denied
   * @return validation output
   */
  public static TranslationResult<String> validate(URL url, Path directoryTraversalBoundaryPath, boolean allowLocalUrl) {
    try {
      return new SecureRaml08Validator(directoryTraversalBoundaryPath, allowLocalUrl).validateRaml(UrlUtils.getSecureUrlInputStream(url), url.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
