/*
 * Normalizes resource paths and keeps each resource's declared path variables in step with the
 * variables named in its path. fixPathAndPathVariable first rewrites every resource path to plain
 * brace form, then, in a second loop, compares the names in braces with the declared variables.
 * Missing declarations are added as string types, and declarations with no matching name in the
 * path are removed with a warning on the translation result. The second loop depends on the first
 * having finished, since it reads names only from the normalized braces.
 */
package com.obletix.definitions.rwadef4.utils.helper;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.CollectionDiff;
import com.obletix.definitions.utils.utilitary.PathVariableUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixPathAndPathVariableHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(FixPathAndPathVariableHelper.class);

  public static void fixPathAndPathVariable(TranslationResult<Definition> translationResult) {
    new FixPathAndPathVariableHelper(translationResult).processDefinition();
  }

  /**
   * Message codes and i18n keys that addMessage uses to report problems found here.
   */
  enum FixPathAndPathVariableHelperMessage implements ConversionMessage {
    EXTRA_DECLARED_PATH_VARIABLE("INTERNAL_4_EXTRA_DECLARED_PATH_VARIABLE", "RWADEF4_EXTRA_DECLARED_PATH_VARIABLE"),
    MISSING_SECTION_ELEMENT_ORDER("INTERNAL_4_MISSING_SECTION_ELEMENT_ORDER", "RWADEF4_MISSING_SECTION_ELEMENT_ORDER");

    private final String code;
    private final String i18nKey;

    FixPathAndPathVariableHelperMessage(String code, String i18nKey) {
      this.code = code;
      this.i18nKey = i18nKey;
    }

    @Override
    public String getI18nKey() {
      return i18nKey;
    }

    @Override
    public String getCode() {
      return code;
    }
  }

  private final TranslationResult<Definition> technicalMessages = TranslationResult.empty();
  private final TranslationResult<Definition> translationResult;
  private final Definition definition;

  private FixPathAndPathVariableHelper(TranslationResult<Definition> translationResult) {
    this.translationResult = translationResult;
    definition = translationResult.getResult();
  }

  /**
   * The path used for each warning is built from resource.path after fixPath has run, so warnings
   * point at the normalized path.
   */
  private void processDefinition() {
    ElementPath apiPath = new ElementPath();
    // All paths are fixed before any synchronization; otherwise a regex-qualified name such as
    // "id:[0-9]+" would be compared with a declared "id" and produce a spurious add and remove.
    definition.contract.resources.forEach((id, resource) -> fixPath(resource));

    definition.contract.resources.forEach((id, resource) -> synchronizePathVariables(resource, apiPath.resolve(resource.path)));

    if (!technicalMessages.getMessages().isEmpty()) {
      LOGGER.error("Definition has technical messages. It has been fixed but this should not happen. Details: {}", technicalMessages.getMessages());
    }
  }

  /**
   * Matches a brace content of the form name:regex and captures the part before the first colon.
   */
  private static final Pattern PATH_VARIABLE_NAME_WITH_REGEX_PATTERN = Pattern.compile("^([^:]+):.*");
  /**
   * Matches colon-style variables such as ":id", capturing up to the next slash.
   */
  private static final Pattern PATH_VARIABLE_NAME_WITH_COLON_PATTERN = Pattern.compile(":([^/]+)");

  /**
   * Example: "/users/{id:[0-9]+}/:tab" first becomes "/users/{id}/:tab", then "/users/{id}/{tab}".
   */
  static void fixPath(Resource resource) {
    List<String> pathVariableNames = PathVariableUtils.getPathVariableNamesFromPath(resource.path);
    for (String pathVariableName : pathVariableNames) {
      Matcher m = PATH_VARIABLE_NAME_WITH_REGEX_PATTERN.matcher(pathVariableName);
      // The pattern is anchored at the start, so it matches at most once per name and this loop
      // runs at most once.
      while (m.find()) {
        // Every occurrence of the full braced text is replaced, so a name repeated in the path is
        // shortened everywhere.
        resource.path = resource.path.replace("{" + pathVariableName + "}", "{" + m.group(1) + "}");
      }
    }
    Matcher m = PATH_VARIABLE_NAME_WITH_COLON_PATTERN.matcher(resource.path);
    StringBuffer fixedPath = new StringBuffer();
    while (m.find()) {
      String pathVariableName = m.group(1);
      // "/users/:id" becomes "/users/{id}". Each match is rewritten at its own position in the
      // original string.
      m.appendReplacement(fixedPath, Matcher.quoteReplacement("{" + pathVariableName + "}"));
    }
    // Copies the text after the last colon-style match, or the whole path when there was none.
    m.appendTail(fixedPath);
    resource.path = fixedPath.toString();
  }


  /**
   * Sets are compared, so a name written twice in the path or declared twice counts once.
   */
  private void synchronizePathVariables(Resource resource, ElementPath resourcePath) {
    Set<String> pathVariablesFromPath = new HashSet<>(PathVariableUtils.getPathVariableNamesFromPath(resource.path));
    Set<String> declaredPathVariables = resource.pathVariables.entrySet().stream()
        .map(entry -> entry.getValue().getNameOrReferenceTargetName())
        .collect(Collectors.toSet());

    // onlyInLeft holds names used in the path but not declared; onlyInRight holds names declared
    // but absent from the path.
    CollectionDiff<String> diff = CollectionDiff.diff(pathVariablesFromPath, declaredPathVariables);

    // Each undeclared name gets a new StringDataType carrying that name.
    diff.onlyInLeft.forEach(undeclaredPathVariableName ->
        resource.pathVariables.attachChild(new StringDataType().name(undeclaredPathVariableName)));

    // Built after the additions above, keyed by name; two declared variables with the same name
    // make toMap throw IllegalStateException.
    Map<String, UUID> declaredPathVariableIdsByName = resource.pathVariables.entrySet().stream()
        .map(entry -> new AbstractMap.SimpleEntry<>(entry.getValue().getNameOrReferenceTargetName(), entry.getKey()))
        .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));

    // Each extra declaration is reported as a warning at the resource path and then removed by its
    // UUID.
    diff.onlyInRight.forEach(extraDeclaredPathVariableName -> {
      FixPathAndPathVariableHelperMessage.EXTRA_DECLARED_PATH_VARIABLE.addMessage(translationResult, resourcePath, ValidationMessage.Type.warning, extraDeclaredPathVariableName);
      UUID idOfPathVariableToGetRidOf = declaredPathVariableIdsByName.get(extraDeclaredPathVariableName);
      resource.pathVariables.remove(idOfPathVariableToGetRidOf);
    });

  }

}
