package com.obletix.definitions.raml08;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.collect.Maps.uniqueIndex;
import static com.obletix.definitions.raml08.Raml08ToRwadef20ConversionMessage.PATH_WITH_DUPLICATES;
import static com.obletix.definitions.rwadef30.model.utils.MediaType.APPLICATION_JSON;
import static com.obletix.definitions.rwadef.utils.conversion.ConversionUtils.ANONYMOUS_REPRESENTATION_NAME;
import static com.obletix.definitions.rwadef.utils.conversion.ConversionUtils.fillPropertyFromSchema;
import static com.obletix.definitions.rwadef.utils.conversion.ConversionUtils.generateUniqueName;
import static com.obletix.definitions.utils.jsonschema.schema.SimpleType.isObjectOrAny;

import com.google.common.collect.Iterables;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Endpoint;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.Resource;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef.model.SecurityScheme.SchemeType;
import com.obletix.definitions.rwadef.model.utils.ChallengeScheme;
import com.obletix.definitions.rwadef30.model.utils.MediaType;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.rwadef.utils.conversion.ConversionUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonschema.schema.Items;
import com.obletix.definitions.utils.jsonschema.schema.Properties;
import com.obletix.definitions.utils.jsonschema.schema.Schema;
import com.obletix.definitions.utils.jsonschema.schema.SimpleType;
import com.obletix.definitions.utils.jsonschema.v3Tov4.JsonSchemaUtils;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.MimeType;
import org.raml.model.Protocol;
import org.raml.model.Raml;
import org.raml.model.Response;
import org.raml.model.SecurityReference;
import org.raml.model.SecuritySchemeDescriptor;
import org.raml.model.SecuritySettings;
import org.raml.model.parameter.FormParameter;
import org.raml.model.parameter.Header;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RAML 0.8 to RWADef 2.0 model converter.
 */
public class Raml08ToRwadef20Converter {

  private static final Logger LOGGER = LoggerFactory.getLogger(Raml08ToRwadef20Converter.class);

  /**
   * This collects messages from every step and receives the definition at the end, so each
   * converter instance serves exactly one conversion.
   */
  private final TranslationResult<Definition> readerTranslationResult = new TranslationResult<>();

  /**
   * Converts a RAML definition to RWADef object.
   *
   * @param raml A RAML model.
   * @return RWADef 2.0 definition contained in a {@link TranslationResult} object that also holds
   * the conversion messages.
   */
  public static TranslationResult<Definition> convertRaml08IntoRwadef20(Raml raml) {
    Raml08ToRwadef20Converter converter = new Raml08ToRwadef20Converter();
    return converter.translateRaml(raml);
  }

  /* Maps the name of a list representation to the name of its item type */
  private final Map<String, String> listRepresentationTypeNameToItemTypeName = new HashMap<>();

  private Raml08ToRwadef20Converter() {
    // use the static conversion method
  }

  private TranslationResult<Definition> translateRaml(Raml raml) {
    // Start creating the entities
    Definition definition = new Definition();
    Contract contract = definition.getContract();

    ElementPath elementPath = new ElementPath("raml");

    // -- General Information
    fillEndpoints(raml, definition);
    fillSecurityRequirements(raml, contract, elementPath);
    fillGeneralInformation(raml, definition);

    // -- Path variables, present in Raml 0.8 in the model class as global parameters.
    Map<String, PathVariable> basePathVariables = new LinkedHashMap<>();
    fillBasePathVariables(raml, definition, basePathVariables);

    // -- Resources
    fillRepresentations(raml, contract);
    // Duplicates must be removed before fillResources runs. Otherwise the same resource pattern
    // would be converted and added to the contract twice.
    checkAndDeleteResourcesDuplicates(raml);
    fillResources(raml, contract, basePathVariables, elementPath.resolve("paths"));

    // -- Set the result
    readerTranslationResult.setResult(definition);
    return readerTranslationResult;
  }

  private void fillSecurityRequirements(Contract contract, Action action, Operation operation,
      Resource resource, ElementPath elementPath) {
    // 1. Get the list of security references
    List<SecurityReference> securityReferences = action.getSecuredBy();

    // 2. Get the map of security requirements in the contract
    Map<String, SecurityRequirement> securityRequirements = createSecurityRequirements(contract,
        securityReferences, elementPath);

    // 3. Add the security requirements to the operation
    operation.setSecurityRequirements(securityRequirements);
  }

  private void fillSecurityRequirements(Contract contract, org.raml.model.Resource ramlResource,
      Resource resource, ElementPath elementPath) {
    // 1. Get the list of security references
    List<SecurityReference> securityReferences = ramlResource.getSecuredBy();

    // 2. Get the map of security requirements in the contract
    Map<String, SecurityRequirement> securityRequirements = createSecurityRequirements(contract,
        securityReferences, elementPath);

    // 3. Get security requirements inherited from parent resources
    Map<String, SecurityRequirement> parentRequirements = resource.getSecurityRequirements();
    boolean areParentRequirementsEmpty = (parentRequirements == null) || parentRequirements
        .isEmpty();
    // When the resource declares no securedBy of its own, it keeps the requirements inherited from
    // its parent, which were set just before this call. Otherwise its own requirements replace the
    // inherited ones completely rather than merging with them.
    if (securityRequirements.isEmpty() && !areParentRequirementsEmpty) {
      return;
    }

    // 4. Add the security requirements to the resource
    resource.setSecurityRequirements(securityRequirements);
  }

  private void fillSecurityRequirements(Raml raml, Contract contract, ElementPath elementPath) {
    // 1. Get the list of security references
    List<SecurityReference> securityReferences = raml.getSecuredBy();

    // 2. Get the map of security requirements in the contract
    Map<String, SecurityRequirement> securityRequirements = createSecurityRequirements(contract,
        securityReferences, elementPath);

    // 3. Set the security requirements in the contract
    contract.setSecurityRequirements(securityRequirements);
  }

  private Map<String, SecurityRequirement> createSecurityRequirements(Contract contract,
      List<SecurityReference> securityReferences, ElementPath elementPath) {
    // 2. Convert security references to security requirements
    Map<String, SecurityRequirement> securityRequirements = new LinkedHashMap<>();
    for (int i = 0; i < securityReferences.size(); i++) {
      SecurityReference securityReference = securityReferences.get(i);

      // 2.1. Get the security scheme name and check if it exists within the model
      String securitySchemeName = securityReference.getName();

      // The literal name "null" is how an anonymous, unsecured option appears in securedBy. It
      // maps to the key "_NONE" with a null value instead of to a scheme.
      if ("null".equals(securitySchemeName)) {
        // 2.2. Set null to indicate anonymous security schemes
        securityRequirements.put("_NONE", null);
      } else {
        // 2.3. Add the security requirements to the map
        Map<String, SecurityScheme> securitySchemes = contract.getSecuritySchemes(
            securitySchemeName);
        if (securitySchemes.isEmpty()) {
          LOGGER.warn("Cannot add security requirement, security scheme " + securitySchemeName
              + " is not defined. Through reference chain: " + elementPath);
        } else {
          addSecurityRequirements(securityReference, securitySchemes, securityRequirements,
              elementPath.resolve("securedBy", i));
        }
      }
    }
    return securityRequirements;
  }

  private void addSecurityRequirements(SecurityReference securityReference,
      Map<String, SecurityScheme> securitySchemes,
      Map<String, SecurityRequirement> securityRequirements, ElementPath elementPath) {
    for (Entry<String, SecurityScheme> entry : securitySchemes.entrySet()) {
      String securitySchemeName = entry.getKey();
      SecurityScheme securityScheme = entry.getValue();
      // Add a security requirement per security scheme
      if (securityScheme == null) {
        LOGGER.warn(
            "Cannot add security requirement, security scheme " + securitySchemeName + " is not "
                + "defined.");
        continue;
      }
      if (SchemeType.OAUTH2 != securityScheme.type) {
        // The security scheme is not OAuth 2.0, no need for additional information
        securityRequirements.put(securitySchemeName, SecurityRequirement.empty());
        continue;
      }
      // Add the OAuth 2.0 security scheme, define the list of scopes
      String scopesMissingMessage = "OAuth 2.0 security requirement " + securitySchemeName
          + " does not define scopes, through reference chain: " + elementPath
          .resolve(securitySchemeName);
      if (securityReference.getParameters() == null) {
        LOGGER.warn(scopesMissingMessage);
        securityRequirements.put(securitySchemeName, SecurityRequirement.empty());
        continue;
      }
      // The "scopes" parameter is cast unchecked to a list of strings. The scopes are copied into
      // a LinkedHashSet, which keeps their order and drops duplicate scopes.
      @SuppressWarnings("unchecked") List<String> scopes = (List<String>) securityReference
          .getParameters().get("scopes");
      if ((scopes == null) || scopes.isEmpty()) {
        LOGGER.warn(scopesMissingMessage);
        securityRequirements.put(securitySchemeName, SecurityRequirement.empty());
        continue;
      }
      // Defines the OAuth 2.0 scopes
      SecurityRequirement securityRequirement = SecurityRequirement
          .forOAuth2(new LinkedHashSet<>(scopes));
      securityRequirements.put(securitySchemeName, securityRequirement);
    }
  }

  private void fillRepresentations(Raml raml, Contract contract) {
    for (Map<String, String> schemas : raml.getSchemas()) {
      for (Entry<String, String> entry : schemas.entrySet()) {
        // 1. Get the schema as json
        String name = entry.getKey();
        String jsonSchemaString = entry.getValue();
        TranslationResult<Schema> schemaTranslationResult = JsonSchemaUtils
            .parseJsonSchemaAndEmitMessages(name, jsonSchemaString);
        readerTranslationResult.addMessages(schemaTranslationResult.getMessages());

        // 2. Get the json schema
        Schema schema = schemaTranslationResult.getResult();
        Representation representation = new Representation();
        representation.setName(name);
        // A schema that fails to parse still gets an empty representation under its name, so
        // references to it still resolve.
        if (schema == null) {
          // Add an empty schema to ensure all references are still valid
          contract.addRepresentation(representation);
          continue;
        }

        // Check if this is an array and it holds a single type or reference
        boolean isArray = SimpleType.ARRAY.hasName(schema.type);
        // Array items are treated as a single schema when there is one item, or a tuple of exactly
        // one item. Tuples of any other length give null.
        Schema itemSchema = getItemsSchema(schema);
        boolean hasItemSchema = isArray && (itemSchema != null);
        boolean itemSchemaIsRef = hasItemSchema && !EvalUtils.isNullOrEmpty(itemSchema.$ref);

        // An array whose single item is a reference adds no representation of its own. Its name is
        // mapped to the referenced representation so that payloads naming it become arrays of that
        // type.
        if (itemSchemaIsRef) {
          // 3. The schema is already declared (maybe previous input with self reference)
          String previousRepresentationName = Raml08Type.getRepresentationNameFromRef(itemSchema.$ref);
          listRepresentationTypeNameToItemTypeName.put(name, previousRepresentationName);
          continue;
        }
        if (isArray) {
          // An array with inline items is registered under its own name, and the representation is
          // built from the item schema, so the payload becomes an array of this name.
          listRepresentationTypeNameToItemTypeName.put(name, name);
        }

        // 3. Generate the representation data for the actual item schema
        fillRepresentationFromSchema(contract, name, representation,
            hasItemSchema ? itemSchema : schema);
        contract.addRepresentation(representation);
      }
    }
  }

  private Schema getItemsSchema(Schema schema) {
    if ((schema.items != null) && schema.items.isSingleItems()) {
      return schema.items.asSingleItems().getSchema();
    } else if ((schema.items != null) && schema.items
        .asArrayItems().hasOneElement()) {
      return schema.items.asArrayItems().getAsSingleItemsSchema();
    } else {
      return null;
    }
  }

  private void fillRepresentationFromSchema(Contract contract, String name,
      Representation representation, Schema schema) {
    representation.setName((EvalUtils.isNullOrEmpty(name)) ? schema.title : name);
    representation.setDescription(schema.description);
    representation.setRaw(false);
    fillProperties(contract, schema.properties, representation.getProperties(), schema.required);
  }

  private void fillProperties(Contract contract, Properties ramlProperties,
      List<Property> properties, List<String> required) {
    if (ramlProperties == null) {
      return;
    }

    for (Entry<String, Schema> entry : ramlProperties.entrySet()) {
      String propertyName = entry.getKey();
      Schema ramlProperty = entry.getValue();
      Property property = new Property();
      fillPropertyFromSchema(required, propertyName, ramlProperty, property);

      if (isComplexListProperty(ramlProperty)) {
        // 1. Complex list property 
        // Getting the underlying items of the list
        property.setType("composite");
        Properties itemsProperties = getPropertiesFromItems(ramlProperty.items);
        // A list with no item properties gets a new empty anonymous representation that the
        // property refers to. Otherwise the item properties are nested inline.
        if (arePropertiesNullOrEmpty(itemsProperties)) {
          String uniqueName = generateUniqueName(ANONYMOUS_REPRESENTATION_NAME, "",
              contract.getRepresentationNames());
          property.setType(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(uniqueName));
          contract.addRepresentation(new Representation(uniqueName));
        } else {
          fillProperties(contract, itemsProperties, property.getProperties(),
              getItemsSchema(ramlProperty).required);
        }
      } else if (isObjectOrAny(ramlProperty.type) && EvalUtils.isNullOrEmpty(ramlProperty.$ref)) {
        // 2. Complex object property 
        // "object" or "any" with properties inside
        property.setType("composite");
        fillProperties(contract, ramlProperty.properties, property.getProperties(),
            ramlProperty.required);
      } else {
        // 3. Simple property
        try {
          property.setType(Raml08Type.toDefinitionType(ramlProperty));
        } catch (IllegalSchemaReferenceException e) {
          LOGGER.warn(e.getMessage());
          // TODO The property may fail if is does not have a schema/type or has it invalid ...
          // TODO Continue builts an invalid object, it will throw an exception. Ideally we should
          // TODO create a composite property with required properties ...
          continue;
        }
      }
      properties.add(property);
    }
  }

  private boolean arePropertiesNullOrEmpty(Properties itemsProperties) {
    return (itemsProperties == null) || itemsProperties.isEmpty();
  }

  private void checkAndDeleteResourcesDuplicates(Raml raml) {
    // makes sure the RAML has resources
    if (raml.getResources() == null) {
      return;
    }

    // replaces the path variables with a common identifier
    LinkedHashMap<String, String> uniformedPaths = new LinkedHashMap<>();
    // Every "{name}" segment becomes the same token, so "/users/{id}" and "/users/{userId}" both
    // become "/users/PATH_VARIABLE" and fall into one group. The regex needs at least one
    // character between the braces, and a name cannot contain "/".
    raml.getResources().forEach((key, value) -> uniformedPaths.put(key,
        key.replaceAll("\\{.[^/]*\\}", "PATH_VARIABLE")));

    // get the duplicates
    Map<String, List<Entry<String, String>>> uniformedPathsGroups =
        uniformedPaths.entrySet().stream().collect(Collectors.groupingBy(Entry::getValue));

    // validate and delete
    uniformedPathsGroups.entrySet().stream()
        .filter(pathsGroup -> pathsGroup.getValue().size() > 1)
        .forEach(item -> removeResourcesDuplicates(raml, item.getValue()));
  }

  private void removeResourcesDuplicates(Raml raml, List<Entry<String, String>> originalPaths) {
    // list of paths that are duplicates
    List<String> duplicates = originalPaths.stream().skip(1).map(Entry::getKey)
        .collect(Collectors.toList());
    // The first path of the group is kept and the rest are removed. Groups come from a
    // LinkedHashMap in resource order, so the path declared first is the one that survives.
    String elementPath = originalPaths.get(0).getKey();

    // notify the user about the warning
    readerTranslationResult.addFieldMessage(PATH_WITH_DUPLICATES, new ElementPath(elementPath),
        PATH_WITH_DUPLICATES.getCode(), ValidationMessage.Type.warning, elementPath, duplicates);

    // delete duplications (skip the first item to keep the original item)
    duplicates.forEach(duplicate -> raml.getResources().remove(duplicate));
  }

  private Properties getPropertiesFromItems(Items items) {
    if (items.isSingleItems()) {
      return items.asSingleItems().getSchema().properties;
    } else if (items.asArrayItems().hasOneElement()) {
      return items.asArrayItems().getAsSingleItemsSchema().properties;
    } else {
      return null;
    }
  }

  private void fillResources(Raml raml, Contract contract,
      Map<String, PathVariable> basePathVariables, ElementPath elementPath) {
    for (org.raml.model.Resource resource : raml.getResources().values()) {
      addResourceToContract(contract, resource, basePathVariables, null,
          elementPath.resolve(resource.getUri()));
    }
  }

  private void addResourceToContract(Contract contract, org.raml.model.Resource ramlResource,
      Map<String, PathVariable> basePathVariables,
      Map<String, SecurityRequirement> parentSecurityRequirements, ElementPath elementPath) {
    Resource resource = new Resource();
    if (!EvalUtils.isNullOrEmpty(ramlResource.getDisplayName())) {
      resource.setName(ramlResource.getDisplayName());
    }
    String processedResourceUri = ramlResource.getUri();
    try {
      processedResourceUri = processResourceUri(processedResourceUri);
    } catch (IllegalArgumentException | NullPointerException e) {
      LOGGER.warn("The given URI is not valid: " + processedResourceUri
          + ", the resource and its children were not imported.");
      return;
    }
    resource.setResourcePath(processedResourceUri);
    resource.setDescription(ramlResource.getDescription());

    // -- Path variables
    fillPathVariables(resource, ramlResource, basePathVariables,
        ramlResource.getResolvedUriParameters());

    // -- Operations
    fillOperations(contract, resource, ramlResource.getActions(), elementPath);

    // -- Security requirements
    resource.setSecurityRequirements(parentSecurityRequirements);
    fillSecurityRequirements(contract, ramlResource, resource, elementPath);

    // -- Children Resources
    for (org.raml.model.Resource childResource : ramlResource.getResources().values()) {
      addResourceToContract(contract, childResource, basePathVariables,
          resource.getSecurityRequirements(), elementPath.resolve(childResource.getUri()));
    }

    // -- Add the resource to the contract
    contract.getResources().add(resource);
  }

  private static String processResourceUri(String uri) {
    Objects.requireNonNull(uri);
    if ("/".equals(uri)) {
      return uri;
    }
    String processedUri = uri;
    // Remove double slashes i.e. /users/{cityId}//addresses/
    while (processedUri.contains("//")) {
      processedUri = processedUri.replace("//", "/");
    }
    if (!ConversionUtils.isValidResourcePath(processedUri)) {
      throw new IllegalArgumentException("The given URI is not a valid resource URI: "
          + processedUri);
    }
    // The trailing slash check uses the original URI, but the cut is made on the collapsed one.
    // For example, "/books//" becomes "/books/" and then "/books".
    if (uri.endsWith("/")) {
      // Remove the trailing slash as it is not allowed, i.g. /books/
      processedUri = processedUri.substring(0, processedUri.length() - 1);
      LOGGER.info("Resource URIs should not end with a trailing slash, it was removed.");
    }
    return processedUri;
  }

  private void fillOperations(Contract contract, Resource resource, Map<ActionType, Action>
      actions, ElementPath elementPath) {
    for (Entry<ActionType, Action> entry : actions.entrySet()) {
      Action action = entry.getValue();
      ElementPath actionElementPath = elementPath.resolve(entry.getKey().name().toLowerCase());

      Operation operation = new Operation();
      operation.setDescription(action.getDescription());
      operation.setMethod(action.getType().name());

      // -- Get the security requirements
      fillSecurityRequirements(contract, action, operation, resource, actionElementPath);

      // -- Process the inputs
      if (action.hasBody()) {
        PayLoad inputPayload = new PayLoad();
        ElementPath bodyElementPath = actionElementPath.resolve("body");
        Map<String, MimeType> actionBody = action.getBody();
        if (hasFormInput(actionBody)) {
          // ===== FORM PARAMETERS
          MimeType body = getFormBody(actionBody, bodyElementPath);
          if (body != null) {
            fillFormParameters(contract, resource, inputPayload, body.getFormParameters(),
                bodyElementPath);
            operation.setInputPayLoad(inputPayload);
          } else {
            // When both form bodies lack parameters, the form media types are removed from the
            // body map. This keeps them out of consumes and examples, and the operation gets no
            // input payload.
            actionBody.remove(MediaType.MULTIPART_FORM_DATA.getName());
            actionBody.remove(MediaType.APPLICATION_WWW_FORM.getName());
          }
        } else {
          // ===== PAYLOAD AND MEDIA-TYPES
          MimeType body = getInputBody(actionBody);
          fillPayLoad(contract, resource, body, inputPayload);
          operation.setInputPayLoad(inputPayload);
        }
        // Add the operation consumes
        Set<String> operationConsumes = new HashSet<>(actionBody.keySet());
        operation.setConsumes(new ArrayList<>(operationConsumes));
        // Add the operation examples
        for (Entry<String, MimeType> bodyEntry : actionBody.entrySet()) {
          String example = bodyEntry.getValue().getExample();
          if (!EvalUtils.isNullOrEmpty(example)) {
            operation.addExample(bodyEntry.getKey(), example);
          }
        }
      }

      // -- Add the operation produces
      Set<String> operationProduces = new HashSet<>();
      for (Response response : action.getResponses().values()) {
        if (response.hasBody()) {
          operationProduces.addAll(response.getBody().keySet());
        }
      }
      operation.setProduces(new ArrayList<>(operationProduces));

      // -- Query Parameters
      fillQueryParameters(action, operation);

      // -- Responses
      fillResponses(contract, resource, action, operation);

      // -- Headers
      fillHeaders(action, operation);

      // -- Add the operation to the resource
      resource.getOperations().add(operation);
    }
  }

  private void fillHeaders(Action action, Operation operation) {
    for (Entry<String, Header> entry : action.getHeaders().entrySet()) {
      com.obletix.definitions.rwadef.model.Header header = new com.obletix.definitions.rwadef
          .model.Header();
      fillHeader(entry.getKey(), entry.getValue(), header);
      operation.addHeader(header);
    }
  }

  private void fillResponses(Contract contract, Resource resource, Action action,
      Operation operation) {
    for (Entry<String, Response> entry : action.getResponses().entrySet()) {
      // Only three-digit codes from 100 to 599 are imported. Keys such as "default" or "2XX" are
      // skipped with a warning.
      if (!entry.getKey().matches("[1-5][0-9]{2}")) {
        LOGGER.warn("Response on operation:" + operation.getMethod()
            + " has an invalid status code and was not imported.");
        continue;
      }
      com.obletix.definitions.rwadef.model.Response response = createResponse(contract, resource,
          Integer.parseInt(entry.getKey()), entry.getValue());
      operation.addResponse(response);
    }
  }

  private void fillQueryParameters(Action action, Operation operation) {
    for (Entry<String, QueryParameter> entry : action.getQueryParameters().entrySet()) {
      com.obletix.definitions.rwadef.model.QueryParameter queryParameter = new com.obletix
          .definitions.rwadef.model.QueryParameter();
      fillQueryParameter(entry.getKey(), entry.getValue(), queryParameter);
      operation.addQueryParameter(queryParameter);
    }
  }

  private MimeType getFormBody(Map<String, MimeType> body, ElementPath elementPath) {
    // Raml 0.8 does not support multiple types of form data
    String multipartKey = MediaType.MULTIPART_FORM_DATA.getName();
    MimeType multipartBody = getFormBody(body, multipartKey, elementPath);
    String urlEncodedKey = MediaType.APPLICATION_WWW_FORM.getName();
    MimeType urlEncodedBody = getFormBody(body, urlEncodedKey, elementPath);
    if ((multipartBody == null) && (urlEncodedBody == null)) {
      // Log previous warning, now it is known that no form parameters were found
      LOGGER.warn("No form parameters found, through reference chain: " + elementPath);
      return null;
    }
    // When both forms declare parameters, multipart/form-data wins and the urlencoded parameters
    // are ignored.
    return firstNonNull(multipartBody, urlEncodedBody);
  }

  private MimeType getFormBody(Map<String, MimeType> body, String mediaType,
      ElementPath elementPath) {
    if (body.containsKey(mediaType)) {
      MimeType multipartBody = body.get(mediaType);
      if ((multipartBody.getFormParameters() == null) || multipartBody.getFormParameters().isEmpty
          ()) {
        LOGGER.warn("The provided form has no declared parameters, through reference chain: "
            + elementPath.resolve(mediaType));
      } else {
        return multipartBody;
      }
    }
    return null;
  }

  private static boolean hasFormInput(Map<String, MimeType> body) {
    return body.containsKey(MediaType.MULTIPART_FORM_DATA.getName())
        || body.containsKey(MediaType.APPLICATION_WWW_FORM.getName());
  }

  private static MimeType getInputBody(Map<String, MimeType> body) {
    if (body.containsKey(APPLICATION_JSON.getName())) {
      return body.get(APPLICATION_JSON.getName());
    }
    // JSON is preferred as the input payload. Otherwise the first body in map order is used, which
    // requires a non-empty body map.
    return Iterables.get(body.values(), 0);
  }

  private void fillHeader(String name, Header value,
      com.obletix.definitions.rwadef.model.Header header) {
    header.setName(name);
    header.setAllowMultiple(value.isRepeat());
    header.setDefaultValue(value.getDefaultValue());
    header.setDescription(value.getDescription());
    header.setRequired(value.isRequired());
    header.setExample(value.getExample());
    header.setMinLength(value.getMinLength());
    header.setMaxLength(value.getMaxLength());
    header.setPattern(value.getPattern());
    List<String> enumeration = value.getEnumeration();
    if (enumeration != null) {
      header.setEnumeration(enumeration);
    }

    DefinitionType definitionType = Raml08Type.toDefinitionPrimitiveType(value.getType());
    header.setType(definitionType.getName());
  }

  private com.obletix.definitions.rwadef.model.Response createResponse(Contract contract,
      Resource resource, int code, Response ramlResponse) {
    com.obletix.definitions.rwadef.model.Response response =
        new com.obletix.definitions.rwadef.model.Response(code, ramlResponse.getDescription());

    // Process the response body
    if (ramlResponse.getBody() == null) {
      return response;
    }
    for (Entry<String, MimeType> entry : ramlResponse.getBody().entrySet()) {
      // Add examples to response
      String example = entry.getValue().getExample();
      if (!EvalUtils.isNullOrEmpty(example)) {
        response.addExample(entry.getKey(), example);
      }
    }
    Collection<MimeType> body = ramlResponse.getBody().values();
    // Only the first body found is used for the output payload
    if (!EvalUtils.isNullOrEmpty(body)) {
      PayLoad outputPayload = new PayLoad();
      fillPayLoad(contract, resource, Iterables.get(body, 0), outputPayload);
      response.setOutputPayLoad(outputPayload);
    }
    // Process the response headers
    for (Entry<String, Header> entry : ramlResponse.getHeaders().entrySet()) {
      com.obletix.definitions.rwadef.model.Header header = new com.obletix.definitions.rwadef
          .model.Header();
      fillHeader(entry.getKey(), entry.getValue(), header);
      response.addHeader(header);
    }
    return response;
  }

  private void fillPayLoad(Contract contract, Resource resource, MimeType body,
      PayLoad payload) {
    // 1. Get the schema as json
    String schemaAsJson = body.getSchema();
    if (schemaAsJson == null) {
      return;
    }

    // 2. Check if this is an array and it holds a single type or reference
    // The schema may be an array of types, and the referred type can be different than the array
    String itemTypeName = listRepresentationTypeNameToItemTypeName.get(body.getSchema());
    if (itemTypeName != null) {
      payload.setArray(true);
      payload.setType(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(itemTypeName));
      return;
    }
    // The schema may be declared, add it to the payload

    // 3. Check if the same representation/schema was already declared
    // TODO This only checks a json conversion check giving empty json objects. For this purpose the
    // TODO common raml parser exposes the schemas as string. This must be resolved if we want to
    // TODO use that feature, a client side validation should be done to compare schemas.
    Representation existingRepresentation = contract.getRepresentation(body.getSchema());
    if (existingRepresentation != null) {
      payload.setArray(false);
      payload.setType(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(existingRepresentation
          .getName()));
      return;
    }

    // 4. A new representation/schema needs to be created
    // 4.1. Get the json schema
    TranslationResult<Schema> schemaTranslationResult = JsonSchemaUtils
        .parseJsonSchemaAndEmitMessages(null, schemaAsJson);
    readerTranslationResult.addMessages(schemaTranslationResult.getMessages());
    Schema schema = schemaTranslationResult.getResult();
    if (schema == null) {
      return;
    }
    // 4.2. A composite representation could be generated later
    boolean isComplexSingleProperty = isObjectOrAny(schema.type);
    boolean isComplexListProperty = isComplexListProperty(schema);
    boolean isComposite = isComplexSingleProperty || isComplexListProperty;
    Schema itemsSchema = getItemsSchema(schema);
    if (isComposite) {
      payload.setArray(SimpleType.ARRAY.hasName(schema.type));
      Representation representation = new Representation();
      if (isComplexListProperty) {
        fillRepresentationFromSchema(contract, null, representation,
            (itemsSchema == null) ? new Schema() : itemsSchema);
      } else {
        fillRepresentationFromSchema(contract, null, representation, schema);
      }
      // Inline schemas without a title get a generated name that does not collide with any
      // representation already in the contract.
      if (EvalUtils.isNullOrEmpty(representation.getName())) {
        String name = generateUniqueName(ANONYMOUS_REPRESENTATION_NAME, "",
            contract.getRepresentationNames());
        representation.setName(name);
      }
      payload.setType(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(representation.getName()));
      // A titled inline schema can share the name of an existing representation. In that case the
      // payload points to the existing one and the new representation is discarded, not added
      // twice.
      if (contract.getRepresentation(representation.getName()) == null) {
        contract.addRepresentation(representation);
      }
      return;
    }
    // 4.3. The representation to add to the payload is single type or reference
    if (SimpleType.ARRAY.hasName(schema.type)) {
      payload.setArray(true);
      // For arrays of a simple type or reference, the payload type comes from the item schema;
      // an array without items keeps its own.
      schema = (itemsSchema == null) ? schema : itemsSchema;
    } else {
      payload.setArray(false);
    }
    // schema => maybe null or single type with type or ref
    try {
      payload.setType(Raml08Type.toDefinitionType(schema));
    } catch (IllegalSchemaReferenceException e) {
      LOGGER.warn(e.getMessage());
    }
  }

  // TODO This logic should be handled by modeling it (classes) and using polymorphism when parsing
  // TODO and resolving the properties, for the moment we use this which is verbose & hard to read
  private boolean isComplexListProperty(Schema schema) {
    // Arrays without items are not complex lists.
    if (schema.items == null) {
      return false;
    }
    boolean isComplexListOfSingleItemsProperty = SimpleType.ARRAY.hasName(schema.type)
        && (schema.items.isSingleItems() && isObjectOrAny(schema.items.asSingleItems().getSchema
        ().type) && EvalUtils.isNullOrEmpty(schema.items.asSingleItems().getSchema().$ref));
    boolean isComplexListOfArrayItemsEquivalentToSingleItemsProperty =
        SimpleType.ARRAY.hasName(schema.type)
            && (schema.items.isArrayItems() && schema.items.asArrayItems().hasOneElement()
            && isObjectOrAny(schema.items.asArrayItems().getAsSingleItemsSchema().type)
            && EvalUtils.isNullOrEmpty(schema.items.asArrayItems().getAsSingleItemsSchema().$ref));
    // Tuple-style items with more or fewer than one element always count as a complex list.
    boolean isComplexListOfArrayItemsProperty = SimpleType.ARRAY.hasName(schema.type)
        && (schema.items.isArrayItems() && !schema.items.asArrayItems().hasOneElement());

    return (isComplexListOfSingleItemsProperty
        || isComplexListOfArrayItemsEquivalentToSingleItemsProperty
        || isComplexListOfArrayItemsProperty);
  }

  private void fillFormParameters(Contract contract, Resource resource,
      PayLoad inputPayload, Map<String, List<FormParameter>> formParameters,
      ElementPath elementPath) {
    inputPayload.setType("form");

    for (Map.Entry<String, List<FormParameter>> entry : formParameters.entrySet()) {
      String name = entry.getKey();
      List<FormParameter> formParameterOptions = entry.getValue();
      // A form parameter with several alternative definitions is skipped entirely.
      if (formParameterOptions.size() > 1) {
        LOGGER.warn("Multiple options for form parameters are not supported,"
            + " the parameter was ignored. Through reference chain: "
            + elementPath.resolve("formParameters").resolve(name));
        continue;
      }
      FormParameter ramlFormParameter = formParameterOptions.get(0);
      com.obletix.definitions.rwadef.model.FormParameter formParameter =
          new com.obletix.definitions.rwadef.model.FormParameter().withName(name);
      fillFormParameter(ramlFormParameter, formParameter, contract, resource);
      inputPayload.addFormParameter(formParameter);
    }
  }

  private void fillFormParameter(FormParameter ramlFormParameter,
      com.obletix.definitions.rwadef.model.FormParameter formParameter, Contract contract,
      Resource resource) {
    formParameter.setAllowMultiple(ramlFormParameter.isRepeat());
    formParameter.setDefaultValue(ramlFormParameter.getDefaultValue());
    formParameter.setDescription(ramlFormParameter.getDescription());
    formParameter.setExample(ramlFormParameter.getExample());
    formParameter.setMaximum(ramlFormParameter.getMaximum());
    formParameter.setMinimum(ramlFormParameter.getMinimum());
    formParameter.setRequired(ramlFormParameter.isRequired());
    formParameter.setMaxLength(ramlFormParameter.getMaxLength());
    formParameter.setMinLength(ramlFormParameter.getMinLength());
    formParameter.setPattern(ramlFormParameter.getPattern());

    List<String> enumeration = ramlFormParameter.getEnumeration();
    if (enumeration != null) {
      formParameter.setEnumeration(enumeration);
    }

    DefinitionType definitionType = Raml08Type.toDefinitionPrimitiveType(ramlFormParameter
        .getType());
    formParameter.setType(definitionType.getName());
  }

  private void fillQueryParameter(String name, QueryParameter value,
      com.obletix.definitions.rwadef.model.QueryParameter queryParameter) {
    queryParameter.setName(name);
    DefinitionType definitionType = Raml08Type.toDefinitionPrimitiveType(value.getType());
    queryParameter.setType(definitionType.getName());
    queryParameter.setDescription(value.getDescription());
    queryParameter.setRequired(value.isRequired());
    queryParameter.setDefaultValue(value.getDefaultValue());
    queryParameter.setAllowMultiple(value.isRepeat());
    queryParameter.setMinLength(value.getMinLength());
    queryParameter.setMaxLength(value.getMaxLength());
    queryParameter.setPattern(value.getPattern());
    List<String> enumeration = value.getEnumeration();
    if (enumeration != null) {
      queryParameter.setEnumeration(enumeration);
    }
    queryParameter.setExample(value.getExample());
  }

  private void fillPathVariables(Resource resource, org.raml.model.Resource ramlResource,
      Map<String, PathVariable> basePathVariables,
      Map<String, UriParameter> resolvedUriParameters) {
    for (PathVariable pathVariable : basePathVariables.values()) {
      resource.addPathVariable(pathVariable);
    }
    for (Entry<String, UriParameter> entry : resolvedUriParameters.entrySet()) {
      PathVariable pathVariable = new PathVariable();
      fillPathVariable(entry.getKey(), entry.getValue(), pathVariable);
      resource.addPathVariable(pathVariable);
    }
  }

  private void fillBasePathVariables(Raml raml, Definition definition,
      Map<String, PathVariable> basePathVariables) {
    Map<String, UriParameter> baseUriParameters = raml.getBaseUriParameters();
    if (baseUriParameters == null) {
      return;
    }
    for (Entry<String, UriParameter> entry : baseUriParameters.entrySet()) {
      String parameterName = entry.getKey();
      PathVariable pathVariable = new PathVariable();
      fillPathVariable(parameterName, entry.getValue(), pathVariable);
      basePathVariables.put(parameterName, pathVariable);
    }
  }

  private void fillPathVariable(String name, UriParameter value, PathVariable pathVariable) {
    pathVariable.setName(name);
    pathVariable.setDescription(value.getDescription());
    DefinitionType definitionType = Raml08Type.toDefinitionPrimitiveType(value.getType());
    pathVariable.setType(definitionType.getName());
    pathVariable.setExample(value.getExample());
    pathVariable.setMinLength(value.getMinLength());
    pathVariable.setMaxLength(value.getMaxLength());
    pathVariable.setPattern(value.getPattern());
    List<String> enumeration = value.getEnumeration();
    if (enumeration != null) {
      pathVariable.setEnumeration(enumeration);
    }
  }

  private void fillGeneralInformation(Raml raml, Definition definition) {
    definition.setVersion(raml.getVersion());

    Contract contract = definition.getContract();
    contract.setName(raml.getTitle());
    if ((raml.getDocumentation() != null) && !raml.getDocumentation().isEmpty()) {
      contract.addVendorExtension("x-raml-documentation", raml.getDocumentation());
    }
  }

  private void fillEndpoints(Raml raml, Definition definition) {
    List<Map<String, org.raml.model.SecurityScheme>> securitySchemes = raml.getSecuritySchemes();
    Set<ChallengeScheme> challengeSchemes = new LinkedHashSet<>();
    for (Map<String, org.raml.model.SecurityScheme> map : securitySchemes) {
      for (Entry<String, org.raml.model.SecurityScheme> entry : map.entrySet()) {
        org.raml.model.SecurityScheme securityScheme = entry.getValue();
        if (securityScheme == null) {
          continue;
        }
        // Fill the challenge schemes
        fillChallengeScheme(definition.getContract(), challengeSchemes, entry
            .getKey(), securityScheme);
      }
    }

    // RWADef accepts only one authentication protocol to use
    String authenticationProtocol = null;
    // Only the first challenge scheme found, in the order the security schemes were declared,
    // becomes the endpoint authentication protocol.
    if (challengeSchemes.size() > 0) {
      authenticationProtocol = Iterables.get(challengeSchemes, 0).getName();
    }

    // The security schemes are declared above whether or not the base URI gives endpoints.
    String baseUri = raml.getBaseUri();
    if (EvalUtils.isNullOrEmpty(baseUri)) {
      return;
    }

    // -- Base URI. At this point we know the URI is not null, the template variables are
    // replaced. It should be a valid, absolute URI. Let's test if we
    // can split it into its protocol (http/https) and the path parts.
    Pattern pattern = Pattern.compile("(http|https|HTTP|HTTPS)(://.*)");
    Matcher matcher = pattern.matcher(baseUri);
    if (!matcher.matches()) {
      LOGGER.warn("Invalid base URI, no endpoints added.");
      return;
    }

    // Raml08 does not expose the basePath, use baseUrl to generate endpoints

    // -- Protocols
    List<Protocol> protocols = raml.getProtocols();
    // Without declared protocols, a single endpoint is created from the base URI as written,
    // keeping its own protocol.
    if (protocols.isEmpty()) {
      // Raml Default protocol is the protocol used to retrieve the raml
      Endpoint endpoint = new Endpoint(baseUri);
      endpoint.setAuthenticationProtocol(authenticationProtocol);
      definition.getEndpoints().add(endpoint);
      return;
    }

    // -- Raml provides protocols, generate an endpoint for each. In this case, the protocol
    // is removed from baseUrl as the raml provides it in the protocol section.
    // 2nd group: the part of the base URI after the protocol, starting with "://"
    String basePath = matcher.group(2);
    for (Protocol protocol : protocols) {
      // Only accepted protocol values are "HTTP" and 
      // "HTTPS", but it does not hurt to check it.
      String url = protocol.toString().toLowerCase() + basePath;
      if ((Protocol.HTTP == protocol) || (Protocol.HTTPS == protocol)) {
        Endpoint endpoint = new Endpoint(url);
        endpoint.setAuthenticationProtocol(authenticationProtocol);
        definition.getEndpoints().add(endpoint);
      } else {
        LOGGER.warn("Unsupported protocol " + protocol + " no endpoint created.");
      }
    }
  }

  private void fillChallengeScheme(Contract contract, Set<ChallengeScheme> challengeSchemes,
      String securitySchemeName, org.raml.model.SecurityScheme ramlSecurityScheme) {
    String securitySchemeType = ramlSecurityScheme.getType();
    if (Raml08SecurityScheme.OAUTH_1.test(securitySchemeType)) {
      challengeSchemes.add(ChallengeScheme.HTTP_OAUTH);
      SecurityScheme oauth1 = SecurityScheme.oauth1(ramlSecurityScheme.getDescription());
      contract.addSecurityScheme(securitySchemeName, oauth1);
    } else if (Raml08SecurityScheme.OAUTH_2.test(securitySchemeType)) {
      fillOAuth2Scheme(contract, challengeSchemes, securitySchemeName, ramlSecurityScheme);
    } else if (Raml08SecurityScheme.BASIC.test(securitySchemeType)) {
      challengeSchemes.add(ChallengeScheme.HTTP_BASIC);
      SecurityScheme basic = SecurityScheme.basic(ramlSecurityScheme.getDescription());
      contract.addSecurityScheme(securitySchemeName, basic);
    } else if (Raml08SecurityScheme.DIGEST.test(securitySchemeType)) {
      challengeSchemes.add(ChallengeScheme.HTTP_DIGEST);
      SecurityScheme digest = SecurityScheme.digest(ramlSecurityScheme.getDescription());
      contract.addSecurityScheme(securitySchemeName, digest);
    } else if (Raml08SecurityScheme.CUSTOM.test(securitySchemeType)) {
      fillCustomScheme(contract, challengeSchemes, securitySchemeName, ramlSecurityScheme);
    } else if (securitySchemeType == null) {
      LOGGER.info("The type of the security scheme " + securitySchemeName + " is not defined. "
          + "Assuming it is a custom type.");
      fillCustomScheme(contract, challengeSchemes, securitySchemeName, ramlSecurityScheme);
    } else {
      LOGGER.warn("Unsupported security scheme type: " + securitySchemeType);
    }
  }

  private void fillCustomScheme(Contract contract, Set<ChallengeScheme> challengeSchemes,
      String securitySchemeName, org.raml.model.SecurityScheme ramlSecurityScheme) {
    // try to figure the underlying scheme
    challengeSchemes.add(ChallengeScheme.CUSTOM);
    SecuritySchemeDescriptor schemeDescriptor = ramlSecurityScheme.getDescribedBy();
    SecurityScheme customScheme = SecurityScheme.custom(ramlSecurityScheme.getDescription());
    if (schemeDescriptor == null) {
      contract.addSecurityScheme(securitySchemeName, customScheme);
      return;
    }

    Map<String, Header>
        headers =
        schemeDescriptor.getHeaders();
    Map<String, QueryParameter> queryParameters = schemeDescriptor.getQueryParameters();
    // This branch is taken when at least one header or query parameter is declared. Exactly one of
    // them turns the scheme into an API key carried by that header or query parameter; more than
    // one falls back to a plain custom scheme.
    if (!((headers == null || headers.isEmpty()) && (queryParameters == null || queryParameters
        .isEmpty()))) {
      // A null headers or queryParameters map here would throw, because sizes are read even when
      // only the other map is non-empty.
      if ((headers.size() + queryParameters.size()) > 1) {
        LOGGER.warn("Security scheme " + securitySchemeName
            + " has multiple headers and/or query parameters which is not supported. Information "
            + "about them will be lost.");
        contract.addSecurityScheme(securitySchemeName, customScheme);
      } else if (headers.size() == 1) {
        Entry<String, Header> entry = Iterables.get(headers.entrySet(), 0);
        SecurityScheme
            headerScheme =
            SecurityScheme.headerApiKey(entry.getKey(), ramlSecurityScheme.getDescription());
        contract.addSecurityScheme(securitySchemeName, headerScheme);
      } else {
        Entry<String, QueryParameter> entry = Iterables.get(queryParameters.entrySet(), 0);
        SecurityScheme
            queryParameterScheme =
            SecurityScheme.queryApiKey(entry.getKey(), ramlSecurityScheme.getDescription());
        contract.addSecurityScheme(securitySchemeName, queryParameterScheme);
      }
    } else {
      contract.addSecurityScheme(securitySchemeName, customScheme);
    }
  }

  private void fillOAuth2Scheme(Contract contract, Set<ChallengeScheme> challengeSchemes,
      String securitySchemeName, org.raml.model.SecurityScheme ramlSecurityScheme) {
    SecuritySettings securitySchemeSettings = ramlSecurityScheme.getSettings();
    if (securitySchemeSettings == null) {
      // An exception can be thrown, however, to allow more tolerant imports
      // a warning is printed. In non-critical analysis the scheme can be left
      // simple.
      LOGGER.warn("Oauth 2.0 scheme " + securitySchemeName + " is missing security settings "
          + "and could not be imported.");
      return;
    }

    List<String> authorizationGrants = securitySchemeSettings.getAuthorizationGrants();
    // Without grants, the scheme is added without a flow and no challenge scheme is recorded, so
    // it does not influence the endpoint authentication protocol.
    if ((authorizationGrants == null) || authorizationGrants.isEmpty()) {
      // No grants specified, a simplified scheme can be added
      SecurityScheme oAuth2Scheme = SecurityScheme.oAuth2WithoutFlow(ramlSecurityScheme
          .getDescription());
      contract.addSecurityScheme(securitySchemeName, oAuth2Scheme);
      return;
    }

    challengeSchemes.add(ChallengeScheme.HTTP_OAUTH);

    // Create a dictionary of scopes
    Map<String, String> scopes = uniqueIndex(securitySchemeSettings
        .getScopes(), scope -> scope);
    if (scopes.isEmpty()) {
      // No scopes defined, only warn the user
      LOGGER.warn("Oauth 2.0 scheme " + securitySchemeName + " does not define scopes.");
    }

    for (String grant : authorizationGrants) {
      // Each grant might omit information required to describe an OAuth 2.0
      // security scheme. A missing grant shall not prevent the import of 
      // partial information.
      // We need to create one security scheme per security grant.
      String authorizationUri = securitySchemeSettings.getAuthorizationUri();
      String accessTokenUri = securitySchemeSettings.getAccessTokenUri();
      String
          uniqueSchemeName =
          generateUniqueName(securitySchemeName, "_", contract.getSecuritySchemes().keySet());
      switch (Raml08Oauth2AuthorizationGrant.fromLowerCaseString(grant)) {

      case CODE:
        SecurityScheme code = SecurityScheme
            .oAuth2AuthorizationCode(authorizationUri, accessTokenUri, scopes, ramlSecurityScheme
                .getDescription());
        contract.addSecurityScheme(uniqueSchemeName, code);
        break;
      case CREDENTIALS:
        SecurityScheme credentials = SecurityScheme.oAuth2ClientCredentials(accessTokenUri, scopes,
            ramlSecurityScheme.getDescription());
        contract.addSecurityScheme(uniqueSchemeName, credentials);
        break;
      case OWNER:
        SecurityScheme owner =
            SecurityScheme.oAuth2ResourceOwnerPasswordCredentials(accessTokenUri, scopes,
                ramlSecurityScheme.getDescription());
        contract.addSecurityScheme(uniqueSchemeName, owner);
        break;
      case TOKEN:
        SecurityScheme token = SecurityScheme.oAuth2Implicit(authorizationUri, scopes,
            ramlSecurityScheme.getDescription());
        contract.addSecurityScheme(uniqueSchemeName, token);
        break;
      default:
        // An unrecognised grant name aborts the whole conversion with an exception rather than
        // skipping the grant.
        throw new IllegalArgumentException("OAuth 2.0 not recognized: " + grant);
      }
    }
  }

}
