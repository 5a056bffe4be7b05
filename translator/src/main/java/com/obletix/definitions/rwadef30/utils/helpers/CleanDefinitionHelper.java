/*
 * Normalises a translated Definition in place and records warnings in the TranslationResult for
 * the removals and replacements it makes. processDefinition walks every resource: its path
 * variables, then each operation's headers, query parameters and request bodies, and the bodies of
 * each response. Afterwards it cleans every named type in contract.types and clears its required
 * flag. Type cleaning recurses through array items and object properties, so nested types get the
 * same treatment. Each warning carries an ElementPath built by resolving names onto a root path,
 * which places it at the element that changed.
 */
package com.obletix.definitions.rwadef30.utils.helpers;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isReferenceType;
import static com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper.CleanDefinitionHelperMessage.ALREADY_USED_BODIES_MEDIA_TYPE;
import static com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper.CleanDefinitionHelperMessage.DUPLICATED_BODY_MEDIA_TYPE;
import static com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper.CleanDefinitionHelperMessage.NULL_EXAMPLE;
import static com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper.CleanDefinitionHelperMessage.UNKNOWN_TYPE_REFERENCE;
import static com.obletix.definitions.rwadef30.utils.helpers.CleanDefinitionHelper.CleanDefinitionHelperMessage.UNSUPPORTED_REQUEST_BODY;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;

public class CleanDefinitionHelper {

  protected static Logger LOGGER = LoggerFactory.getLogger(CleanDefinitionHelper.class);

  /**
   * CleanDefinitionHelper helps cleaning a Definition. The task consists of:
   * <ul>
   *   <li>Set a default name when the definition has none</li>
   *   <li>Remove request bodies of methods that don't support them</li>
   *   <li>Remove bodies and media types that are used more than once</li>
   *   <li>Replace unknown type references by the default type</li>
   *   <li>Remove null examples</li>
   * </ul>
   */
  public static void clean(TranslationResult<Definition> translationResult) {
    new CleanDefinitionHelper(translationResult).processDefinition();
  }

  /**
   * Warning kinds emitted by the cleaner; each constant pairs an internal code with an i18n key,
   * both returned through the ConversionMessage getters.
   */
  enum CleanDefinitionHelperMessage implements ConversionMessage {

    UNSUPPORTED_REQUEST_BODY("INTERNAL_3_UNSUPPORTED_REQUEST_BODY", "RWADEF3_UNSUPPORTED_REQUEST_BODY"),

    ALREADY_USED_BODIES_MEDIA_TYPE("INTERNAL_3_ALREADY_USED_BODIES_MEDIA_TYPE", "RWADEF3_ALREADY_USED_BODIES_MEDIA_TYPE"),

    DUPLICATED_BODY_MEDIA_TYPE("INTERNAL_3_DUPLICATED_BODY_MEDIA_TYPE", "RWADEF3_DUPLICATED_BODY_MEDIA_TYPE"),

    UNKNOWN_TYPE_REFERENCE("INTERNAL_3_UNKNOWN_TYPE_REFERENCE", "RWADEF3_UNKNOWN_TYPE_REFERENCE"),

    NULL_EXAMPLE("INTERNAL_3_NULL_EXAMPLE", "RWADEF3_NULL_EXAMPLE");

    private final String code;

    private final String i18nKey;

    CleanDefinitionHelperMessage(String code, String i18nKey) {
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

  private final TranslationResult<Definition> translationResult;
  private final Definition definition;

  /**
   * Reads the result once, so all later edits mutate that Definition and every message goes to the
   * same TranslationResult.
   */
  public CleanDefinitionHelper(TranslationResult<Definition> translationResult) {
    this.translationResult = translationResult;
    this.definition = translationResult.getResult();
  }

  public void processDefinition() {
    ElementPath apiPath = new ElementPath();

    // Only a null name is defaulted, and no warning is recorded for it.
    if (definition.info.name == null) {
      definition.info.name = "Untitled";
    }

    definition.contract.resources.forEach((path, resource) -> {
      ElementPath resourcePath = apiPath.resolve(path);
      this.cleanTypes(resource.pathVariables, resourcePath.resolve("pathVariables"));

      // Operations
      resource.operations.forEach((method, operation) -> {
        ElementPath operationPath = resourcePath.resolve(method.name());
        this.cleanTypes(operation.headers, operationPath.resolve("headers"));
        this.cleanTypes(operation.queryParameters, operationPath.resolve("queryParameters"));
        // Remove unsupported requestBodies
        this.removeUnsupportedRequestBodies(method, operation, operationPath);
        // Clean requestBodies
        this.cleanBodies(operation.bodies, operationPath);
        // Responses
        ElementPath responsesPath = operationPath.resolve("responses");
        operation.responses.forEach((code, response) -> {
          // Bodies are deduplicated per response code; media types are not compared across
          // different responses or with the request bodies.
          this.cleanBodies(response.bodies, responsesPath.resolve(code.toString()));
        });
      });
    });
    definition.contract.types.forEach((name, type) -> {
        this.cleanType(type, apiPath.resolve(name));
        // Named top-level types lose their required flag after cleaning, as bodies and array items
        // do; object properties keep theirs.
        type.required(null);
      }
    );
  }

  /**
   * Methods treated as unable to carry a request body; any other Method keeps its bodies.
   */
  private final List<Method> METHOD_WITHOUT_REQUEST_BODIES = Arrays.asList(Method.get, Method.delete, Method.head, Method.options);

  private void removeUnsupportedRequestBodies(
    Method method,
    Operation operation,
    ElementPath operationPath
  ) {
    // Warns only when there was something to drop, so null or empty bodies on these methods pass
    // silently.
    if (METHOD_WITHOUT_REQUEST_BODIES.contains(method) && !isNullOrEmpty(operation.bodies)) {
      operation.bodies(null);
      UNSUPPORTED_REQUEST_BODY.addMessage(translationResult, operationPath, warning, method);
    }
  }

  /**
   * Keeps the first body that claims each media type. A body without media types claims one shared
   * default slot, so only the first such body survives. For example, bodies [json], [xml, json],
   * [], [] keep index 0 and index 2, and indexes 1 and 3 are removed with warnings.
   */
  private void cleanBodies(
    List<DataType<?>> bodies,
    ElementPath bodiesPath
  ) {
    Set<String> mediaTypesUsedAccrossBodies = new HashSet<>();
    boolean defaultMediaTypeUsed = false;
    int i = 0;
    // i counts positions in the input list even after removals, so warning paths name each body's
    // original index.
    for (Iterator<DataType<?>> bodiesIterator = bodies.iterator(); bodiesIterator.hasNext(); i++) {
      DataType<?> body = bodiesIterator.next();
      ElementPath bodyPath = bodiesPath.resolve("bodies[" + i + "]");
      this.cleanType(body, bodyPath);

      body.required(null);

      boolean hasMediaTypeAlreadyUsedAccrossBodies;
      if (isNullOrEmpty(body.mediaTypes)) {
        hasMediaTypeAlreadyUsedAccrossBodies = defaultMediaTypeUsed;
        defaultMediaTypeUsed = true;
      } else {
        hasMediaTypeAlreadyUsedAccrossBodies = body.mediaTypes
          .stream()
          .anyMatch(mediaTypesUsedAccrossBodies::contains);
        // The types are added before the removal decision, so the media types of a body about to
        // be dropped still block later bodies; in the example above a later [xml] would also be
        // removed.
        mediaTypesUsedAccrossBodies.addAll(body.mediaTypes);
      }

      if (hasMediaTypeAlreadyUsedAccrossBodies) {
        ALREADY_USED_BODIES_MEDIA_TYPE.addMessage(translationResult, bodyPath, warning);
        bodiesIterator.remove();
      } else if(!isNullOrEmpty(body.mediaTypes)) {
        Set<String> mediaTypesUsed = new HashSet<>();
        // Removes repeats within one body through its iterator, so the list must support removal;
        // for example [json, xml, json] becomes [json, xml] with one warning naming json.
        for(Iterator<String> mediaTypesIterator = body.mediaTypes.iterator(); mediaTypesIterator.hasNext();) {
          String mediaType = mediaTypesIterator.next();
          if(mediaTypesUsed.contains(mediaType)) {
            DUPLICATED_BODY_MEDIA_TYPE.addMessage(translationResult, bodyPath, warning, mediaType);
            mediaTypesIterator.remove();
          } else {
            mediaTypesUsed.add(mediaType);
          }
        }
      }
    }
  }

  private void cleanTypes(Map<String, DataType<?>> types, ElementPath typePath) {
    types.forEach((name, type) -> this.cleanType(type, typePath.resolve(name)));
  }

  /**
   * Cleans depth-first: array items and object properties are handled before the type's own
   * reference and examples, each under its parent path resolved with "items" or the property name.
   */
  private void cleanType(DataType<?> type, ElementPath typePath) {
    if (type instanceof ArrayDataType) {
      DataType<?> items = ((ArrayDataType) type).items;
      if (items != null) {
        items.required(null);
        this.cleanType(items, typePath.resolve("items"));
      }
    }
    if (type instanceof ObjectDataType) {
      ObjectDataType objectDataType = ((ObjectDataType) type);
      Map<String, DataType<?>> properties = objectDataType.properties;
      if (properties != null) {
        properties.forEach((name, ptype) -> cleanType(ptype, typePath.resolve(name)));
      }
    }
    // A reference to a name absent from contract.types is replaced by the type's defaultType, and
    // the warning names both the missing name and the fallback.
    if(isReferenceType(type.type)) {
      String referenceTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(type.type);
      if(!definition.contract.types.containsKey(referenceTypeName)) {
        type.type(type.defaultType);
        UNKNOWN_TYPE_REFERENCE.addMessage(translationResult, typePath, warning, referenceTypeName, type.defaultType);
      }
    }
    // type.examples must be non-null here. Null entries and examples with a null value are
    // filtered out, and the list is replaced, with a single warning, only when something was
    // removed.
    List<Example> cleanedExamples =
      type.examples
        .stream()
        .filter(Objects::nonNull)
        .filter(example -> example.value != null)
        .collect(Collectors.toList());
    if(type.examples.size() != cleanedExamples.size()) {
      NULL_EXAMPLE.addMessage(translationResult, typePath, warning);
      type.examples = cleanedExamples;
    }
  }
}
