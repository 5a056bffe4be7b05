/*
 * Converts an rwadef 2.0 Definition into a RAML 0.8 model and returns it wrapped in a
 * TranslationResult. The static entry point creates a fresh converter per call, and its raml and
 * contract fields are the shared state for that one run. transform sets the contract first, then
 * fills the version, base URI, security schemes, root securedBy and resources with their actions,
 * and finally one JSON schema per non-primitive representation. Request and response bodies are
 * built once per media type, with examples taken from explicit examples or generated from
 * representation samples computed up front. ElementPath values record where each element sits in
 * the source, for warnings and conversion helpers.
 */
package com.obletix.definitions.raml08;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;
import com.fasterxml.jackson.module.jsonSchema.types.BooleanSchema;
import com.fasterxml.jackson.module.jsonSchema.types.IntegerSchema;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.fasterxml.jackson.module.jsonSchema.types.SimpleTypeSchema;
import com.fasterxml.jackson.module.jsonSchema.types.StringSchema;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Endpoint;
import com.obletix.definitions.rwadef.model.FormParameter;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef30.model.utils.MediaType;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.rwadef.utils.conversion.ConversionUtils;
import com.obletix.definitions.rwadef.utils.samples.SampleUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.MimeType;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.model.Response;
import org.raml.model.SecurityReference;
import org.raml.model.SecuritySchemeDescriptor;
import org.raml.model.SecuritySettings;
import org.raml.model.parameter.Header;
import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rwadef20ToRaml08Converter {

  private static final Logger LOGGER = LoggerFactory.getLogger(Rwadef20ToRaml08Converter.class);

  /**
   * Private, so instances come only from convertRwadef20IntoRaml08, and each instance serves a
   * single conversion.
   */
  private Rwadef20ToRaml08Converter() {
  }

  /**
   * A new converter is created on every call because raml and contract are per-run instance state;
   * running transform twice on one instance would keep adding to the same Raml.
   */
  public static TranslationResult<Raml> convertRwadef20IntoRaml08(Definition definition) {
    return new Rwadef20ToRaml08Converter().transform(definition);
  }

  /**
   * Builds one sample per representation, keyed by representation name in contract order. A later
   * representation with the same name replaces the earlier sample. getExampleFromPayLoad later
   * looks payload references up in this map.
   */
  private Map<String, Map<String, Object>> getSamples(Contract contract) {

    Map<String, Map<String, Object>> samples = new LinkedHashMap<>();

    for (Representation representation : contract.getRepresentations()) {
      samples.put(representation.getName(), SampleUtils.getRepresentationSample(representation));
    }

    return samples;
  }

  /**
   * Output being built; every fill method writes into this object, and transform returns it at the
   * end.
   */
  private final Raml raml = new Raml();
  /**
   * Set at the start of transform; the fill methods and isRawPayload read it, so none of them may
   * run before transform has assigned it.
   */
  private Contract contract;
  /**
   * Shared serializer that turns Jackson JSON schema objects into the strings stored in RAML
   * schemas and body schemas.
   */
  private static final ObjectMapper mapper = new ObjectMapper();


  /**
   * Steps run in a fixed order: contract assignment, samples, base URI, security, resources, then
   * schemas. Warnings from conversion go to the log and are not added to the returned result.
   */
  private TranslationResult<Raml> transform(Definition definition) {
    ElementPath definitionPath = new ElementPath();
    // Must come first, because getSamples and every fill method below read this field.
    contract = definition.getContract();
    ElementPath contractPath = definitionPath.resolve("contract");

    // An empty version becomes null, so no empty version string is written.
    raml.setVersion(getStringOrNullIfEmpty(definition.getVersion()));

    Map<String, Map<String, Object>> representationSamples = getSamples(contract);

    // Only the first endpoint supplies the base URI and any further endpoints are not used; with
    // no endpoints a fixed placeholder URI is written.
    if (!definition.getEndpoints().isEmpty()) {
      Endpoint endpoint = definition.getEndpoints().get(0);
      raml.setBaseUri(endpoint.computeUrl());
    } else {
      raml.setBaseUri("http://example.com/v1");
    }

    // Security schemes are rebuilt as a new list here, and root-level securedBy is set only when
    // the contract lists requirements.
    fillSecuritySchemes(contractPath);
    fillSecurityRequirement();


    raml.setTitle(contract.getName());
    // The map is created before fillResources, which fills it through raml.getResources(), keyed
    // by resource path.
    raml.setResources(new LinkedHashMap<String, Resource>());
    fillResources(contractPath, raml.getResources(), representationSamples);

    // The list must exist before the loop, because fillSchema appends to raml.getSchemas().
    raml.setSchemas(new ArrayList<Map<String, String>>());

    for (int i = 0; i < contract.getRepresentations().size(); i++) {
      Representation representation = contract.getRepresentations().get(i);
      ElementPath representationPath = contractPath.resolve("representations", i);
      // Representations whose name is a primitive type get no schema. The index still counts them,
      // so representationPath matches the position in the contract's list.
      if (!DefinitionType.isPrimitiveType(representation.getName())) {
        fillSchema(representationPath, representation);
      }
    }

    return new TranslationResult<Raml>().setResult(raml);
  }

  /**
   * Root-level securedBy is left unset, rather than set to an empty list, when the contract has no
   * requirements.
   */
  private void fillSecurityRequirement() {
    List<SecurityReference> securedBy = getSecurityRequirements(contract.getSecurityRequirements());
    if (!securedBy.isEmpty()) {
      raml.setSecuredBy(securedBy);
    }
  }


  /**
   * Resource-level counterpart of fillSecurityRequirement; securedBy stays unset when the resource
   * lists no requirements.
   */
  private void fillResourceSecurityRequirement(Resource ramlResource, com.obletix.definitions.rwadef.model.Resource resource) {
    List<SecurityReference> securedBy = getSecurityRequirements(resource.getSecurityRequirements());
    if (!securedBy.isEmpty()) {
      ramlResource.setSecuredBy(securedBy);
    }
  }


  /**
   * Action-level counterpart; the parameter named ramlResource is the RAML Action for this
   * operation.
   */
  private void fillOperationSecurityRequirement(Action ramlResource, Operation operation) {
    List<SecurityReference> securedBy = getSecurityRequirements(operation.getSecurityRequirements());
    if (!securedBy.isEmpty()) {
      ramlResource.setSecuredBy(securedBy);
    }
  }

  /**
   * Turns each requirement into a SecurityReference, in the map's iteration order. The special key
   * "_NONE" becomes a reference with a null name, RAML's way of allowing unsecured access. Other
   * keys keep their name and, when scopes exist, get a "scopes" parameter; for example key "oauth"
   * with scopes [read, write] becomes reference "oauth" with parameters {scopes: [read, write]}.
   */
  private List<SecurityReference> getSecurityRequirements(Map<String, SecurityRequirement> securityRequirements) {
    List<SecurityReference> securedBy = new ArrayList<>();
    for (Entry<String, SecurityRequirement> entry : securityRequirements.entrySet()) {
      String type = entry.getKey();
      SecurityRequirement parameters = entry.getValue();

      if ("_NONE".equals(type)) {
        securedBy.add(new SecurityReference(null));
      } else {
        SecurityReference securityReference = new SecurityReference(type);
        // Scopes are attached only when non-empty, so a reference without scopes carries no
        // parameters map at all.
        if (!parameters.scopes.isEmpty()) {
          Map<String, List<String>> ramlParameters = new LinkedHashMap<>();
          ramlParameters.put("scopes", new ArrayList<>(parameters.scopes));
          securityReference.setParameters(ramlParameters);
        }
        securedBy.add(securityReference);
      }

    }
    return securedBy;
  }

  /**
   * Each scheme goes into its own single-entry map appended to the schemes list, matching the RAML
   * 0.8 model's list of maps. A type not handled by the switch logs a warning and adds nothing.
   */
  private void fillSecuritySchemes(ElementPath contractPath) {
    raml.setSecuritySchemes(new ArrayList<Map<String, org.raml.model.SecurityScheme>>());
    for (Entry<String, SecurityScheme> entry : contract.getSecuritySchemes().entrySet()) {
      Map<String, org.raml.model.SecurityScheme> schemes = new LinkedHashMap<>();
      String securitySchemeName = entry.getKey();
      SecurityScheme securityScheme = entry.getValue();
      // Used for the OAuth 2 grant conversion and for the warning text of unsupported types.
      ElementPath securitySchemePath = contractPath.resolve(securitySchemeName);

      switch (securityScheme.type) {
        case API_KEY: {
          org.raml.model.SecurityScheme apiKey = Raml08SecurityScheme.CUSTOM.instantiate();
          SecuritySchemeDescriptor securitySchemeDescriptor = new SecuritySchemeDescriptor();

          // An API key has no built-in RAML 0.8 type, so it becomes a custom scheme typed "x-"
          // plus the scheme name; scheme "myKey" becomes type "x-myKey".
          apiKey.setType("x-" + securitySchemeName);

          // Only HEADER placement produces a header; any other placement, including null, produces
          // a query parameter. Either way the key is the raw name while the display name is null
          // when the name is empty.
          if (securityScheme.placement == SecurityScheme.ApiKeyPlacement.HEADER) {
            Header header = new Header();
            header.setDisplayName(getStringOrNullIfEmpty(securityScheme.name));
            Map<String, Header> headers = new LinkedHashMap<>();
            headers.put(securityScheme.name, header);
            securitySchemeDescriptor.setHeaders(headers);
          } else {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setDisplayName(getStringOrNullIfEmpty(securityScheme.name));
            Map<String, QueryParameter> queryParameters = new LinkedHashMap<>();
            queryParameters.put(securityScheme.name, queryParameter);
            securitySchemeDescriptor.setQueryParameters(queryParameters);
          }
          apiKey.setDescribedBy(securitySchemeDescriptor);

          apiKey.setDescription(getStringOrNullIfEmpty(securityScheme.description));
          schemes.put(securitySchemeName, apiKey);
          break;
        }
        case BASIC: {
          org.raml.model.SecurityScheme basic = Raml08SecurityScheme.BASIC.instantiate();
          basic.setDescription(getStringOrNullIfEmpty(securityScheme.description));
          schemes.put(securitySchemeName, basic);
          break;
        }
        // Custom and pass-through schemes both become an "x-" typed custom scheme, with only a
        // description and no describedBy section.
        case CUSTOM:
        case PASS_THROUGH: {
          org.raml.model.SecurityScheme custom = Raml08SecurityScheme.CUSTOM.instantiate();
          custom.setType("x-" + securitySchemeName);
          custom.setDescription(getStringOrNullIfEmpty(securityScheme.description));
          schemes.put(securitySchemeName, custom);
          break;
        }
        case DIGEST: {
          org.raml.model.SecurityScheme digest = Raml08SecurityScheme.DIGEST.instantiate();
          digest.setDescription(getStringOrNullIfEmpty(securityScheme.description));
          schemes.put(securitySchemeName, digest);
          break;
        }
        case OAUTH2: {
          org.raml.model.SecurityScheme oauth2 = Raml08SecurityScheme.OAUTH_2.instantiate();
          oauth2.setDescription(getStringOrNullIfEmpty(securityScheme.description));

          // OAuth 2 alone gets settings: URIs, scopes and grant.
          fillOauth2Settings(securitySchemePath, oauth2, securityScheme);
          schemes.put(securitySchemeName, oauth2);
          break;
        }
        case OAUTH1: {
          org.raml.model.SecurityScheme oauth1 = Raml08SecurityScheme.OAUTH_1.instantiate();
          oauth1.setDescription(securityScheme.description);
          schemes.put(securitySchemeName, oauth1);
          break;
        }
        // Reached for types with no case above, such as any added later to the source enum; the
        // scheme is skipped.
        default: {
          LOGGER.warn(String.format(
              "The security scheme '%s' has the type '%s' which is not supported. It was ignored. Through reference chain %s.",
              securitySchemeName, securityScheme.type, securitySchemePath));
          break;
        }
      }

      // schemes is empty only after the default branch, so unsupported schemes leave no empty map
      // in the list.
      if (!schemes.isEmpty()) {
        raml.getSecuritySchemes().add(schemes);

      }
    }
  }


  /**
   * Empty token and authorization URLs become null. Only the keys of the scopes map are kept, so
   * scope descriptions are dropped. A non-null grant is converted into a one-element grant list,
   * with a "grant" path for error reporting; a null grant leaves the grant list unset.
   */
  private void fillOauth2Settings(ElementPath securitySchemePath, org.raml.model.SecurityScheme oauth2,
                                  SecurityScheme securityScheme) {
    SecuritySettings settings = new SecuritySettings();
    settings.setAccessTokenUri(getStringOrNullIfEmpty(securityScheme.tokenUrl));
    settings.setAuthorizationUri(getStringOrNullIfEmpty(securityScheme.authorizationUrl));
    settings.setScopes(new ArrayList<>(securityScheme.scopes.keySet()));

    if (securityScheme.grant != null) {
      String ramlGrant = Raml08SecurityScheme.toRamlGrant(securityScheme.grant, securitySchemePath.resolve("grant"));
      settings.setAuthorizationGrants(Collections.singletonList(ramlGrant));
    }
    oauth2.setSettings(settings);
  }

  /**
   * Each resource becomes a top-level RAML resource keyed by its relative URI, so two resources
   * with the same path leave only the later one. Uri parameters are filled before actions, and
   * securedBy last.
   */
  private void fillResources(ElementPath contractPath, Map<String, Resource> resources,
                             Map<String, Map<String, Object>> representationSamples) {
    for (com.obletix.definitions.rwadef.model.Resource resource : contract.getResources()) {
      ElementPath resourcePath = contractPath.resolve(resource.getResourcePath());
      Resource ramlResource = new Resource();

      ramlResource.setDisplayName(getStringOrNullIfEmpty(resource.getName()));
      ramlResource.setDescription(getStringOrNullIfEmpty(resource.getDescription()));

      // Resources are not nested: no parent URI, the relative URI is the full resource path
      ramlResource.setParentUri("");
      ramlResource.setRelativeUri(resource.getResourcePath());

      fillPathVariables(resourcePath, ramlResource, resource);

      fillOperations(resourcePath, representationSamples, ramlResource, resource);

      fillResourceSecurityRequirement(ramlResource, resource);

      // The key equals resource.getResourcePath(), set as the relative URI above.
      resources.put(ramlResource.getRelativeUri(), ramlResource);
    }
  }

  /**
   * The action map is replaced, then each operation becomes one action keyed by the ActionType
   * matched from its method. Two operations with the same method on one resource leave only the
   * later one. A method with no matching ActionType is stored under a null key.
   */
  private void fillOperations(ElementPath resourcePath, Map<String, Map<String, Object>> representationSamples,
                              Resource ramlResource, com.obletix.definitions.rwadef.model.Resource resource) {
    ramlResource.setActions(new LinkedHashMap<ActionType, Action>());

    for (Operation operation : resource.getOperations()) {
      ElementPath operationPath = resourcePath.resolve(operation.getMethod());

      Action action = new Action();
      action.setDescription(getStringOrNullIfEmpty(operation.getDescription()));
      // Back-reference from the action to its owning RAML resource.
      action.setResource(ramlResource);

      // The MimeType passed in is a scratch holder: fillInputRepresentation stores the schema and
      // form parameters on it, then copies them into one MimeType per consumed media type.
      if (operation.getInputPayLoad() != null) {
        MimeType ramlInRepresentation = new MimeType();
        fillInputRepresentation(operationPath, representationSamples, action, operation, ramlInRepresentation);
      }
      fillQueryParameters(operationPath, action, operation);

      fillResponses(operationPath, representationSamples, action, operation);

      fillOperationSecurityRequirement(action, operation);
      fillOperationHeaders(operationPath, action, operation);

      ramlResource.getActions().put(getActionType(operation.getMethod()), action);
    }
  }

  /**
   * Headers are set only when there is at least one, so operations without headers leave the
   * action's header map as the model created it.
   */
  private void fillOperationHeaders(ElementPath operationPath, Action action, Operation operation) {
    Map<String, Header> headers = translateHeaders(operationPath, operation.getHeaders());
    if (!headers.isEmpty()) {
      action.setHeaders(headers);
    }
  }

  /**
   * Same rule as fillOperationHeaders, for the headers of one response.
   */
  private void fillResponseHeaders(ElementPath responsePath, Response ramlResponse, com.obletix.definitions.rwadef.model.Response response) {
    Map<String, Header> headers = translateHeaders(responsePath, response.getHeaders());
    if (!headers.isEmpty()) {
      ramlResponse.setHeaders(headers);
    }
  }

  /**
   * Shared by operation and response headers. Results are keyed by header name, so duplicate names
   * keep only the last header. Empty strings become null, except the pattern, which is copied
   * as-is.
   */
  private Map<String, Header> translateHeaders(ElementPath elementPath,
                                               List<com.obletix.definitions.rwadef.model.Header> headers) {
    Map<String, Header> ramlHeaders = new LinkedHashMap<String, Header>();
    for (int i = 0; i < headers.size(); i++) {
      com.obletix.definitions.rwadef.model.Header header = headers.get(i);
      // Indexed path such as "headers" entry 2, passed to intValue so length conversion problems
      // can point at this header.
      ElementPath headerPath = elementPath.resolve("headers", i);
      Header ramlHeader = new Header();

      ramlHeader.setDefaultValue(getStringOrNullIfEmpty(header.getDefaultValue()));
      ramlHeader.setDescription(getStringOrNullIfEmpty(header.getDescription()));
      ramlHeader.setDisplayName(getStringOrNullIfEmpty(header.getName()));
      ramlHeader.setExample(getStringOrNullIfEmpty(header.getExample()));
      ramlHeader.setRepeat(header.allowsMultiple());
      ramlHeader.setRequired(header.isRequired());
      ramlHeader.setPattern(header.getPattern());

      ramlHeader.setMaxLength(ConversionUtils.intValue(header.getMaxLength(), headerPath));
      ramlHeader.setMinLength(ConversionUtils.intValue(header.getMinLength(), headerPath));

      // Enumeration values are kept only for string-typed headers; other types drop them.
      if (DefinitionType.STRING.hasType(header.getType())) {
        ramlHeader.setEnumeration(header.getEnumeration());
      }

      Raml08Type raml08Type = Raml08Type.toRamlType(header.getType());
      ramlHeader.setType(raml08Type.getParamType());

      ramlHeaders.put(header.getName(), ramlHeader);
    }
    return ramlHeaders;
  }


  /**
   * Builds a Jackson schema for a single primitive property, chosen by its RAML 0.8 type, with the
   * property name as title. For NUMBER and INTEGER, min and max strings are parsed as doubles, so
   * min "0" and max "100" give minimum 0.0 and maximum 100.0; a non-numeric bound throws
   * NumberFormatException. FILE and any other type throw IllegalArgumentException.
   */
  private SimpleTypeSchema generatePrimitiveSchema(Property property) {
    String name = property.getName();
    DefinitionType definitionType = DefinitionType.getDefinitionTypeByName(property.getType());
    Raml08Type raml08Type = Raml08Type.toRamlType(definitionType);
    switch (raml08Type) {
      case NUMBER: {
        NumberSchema numberSchema = new NumberSchema();
        numberSchema.setTitle(name);
        // A null bound leaves the minimum or maximum unset instead of writing zero.
        numberSchema.setMinimum(property.getMin() == null ? null : Double.parseDouble(property.getMin()));
        numberSchema.setMaximum(property.getMax() == null ? null : Double.parseDouble(property.getMax()));
        return numberSchema;
      }
      case INTEGER: {
        IntegerSchema integerSchema = new IntegerSchema();
        integerSchema.setTitle(name);
        integerSchema.setMinimum(property.getMin() == null ? null : Double.parseDouble(property.getMin()));
        integerSchema.setMaximum(property.getMax() == null ? null : Double.parseDouble(property.getMax()));
        return integerSchema;
      }
      case STRING: {
        StringSchema stringSchema = new StringSchema();
        stringSchema.setTitle(name);
        return stringSchema;
      }
      // A date is written as a plain string schema with no format.
      case DATE: {
        StringSchema dateSchema = new StringSchema();
        dateSchema.setTitle(name);
        return dateSchema;
      }
      case BOOLEAN: {
        BooleanSchema booleanSchema = new BooleanSchema();
        booleanSchema.setTitle(name);
        return booleanSchema;
      }
      // Files cannot be expressed as a JSON schema property; fillProperties filters File-typed
      // properties before they reach this method.
      case FILE: {
        throw new IllegalArgumentException(String.format("The type %s is not supported.", property.getType()));
      }
      default: {
        throw new IllegalArgumentException(String.format("The type %s is not supported.", property.getType()));
      }
    }
  }

  /**
   * Each representation becomes an object schema titled with its name, serialized to JSON and
   * appended as a single-entry map from name to JSON text. Raw representations still get an entry,
   * but with no properties. If serialization fails, a warning is logged and that representation
   * has no schema entry.
   */
  private void fillSchema(ElementPath representationPath, Representation representation) {
    String representationName = representation.getName();
    ObjectSchema ramlSchema = newObjectSchema();
    // Declares the draft-03 dialect, whose boolean "required" flag on each property is how
    // fillProperties marks required fields.
    ramlSchema.set$schema("http://json-schema.org/draft-03/schema#");
    ramlSchema.setTitle(representationName);
    ramlSchema.setDescription(getStringOrNullIfEmpty(representation.getDescription()));

    if (!representation.isRaw()) {
      fillProperties(representationPath, representation.getProperties(), ramlSchema.getProperties());
    }


    try {
      Map<String, String> schemas = new LinkedHashMap<String, String>();
      schemas.put(representationName, mapper.writeValueAsString(ramlSchema));
      raml.getSchemas().add(schemas);
    } catch (JsonProcessingException e) {
      LOGGER.warn("Could not generate JSON schema for representation " + representationName);
    }
  }

  /**
   * Recursively converts properties into schemas in ramlProperties, keyed by name. The order of
   * the checks matters: File-typed properties are skipped first, then lists, then primitive,
   * composite and reference types. An unknown element type inside a list throws, while an unknown
   * scalar type is only logged and skipped.
   */
  private void fillProperties(ElementPath parentElementPath, List<Property> properties, Map<String, JsonSchema> ramlProperties) {


    for (Property property : properties) {
      ElementPath propertyPath = parentElementPath.resolve(property.getName());
      String type = property.getType();
      if (DefinitionType.isFile(type)) {
        LOGGER.warn(String.format(
            "A representation's property cannot be of type 'File', it was ignored. Through reference chain '%s'",
            propertyPath));
      } else if (property.isList()) {
        ArraySchema array = new ArraySchema();
        array.setTitle(property.getName());
        array.setRequired(property.isRequired());
        array.setUniqueItems(property.isUniqueItems());

        if (DefinitionType.isPrimitiveType(type)) {
          // A temporary Property carries only name and type, so the item schema gets the property
          // name as title and no min or max bounds.
          Property simpleProperty = new Property();
          simpleProperty.setName(property.getName());
          simpleProperty.setType(getStringOrNullIfEmpty(type));

          array.setItemsSchema(generatePrimitiveSchema(simpleProperty));
        } else if (DefinitionType.isCompositeType(type)) {
          ObjectSchema compositeProperty = newObjectSchema();
          // Nested properties resolve their paths under this property's path, so warnings show the
          // full chain.
          fillProperties(propertyPath, property.getProperties(), compositeProperty.getProperties());

          array.setItemsSchema(compositeProperty);

        } else if (Rwadef2ReferenceHelper.isReferenceType(type)) {
          SimpleTypeSchema reference = newObjectSchema();

          // References point to the named schema added by fillSchema; a reference to
          // representation "Pet" becomes "#/schemas/Pet".
          reference.set$ref("#/schemas/" + Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(type));

          array.setItemsSchema(reference);
        } else {
          throw new RuntimeException(String.format("Unknown type '%s' for property '%s'", type, property.getName()));
        }

        // Keyed by the array title, which equals the property name.
        ramlProperties.put(array.getTitle(), array);
      } else if (DefinitionType.isPrimitiveType(type)) {

        SimpleTypeSchema primitive = generatePrimitiveSchema(property);
        // Required is derived from minOccurs, so minOccurs 0 means optional and 1 means required;
        // list properties use isRequired instead.
        primitive.setRequired(property.getMinOccurs() > 0);
        // The default is stored as a string, even for number, integer and boolean properties.
        primitive.setDefault(getStringOrNullIfEmpty(property.getDefaultValue()));
        ramlProperties.put(property.getName(), primitive);
      } else if (DefinitionType.isCompositeType(type)) {
        // Inline composite objects get no title and no required flag, only their nested
        // properties.
        ObjectSchema compositeProperty = newObjectSchema();
        fillProperties(propertyPath, property.getProperties(), compositeProperty.getProperties());
        ramlProperties.put(property.getName(), compositeProperty);
      } else if (Rwadef2ReferenceHelper.isReferenceType(type)) {
        SimpleTypeSchema propertySchema = newObjectSchema();
        propertySchema.setTitle(property.getName());
        propertySchema.set$ref("#/schemas/" + Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(type));
        propertySchema.setRequired(property.getMinOccurs() > 0);
        ramlProperties.put(propertySchema.getTitle(), propertySchema);
      } else {
        LOGGER.warn(String.format("Could not find type of representation's property '%s', it was ignored.",
            propertyPath));
      }
    }
  }

  /**
   * Matches the method against ActionType constant names ignoring case, so "post", "Post" and
   * "POST" all match a constant named POST. A null method or an unmatched one returns null.
   */
  private ActionType getActionType(String method) {
    String lowercaseMethod;
    if (method == null) {
      return null;
    } else {
      lowercaseMethod = method.toLowerCase();
    }

    for (ActionType actionType : ActionType.values()) {
      if (actionType.name().toLowerCase().equals(lowercaseMethod)) {
        return actionType;
      }
    }
    return null;
  }

  /**
   * Each response is keyed by its code as a string, so 200 becomes "200" and duplicate codes keep
   * only the last response. The schema is computed once on a scratch MimeType, then copied into
   * one body entry per produced media type, each with its own example.
   */
  private void fillResponses(ElementPath operationPath, Map<String, Map<String, Object>> representationSamples,
                             Action action, Operation operation) {
    action.setResponses(new LinkedHashMap<String, Response>());

    for (int i = 0; i < operation.getResponses().size(); i++) {
      com.obletix.definitions.rwadef.model.Response response = operation.getResponses().get(i);
      ElementPath responsePath = operationPath.resolve("responses", i);
      Response ramlResponse = new Response();
      ramlResponse.setDescription(getStringOrNullIfEmpty(response.getDescription()));

      ramlResponse.setBody(new LinkedHashMap<String, MimeType>());

      MimeType ramlOutRepresentation = new MimeType();
      PayLoad outputPayLoad = response.getOutputPayLoad();

      // Payloads without a type and raw payloads (files or raw representations) get no schema, but
      // still get body entries below when the payload itself is present.
      if (outputPayLoad != null && outputPayLoad.getType() != null && !isRawPayload(outputPayLoad)) {
        String payloadType = outputPayLoad.getType();
        if (DefinitionType.isPrimitiveType(payloadType)) {
          Property outRepresentationPrimitive = new Property();
          // Placeholder name, since a bare primitive payload has no property name of its own.
          outRepresentationPrimitive.setName("");
          outRepresentationPrimitive.setType(getStringOrNullIfEmpty(payloadType));
          SimpleTypeSchema outRepresentationSchema = generatePrimitiveSchema(outRepresentationPrimitive);
          try {
            ramlOutRepresentation.setSchema(mapper.writeValueAsString(outRepresentationSchema));
          } catch (JsonProcessingException e) {
            LOGGER.warn("Error when setting mime type schema.", e);
          }
        } else if (Rwadef2ReferenceHelper.isReferenceType(payloadType)) {
          // The body schema is just the representation name, which matches the key fillSchema uses
          // in raml.getSchemas(), so the body refers to that schema instead of inlining it.
          ramlOutRepresentation.setSchema(Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(payloadType));
        } else {
          throw new RuntimeException(String.format("Unknown type '%s' on output payload of response '%s'", payloadType,
              response.getName()));
        }
      }

      // With an output payload but no produced media types, the body map stays empty.
      if (outputPayLoad != null) {
        for (String mediaType : operation.getProduces()) {
          MimeType ramlOutRepresentationWithMediaType = new MimeType();
          ramlOutRepresentationWithMediaType.setSchema(ramlOutRepresentation.getSchema());

          fillExample(representationSamples, response.getExamples(), outputPayLoad, ramlOutRepresentationWithMediaType,
              mediaType);
          ramlResponse.getBody().put(mediaType, ramlOutRepresentationWithMediaType);
        }
      }

      // Headers are set after the body, and only when present.
      fillResponseHeaders(responsePath, ramlResponse, response);
      action.getResponses().put(Integer.toString(response.getCode()), ramlResponse);
    }
  }

  /**
   * An explicit example for the media type wins. If it is an empty string the example becomes null
   * and nothing is generated in its place. Otherwise an example is generated from the payload; any
   * exception is logged and the example is left unset.
   */
  private void fillExample(Map<String, Map<String, Object>> representationSamples, Map<String, String> examples,
                           PayLoad payload, MimeType ramlRepresentationWithMediaType, String mediaType) {
    if (examples.containsKey(mediaType)) {
      ramlRepresentationWithMediaType.setExample(getStringOrNullIfEmpty(examples.get(mediaType)));
    } else {
      try {
        String generatedExampleFromPayLoad = getExampleFromPayLoad(payload, representationSamples, mediaType);
        ramlRepresentationWithMediaType.setExample(getStringOrNullIfEmpty(generatedExampleFromPayLoad));
      } catch (Exception e) {
        LOGGER.warn("Error when writing sample.", e);
      }
    }
  }

  /**
   * Unlike headers, the query parameter map is always set, even when empty. Entries are keyed by
   * parameter name, so duplicate names keep only the last one.
   */
  private void fillQueryParameters(ElementPath operationPath, Action action, Operation operation) {
    action.setQueryParameters(new LinkedHashMap<String, QueryParameter>());

    for (int i = 0; i < operation.getQueryParameters().size(); i++) {
      ElementPath queryParameterPath = operationPath.resolve("queryParameters", i);
      com.obletix.definitions.rwadef.model.QueryParameter queryParameter = operation.getQueryParameters().get(i);
      QueryParameter ramlQueryParameter = new QueryParameter();

      ramlQueryParameter.setDisplayName(getStringOrNullIfEmpty(queryParameter.getName()));
      ramlQueryParameter.setDescription(getStringOrNullIfEmpty(queryParameter.getDescription()));
      ramlQueryParameter.setRequired(queryParameter.isRequired());
      ramlQueryParameter.setExample(getStringOrNullIfEmpty(queryParameter.getExample()));
      ramlQueryParameter.setDefaultValue(getStringOrNullIfEmpty(queryParameter.getDefaultValue()));
      ramlQueryParameter.setRepeat(queryParameter.allowsMultiple());
      ramlQueryParameter.setPattern(queryParameter.getPattern());

      ramlQueryParameter.setMaxLength(ConversionUtils.intValue(queryParameter.getMaxLength(), queryParameterPath));
      ramlQueryParameter.setMinLength(ConversionUtils.intValue(queryParameter.getMinLength(), queryParameterPath));

      // Enumeration is copied only for string-typed query parameters.
      if (DefinitionType.STRING.hasType(queryParameter.getType())) {
        ramlQueryParameter.setEnumeration(queryParameter.getEnumeration());
      }

      Raml08Type raml08Type = Raml08Type.toRamlType(queryParameter.getType());
      ramlQueryParameter.setType(raml08Type.getParamType());
      action.getQueryParameters().put(queryParameter.getName(), ramlQueryParameter);
    }
  }

  /**
   * Only path variables that ConversionUtils confirms appear in the resource path become uri
   * parameters; the rest are dropped. Entries are keyed by variable name, and no required flag or
   * default value is written.
   */
  private void fillPathVariables(ElementPath elementPath, Resource ramlResource,
                                 com.obletix.definitions.rwadef.model.Resource resource) {

    ramlResource.setUriParameters(new LinkedHashMap<String, UriParameter>());

    for (int i = 0; i < resource.getPathVariables().size(); i++) {
      ElementPath pathVariablePath = elementPath.resolve("pathVariables", i);
      PathVariable pathVariable = resource.getPathVariables().get(i);
      String pathVariableName = pathVariable.getName();

      if (ConversionUtils.isPathVariableDeclaredInPath(pathVariableName, resource.getResourcePath(), pathVariablePath)) {
        UriParameter uriParam = new UriParameter();

        uriParam.setDisplayName(getStringOrNullIfEmpty(pathVariableName));
        uriParam.setDescription(getStringOrNullIfEmpty(pathVariable.getDescription()));
        uriParam.setExample(getStringOrNullIfEmpty(pathVariable.getExample()));
        uriParam.setRepeat(pathVariable.allowsMultiple());
        uriParam.setPattern(pathVariable.getPattern());
        uriParam.setMaxLength(ConversionUtils.intValue(pathVariable.getMaxLength(), pathVariablePath));
        uriParam.setMinLength(ConversionUtils.intValue(pathVariable.getMinLength(), pathVariablePath));

        if (DefinitionType.STRING.hasType(pathVariable.getType())) {
          uriParam.setEnumeration(pathVariable.getEnumeration());
        }

        Raml08Type raml08Type = Raml08Type.toRamlType(pathVariable.getType());
        uriParam.setType(raml08Type.getParamType());

        ramlResource.getUriParameters().put(pathVariableName, uriParam);
      }
    }
  }

  /**
   * A reference to a representation found in the contract is raw exactly when that representation
   * is marked raw. A reference that names no known representation, and any other type, falls
   * through to the File check. For example, a reference to a raw representation "Blob" returns
   * true.
   */
  private boolean isRawPayload(PayLoad payload) {
    if (Rwadef2ReferenceHelper.isReferenceType(payload.getType())) {
      Representation payloadType = contract.getRepresentation(Rwadef2ReferenceHelper
          .getReferenceNameWithoutPrefix(payload.getType()));
      if (payload.getType() != null && payloadType != null) {
        return payloadType.isRaw();
      }
    }
    return DefinitionType.isFile(payload.getType());
  }


  /**
   * Chooses the body shape by payload type, checked in order: form, raw, primitive, reference; any
   * other type throws. Then one MimeType per consumed media type receives the shared schema, form
   * parameters for web-form media types, and an example.
   */
  private void fillInputRepresentation(ElementPath operationPath, Map<String, Map<String, Object>> representationSamples,
                                       Action action, Operation operation, MimeType ramlInputBody) {
    PayLoad inputPayload = operation.getInputPayLoad();
    if (inputPayload == null || inputPayload.getType() == null) {
      return;
    }

    String inputPayloadType = inputPayload.getType();
    ElementPath inputPayloadPath = operationPath.resolve("inputPayLoad");

    // Copied into a LinkedHashSet so the raw branch can add multipart without changing the
    // operation's own list, and repeated media types give a single body entry.
    Set<String> operationConsumes = new LinkedHashSet<>(EvalUtils.safeNullList(operation.getConsumes()));

    if ("form".equals(inputPayloadType)) {
      // Form payloads are described through RAML form parameters.
      fillFormParameters(inputPayloadPath, inputPayload.getFormParameters(), ramlInputBody);
    } else if (isRawPayload(inputPayload)) {
      // For RAML 0.8, we have to use the form parameter of type "file" to
      // allow file sending
      FormParameter formParameter = new FormParameter();
      // RAML 0.8 sends files through a single form parameter of type file, named "file" here.
      formParameter.setName("file");
      formParameter.setType(Raml08Type.FILE.name().toLowerCase());
      fillFormParameters(inputPayloadPath, Arrays.asList(formParameter), ramlInputBody);
      // Appended after the consumed types unless it is already among them, so the file parameter
      // has a multipart body to appear in.
      operationConsumes.add(MediaType.MULTIPART_FORM_DATA.getName());
    } else if (DefinitionType.isPrimitiveType(inputPayloadType)) {
      Property inRepresentationPrimitive = new Property();
      inRepresentationPrimitive.setName("");
      inRepresentationPrimitive.setType(getStringOrNullIfEmpty(inputPayloadType));
      SimpleTypeSchema inRepresentationSchema = generatePrimitiveSchema(inRepresentationPrimitive);
      try {
        ramlInputBody.setSchema(mapper.writeValueAsString(inRepresentationSchema));
      } catch (JsonProcessingException e) {
        LOGGER.warn("Error when setting mime type schema.", e);
      }
    } else if (Rwadef2ReferenceHelper.isReferenceType(inputPayloadType)) {
      ramlInputBody.setSchema(Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(inputPayloadType));
    } else {
      throw new RuntimeException(String.format("Unknown type '%s' on input payload of operation '%s'", inputPayloadType,
          operation.getSummary()));
    }

    // The body map is replaced here. With no consumed types in a non-raw case it stays empty, so
    // the schema built above is not used.
    action.setBody(new LinkedHashMap<String, MimeType>());
    for (String mediaType : operationConsumes) {
      MimeType ramlInRepresentationWithMediaType = new MimeType();
      ramlInRepresentationWithMediaType.setSchema(ramlInputBody.getSchema());

      // Form parameters appear only under web-form media types; for a form payload, a JSON media
      // type entry gets neither schema nor form parameters.
      if (MediaType.isWebFormMediaType(mediaType)) {
        ramlInRepresentationWithMediaType.setFormParameters(ramlInputBody.getFormParameters());
      }

      fillExample(representationSamples, operation.getExamples(), inputPayload, ramlInRepresentationWithMediaType,
          mediaType);
      action.getBody().put(mediaType, ramlInRepresentationWithMediaType);
    }
  }

  /**
   * A null or empty list leaves formParameters unset. Otherwise each parameter is stored as a
   * one-element list under its name, since the RAML model maps names to lists; duplicate names
   * keep the last. Maximum and minimum are converted to BigDecimal, and a value that fails
   * conversion is logged and left unset.
   */
  private void fillFormParameters(ElementPath inputPayloadPath, List<FormParameter> formParameters,
                                  MimeType ramlInRepresentation) {
    if (formParameters == null || formParameters.isEmpty()) {
      return;
    }
    ramlInRepresentation.setFormParameters(new LinkedHashMap<String, List<org.raml.model.parameter.FormParameter>>());

    for (int i = 0; i < formParameters.size(); i++) {
      FormParameter formParameter = formParameters.get(i);
      ElementPath formParameterPath = inputPayloadPath.resolve("formParameters", i);
      org.raml.model.parameter.FormParameter ramlFormParameter = new org.raml.model.parameter.FormParameter();

      ramlFormParameter.setDefaultValue(getStringOrNullIfEmpty(formParameter.getDefaultValue()));
      ramlFormParameter.setDescription(getStringOrNullIfEmpty(formParameter.getDescription()));
      ramlFormParameter.setDisplayName(getStringOrNullIfEmpty(formParameter.getName()));
      ramlFormParameter.setExample(getStringOrNullIfEmpty(formParameter.getExample()));
      ramlFormParameter.setRepeat(formParameter.allowsMultiple());
      ramlFormParameter.setRequired(formParameter.isRequired());
      ramlFormParameter.setPattern(formParameter.getPattern());

      ramlFormParameter.setMaxLength(ConversionUtils.intValue(formParameter.getMaxLength(), formParameterPath));
      ramlFormParameter.setMinLength(ConversionUtils.intValue(formParameter.getMinLength(), formParameterPath));

      // This compares the type with the STRING name exactly, while headers and query parameters
      // use hasType.
      if (DefinitionType.STRING.getName().equals(formParameter.getType())) {
        ramlFormParameter.setEnumeration(formParameter.getEnumeration());
      }

      Raml08Type raml08Type = Raml08Type.toRamlType(formParameter.getType());
      ramlFormParameter.setType(raml08Type.getParamType());

      try {
        ramlFormParameter.setMaximum(ConversionUtils.toBigDecimal(formParameter.getMaximum()));
      } catch (Exception e1) {
        LOGGER.warn("Max property is not a number: " + formParameter.getMaximum());
      }

      try {
        ramlFormParameter.setMinimum(ConversionUtils.toBigDecimal(formParameter.getMinimum()));
      } catch (Exception e1) {
        LOGGER.warn("Min property is not a number: " + formParameter.getMinimum());
      }

      // Keyed by the raw name, while the display name is null when the name is empty.
      ramlInRepresentation.getFormParameters().put(formParameter.getName(),
          Collections.singletonList(ramlFormParameter));
    }
  }

  /**
   * A primitive payload gets SampleUtils' default example value for the "value" field. A reference
   * payload uses the precomputed sample of the named representation, which is null if the name is
   * unknown. Any other type has a null sample. The normalized type, the reference name without its
   * prefix, goes to the media-type conversion.
   */
  private String getExampleFromPayLoad(PayLoad payLoad, Map<String, Map<String, Object>> representationSamples,
                                       String mediaType) {
    Object sample;
    String normalizedPayloadType;

    String payloadType = payLoad.getType();
    if (DefinitionType.isPrimitiveType(payloadType)) {
      normalizedPayloadType = payloadType;
      sample = SampleUtils.getPropertyDefaultExampleValue(payloadType, "value");
    } else if (Rwadef2ReferenceHelper.isReferenceType(payloadType)) {
      normalizedPayloadType = Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(payLoad.getType());
      sample = representationSamples.get(normalizedPayloadType);
    } else {
      normalizedPayloadType = payloadType;
      sample = null;
    }

    if (payLoad.isArray()) {
      // Array payloads wrap the sample in a one-element list, so a Pet sample becomes [petSample]
      // and a null sample becomes [null].
      sample = Collections.singletonList(sample);
    }

    return SampleUtils.convertSampleAccordingToMediaType(sample, mediaType, normalizedPayloadType);
  }

  /**
   * Properties are preset to an empty LinkedHashMap so fillProperties can put into getProperties()
   * directly and keep declaration order.
   */
  private ObjectSchema newObjectSchema() {
    ObjectSchema objectSchema = new ObjectSchema();
    objectSchema.setProperties(new LinkedHashMap<String, JsonSchema>());
    return objectSchema;
  }

  /**
   * Null and empty strings both become null, so setters receive no empty strings.
   */
  private String getStringOrNullIfEmpty(String value) {
    if (EvalUtils.isNullOrEmpty(value)) {
      return null;
    }
    return value;
  }
}
