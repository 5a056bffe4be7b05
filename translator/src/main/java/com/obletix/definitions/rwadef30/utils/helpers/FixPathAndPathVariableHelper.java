/*
 * Rewrites resource paths into the braced path-variable form and makes each resource's
 * pathVariables match the variables in its path. fixPaths runs first; when any path changed, it
 * replaces contract.resources with a rebuilt map in the original order and renames the resource's
 * reference in its element order. synchronizePathVariables then runs on the rewritten paths. It
 * adds a StringDataType for each undeclared variable and drops, with a warning, each declared one
 * the path lacks. Missing element-order entries are recorded in a private result that is only
 * logged.
 */
package com.obletix.definitions.rwadef30.utils.helpers;

import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.interfaces.HasSection;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.PathVariableUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getJsonReferenceFromResourcePath;

public class FixPathAndPathVariableHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(FixPathAndPathVariableHelper.class);

  /**
   * FixPathAndPathVariableHelper will fix resource path to definition, such as:
   *  - {pathVariableName:\w{6}} --&gt; {pathVariableName}
   *  - :pathVariableName --&gt; {pathVariableName}
   * And add missing path variable to definition
   * @param translationResult the outgoing translation result
   */
  public static void fixPathAndPathVariable(TranslationResult<Definition> translationResult) {
    new FixPathAndPathVariableHelper(translationResult).processDefinition();
  }

  /**
   * Group 1 captures a variable name up to its first colon; for example "id:\d+" gives "id".
   */
  private static final Pattern PATH_VARIABLE_NAME_WITH_REGEX_PATTERN = Pattern.compile("^([^:]+):.*");
  /**
   * Matches a colon-prefixed segment up to the next slash; for example in "/a/:id/b" it matches
   * ":id" with group 1 "id".
   */
  private static final Pattern PATH_VARIABLE_NAME_WITH_COLON_PATTERN = Pattern.compile(":([^/]+)");

  enum FixPathAndPathVariableHelperMessage implements ConversionMessage {

    EXTRA_DECLARED_PATH_VARIABLE("INTERNAL_3_EXTRA_DECLARED_PATH_VARIABLE", "RWADEF3_EXTRA_DECLARED_PATH_VARIABLE"),

    MISSING_SECTION_ELEMENT_ORDER("INTERNAL_3_MISSING_SECTION_ELEMENT_ORDER", "RWADEF3_MISSING_SECTION_ELEMENT_ORDER");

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

  /**
   * Collects internal inconsistencies apart from translationResult, so they reach only the log at
   * the end of processDefinition and never the caller.
   */
  private final TranslationResult<Definition> technicalMessages =  TranslationResult.empty();
  private final TranslationResult<Definition> translationResult;
  private final Definition definition;

  private FixPathAndPathVariableHelper(TranslationResult<Definition> translationResult) {
    this.translationResult = translationResult;
    this.definition = translationResult.getResult();
  }

  private void processDefinition() {
    ElementPath apiPath = new ElementPath();

    // fix non-standard path patterns
    fixPaths(definition.contract);

    // Add path variable not declared in {@literal pathVariables} object but in path
    definition.contract.resources.forEach((path, resource) -> {
      // Add path variable not declared in {@literal pathVariables} object but in path
      ElementPath resourcePath = apiPath.resolve(path);
      // contract.resources has been swapped by fixPaths at this point, so path is already the
      // rewritten key.
      this.synchronizePathVariables(path, resource.pathVariables, resourcePath);
    });
    if(!technicalMessages.getMessages().isEmpty()) {
      LOGGER.error("Definition has technical messages. It has been fixed but this should not happen. Details: {}", technicalMessages.getMessages());
    }
  }

  private void fixPaths(Contract contract) {
    Map<String, Resource> newResources = new LinkedHashMap<>();
    boolean resourcesUpdated = false;
    // Every resource is copied into newResources whether or not its path changed, so the swap at
    // the end keeps all entries in their iteration order.
    for (Map.Entry<String, Resource> entry : contract.resources.entrySet()) {
      String originalPath = entry.getKey();
      String newPath = originalPath;
      Resource resource = entry.getValue();
      boolean resourceUpdated = false;

      // fix {varName:regex} to {varName}
      List<String> pathVariableNames = PathVariableUtils.getPathVariableNamesFromPath(newPath);
      for(String pathVariableName : pathVariableNames) {
        Matcher m = PATH_VARIABLE_NAME_WITH_REGEX_PATTERN.matcher(pathVariableName);
        // The pattern is anchored and its trailing .* runs to the end, so find succeeds at most
        // once and each variable is rewritten once; for example "{id:\d+}" becomes "{id}".
        while (m.find()) {
          //replace regex with pathVariableName
          newPath = newPath.replace("{" + pathVariableName + "}", "{" + m.group(1) + "}");
          // Sets both flags: the per-resource one triggers the element-order rename, and the
          // contract-wide one triggers replacing the resources map.
          resourceUpdated =  resourcesUpdated = true;
        }
      }
      // Change old path pattern :get_recipe_id to {get_recipe_id}
      Matcher m = PATH_VARIABLE_NAME_WITH_COLON_PATTERN.matcher(newPath);
      StringBuffer fixedPath = new StringBuffer();
      // Runs after the braced form has been fixed. Example: "/a/:id" becomes "/a/{id}". Each
      // match is rewritten at its own position.
      while (m.find()) {
        String pathVariableName = m.group(1);
        // quoteReplacement keeps any $ or backslash in the name literal instead of letting it be
        // read as a group reference.
        m.appendReplacement(fixedPath, Matcher.quoteReplacement("{" + pathVariableName + "}"));
        resourceUpdated =  resourcesUpdated = true;
      }
      m.appendTail(fixedPath);
      newPath = fixedPath.toString();
      newResources.put(newPath, resource);

      // fix elementOrder if needed
      if (resourceUpdated) {
        updateElementOrder(resource, originalPath, newPath);
      }
    }
    // When no path changed, the original map is kept and the element orders are left untouched.
    if (resourcesUpdated) {
      contract.resources(newResources);
    }
  }

  /**
   * For example, path "/u/{id}/{tab}" with declared variables {id, page} gains tab as a
   * StringDataType and loses page with a warning. The variables added first are in the path, so
   * the second pass never removes them.
   */
  private void synchronizePathVariables(String path, Map<String, DataType<?>> pathVariables, ElementPath resourcePath) {
    List<String> pathVariableNames = PathVariableUtils.getPathVariableNamesFromPath(path);

    // Add path variable not declared in {@literal pathVariables} object but in path
    List<String> pathVariablesNotDeclared = new ArrayList<>(pathVariableNames);
    pathVariablesNotDeclared.removeAll(pathVariables.keySet());
    for(String pathVariableNotDeclared : pathVariablesNotDeclared) {
      // Added variables get a fresh StringDataType, and no message is recorded for them.
      pathVariables.put(pathVariableNotDeclared, new StringDataType());
    }

    // Remove path variables declared in {@literal pathVariables} object but not in path
    List<String> pathVariablesExtraDeclared = new ArrayList<>(pathVariables.keySet());
    pathVariablesExtraDeclared.removeAll(pathVariableNames);
    for(String pathVariableExtraDeclared : pathVariablesExtraDeclared) {
      FixPathAndPathVariableHelperMessage.EXTRA_DECLARED_PATH_VARIABLE.addMessage(translationResult, resourcePath, warning, pathVariableExtraDeclared);
      pathVariables.remove(pathVariableExtraDeclared);
    }
  }

  /**
   * Uses the list the resource's section points to; an unknown section is cleared and the unsorted
   * list used instead. Only the first matching reference is replaced, keeping its position. If
   * none matches, a technical message is recorded and the new reference is appended at the end.
   */
  private void updateElementOrder(HasSection element, String originalPath, String newPath) {
    List<String> elementOrder = ElementOrderUtils.getSectionElementOrderAndRemoveSectionIfDoesntExist(element, definition.contract);
    boolean updated = false;
    String originalPathReference = getJsonReferenceFromResourcePath(originalPath);
    String newPathReference = getJsonReferenceFromResourcePath(newPath);
    for(int i = 0; i < elementOrder.size(); i++) {
      String elementReference = elementOrder.get(i);
      if (elementReference.equals(originalPathReference)) {
        elementOrder.set(i, newPathReference);
        updated = true;
        break;
      }
    }
    if (!updated) {
      FixPathAndPathVariableHelperMessage.MISSING_SECTION_ELEMENT_ORDER.addMessage(technicalMessages, new ElementPath(), warning, originalPathReference, ElementOrderUtils.getSectionName(element.section()));
      elementOrder.add(newPathReference);
    }
  }

}
