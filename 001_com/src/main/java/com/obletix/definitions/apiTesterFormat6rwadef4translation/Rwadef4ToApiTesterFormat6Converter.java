package com.obletix.definitions.apiTesterFormat6rwadef4translation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.obletix.common.StringUtils;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.model.Atf6ConversionContext;
import com.obletix.definitions.apiTesterFormat6rwadef4translation.utils.EnvironmentUtils;
import com.obletix.definitions.apitesterformat6.ApiTesterFormat;
import com.obletix.definitions.apitesterformat6.EntityTreeNode;
import com.obletix.definitions.apitesterformat6.Environment;
import com.obletix.definitions.apitesterformat6.EnvironmentVariable;
import com.obletix.definitions.apitesterformat6.Form;
import com.obletix.definitions.apitesterformat6.FormItem;
import com.obletix.definitions.apitesterformat6.FormItemType;
import com.obletix.definitions.apitesterformat6.HttpMethodDefinition;
import com.obletix.definitions.apitesterformat6.HttpRequest;
import com.obletix.definitions.apitesterformat6.ImportedFrom;
import com.obletix.definitions.apitesterformat6.Project;
import com.obletix.definitions.apitesterformat6.RequestBody;
import com.obletix.definitions.apitesterformat6.RequestBodyType;
import com.obletix.definitions.apitesterformat6.RequestHeader;
import com.obletix.definitions.apitesterformat6.Service;
import com.obletix.definitions.apitesterformat6.Uri;
import com.obletix.definitions.apitesterformat6.UriQuery;
import com.obletix.definitions.apitesterformat6.UriQueryParam;
import com.obletix.definitions.apitesterformat6.UriScheme;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.helper.Rwadef4Helpers;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Converts an RWADef4 definition, or a single operation of it, into the tester format. It builds
 * one request per operation, grouped by section, and one environment per base URL carrying the
 * security placeholder variables.
 */
public class Rwadef4ToApiTesterFormat6Converter extends DefinitionConverter<Definition, ApiTesterFormat> {
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String MEDIA_TYPE_WEB_FORM = "application/x-www-form-urlencoded";
	private static final String MEDIA_TYPE_MULTIPART_FORM = "multipart/form-data";
	private static final String COMPONENT_JSON_REFERENCE_PREFIX = "#/components/";
	private static final String COMPONENT_RESPONSE_JSON_REFERENCE_PREFIX = COMPONENT_JSON_REFERENCE_PREFIX + "responses/";
	private static final String COMPONENT_QUERY_PARAMETERS_JSON_REFERENCE_PREFIX = COMPONENT_JSON_REFERENCE_PREFIX + "queryParameters/";
	private static final String COMPONENT_HEADERS_JSON_REFERENCE_PREFIX = COMPONENT_JSON_REFERENCE_PREFIX + "headers/";
	private static final String RESOURCE_JSON_REFERENCE_PREFIX = "#/contract/resources/";
	private static final String DATATYPE_JSON_REFERENCE_PREFIX = "#/contract/types/";

	private static final List<String> FORM_MEDIA_TYPES = Arrays.asList(MEDIA_TYPE_WEB_FORM, MEDIA_TYPE_MULTIPART_FORM);
	private static final String HOST_EXAMPLE = "example.com";
	private static final String URI_EXAMPLE = "https://" + HOST_EXAMPLE;
	private static final BaseUrl DEFAULT_BASE_URL = new BaseUrl().url(URI_EXAMPLE);

	private static final ObjectMapper OBJECT_MAPPER_FOR_VALUE = new ObjectMapper();
	private static final Set<Method> METHODS_WITH_BODY = Sets.newHashSet(Method.PATCH, Method.PUT, Method.POST);
	private static final Set<Method> STANDARD_METHODS = Sets.newHashSet(Method.values());
	/**
	 * Shared sentinel standing for "no authentication". It is matched by equals in the securedBy
	 * filters.
	 */
	public static final SecurityScheme NO_AUTHENTICATION_SECURITY_SCHEME = new SecurityScheme();

	private final Definition definition;
	private final UUID operationId;
	private final Atf6ConversionContext context;

	/**
	 * Security placeholder variables collected while the requests are converted, keyed by variable
	 * name, each with an empty value. Every environment receives all of them.
	 */
	private final Map<String, String> environmentVariables;

	/**
	 * Constructs a new converter with definition and convert context.
	 *
	 * @param definition the definition to convert
	 * @param operationId the ID of the operation to convert. If null, converts the entire definition.
	 * @param context the conversion context
	 */
	private Rwadef4ToApiTesterFormat6Converter(Definition definition, UUID operationId, Atf6ConversionContext context) {
		super(new TranslationResult<>());
		this.definition = definition;
		this.operationId = operationId;
		this.context = context;
		this.environmentVariables = new LinkedHashMap<>();
	}

	/**
	 * Converts the entire Rwadef4 definition to an ApiTesterFormat.
	 *
	 * @param definition the RWADef4 definition to convert
	 * @param context the conversion context
	 * @return a TranslationResult containing the converted ApiTesterFormat
	 */
	public static TranslationResult<ApiTesterFormat> convertRwadef4IntoApiTesterFormat6(Definition definition, Atf6ConversionContext context) {
		return new Rwadef4ToApiTesterFormat6Converter(definition, null, context).convertDefinition();
	}

	/**
	 * Converts a specific operation from the Rwadef4 definition to an ApiTesterFormat.
	 *
	 * @param definition the RWADef4 definition
	 * @param operationId the ID of the operation to convert
	 * @param context the conversion context
	 * @return a TranslationResult containing the converted ApiTesterFormat
	 */
	public static TranslationResult<ApiTesterFormat> convertOperationFromRwadef4IntoApiTesterFormat6(Definition definition, UUID operationId, Atf6ConversionContext context) {
		return new Rwadef4ToApiTesterFormat6Converter(definition, operationId, context).convertDefinition();
	}

	/**
	 * Main conversion method that handles the entire definition.
	 *
	 * @return a TranslationResult containing the converted ApiTesterFormat
	 */
	private TranslationResult<ApiTesterFormat> convertDefinition() {
		translationResult.setResult(new ApiTesterFormat());

		String projectName = generateProjectName(definition);
		EntityTreeNode rootEntityTreeNode = operationId != null ? getSpecificOperationEntityTreeNode() : buildEntityTreeNode(projectName);
		// Entities must be built before the environments: building the requests is what fills
		// environmentVariables with the security placeholders, and generateEnvironments copies
		// that map into every environment.
		translationResult.getResult().entities.add(rootEntityTreeNode);
		generateEnvironments(projectName);

		return translationResult;
	}

	/**
	 * Generates the project name from the definition.
	 *
	 * @param definition the RWADef4 definition
	 * @return the generated project name
	 */
	private String generateProjectName(Definition definition) {
		// Example: name "Pets" and version "1.0" give "Pets 1.0". This name is used for both the
		// project and each environment.
		return definition.info.name + " " + definition.info.version;
	}

	/**
	 * Computes the base URL to use for the conversion.
	 *
	 * @param definition the RWADef4 definition
	 * @param context the conversion context
	 * @return the computed BaseUrl
	 */
	private BaseUrl computeBaseUrl(Definition definition, Atf6ConversionContext context) {
		Optional<BaseUrl> specifiedBaseUrlWithId = Optional.ofNullable(definition.contract.baseUrls.get(context.baseUrlId));
		if (specifiedBaseUrlWithId.isPresent()) {
			return specifiedBaseUrlWithId.get();
		}
		Optional<String> specifiedBaseUrlWithUrl = Optional.ofNullable(context.defaultBaseUrl);
		if (specifiedBaseUrlWithUrl.isPresent()) {
			return new BaseUrl().url(specifiedBaseUrlWithUrl.get());
		}
		Optional<BaseUrl> firstPublishedBaseUrl = Rwadef4Helpers.getFirstPublishedBaseUrl(definition);
		return firstPublishedBaseUrl.orElse(DEFAULT_BASE_URL);
	}

	/**
	 * Builds the entire EntityTreeNode structure.
	 *
	 * @param projectName the name of the project
	 * @return the built EntityTreeNode
	 */
	private EntityTreeNode buildEntityTreeNode(String projectName) {
		return new EntityTreeNode()
			.setEntity(new Project().setName(projectName).setDescription(definition.info.description).setImportedFrom(context.projectId))
			.addChildren(getTesterRequestsFromUnsortedOperations())
			.addChildren(getTesterServicesFromSections());
	}

	/**
	 * Converts only the operation whose id matches. When none matches, an empty node is returned,
	 * with no entity.
	 */
	private EntityTreeNode getSpecificOperationEntityTreeNode() {
		if (operationId != null) {
			for (com.obletix.definitions.rwadef4.Resource resource : definition.contract.resources.values()) {
				for (Map.Entry<UUID, Operation> entry : resource.operations.entrySet()) {
					if (entry.getKey().equals(operationId)) {
						return new EntityTreeNode().setEntity(getTesterRequestFromOperationAndCurrentProject(resource, entry.getValue(), entry.getKey()));
					}
				}
			}
		}
		return new EntityTreeNode();
	}

	/**
	 * Generates environments for the project.
	 *
	 * @param projectName the name of the project
	 */
	private void generateEnvironments(String projectName) {
		// An explicit base URL id or default URL in the context gives exactly one environment.
		// Otherwise there is one environment per published base URL.
		List<BaseUrl> baseUrls = hasBaseUrlSpecifiedInContext() ? Collections.singletonList(computeBaseUrl(definition, context)) : Rwadef4Helpers.getPublishedBaseUrls(definition);
		// Only the published-base-URL path can reach this point empty, because the singleton list
		// always holds one entry. Adding to it therefore relies on getPublishedBaseUrls returning
		// a mutable list.
		if (baseUrls.isEmpty()) {
			baseUrls.add(DEFAULT_BASE_URL);
		}
		baseUrls.forEach(baseUrl -> {
			Environment environment = buildEnvironment(projectName, baseUrl.url);
			translationResult.getResult().environments.add(environment);
		});
	}

	private boolean hasBaseUrlSpecifiedInContext() {
		return context.baseUrlId != null || context.defaultBaseUrl != null;
	}

	private Environment buildEnvironment(String projectName, String url) {
		Environment environment = new Environment()
			.setName(projectName)
			.setImportedFrom(new ImportedFrom().setProjectId(context.projectId).setBaseUrlId(context.baseUrlId))
			.addVariable(UUID.randomUUID().toString(), new EnvironmentVariable().setName("BaseUrl").setValue(url).setEnabled(true).setPrivate(false));
		// Every security placeholder collected while building requests is added to each
		// environment as a private, enabled variable with an empty value. LinkedHashMap keeps the
		// order in which the placeholders were first met.
		environmentVariables.forEach((key, value) -> environment.addVariable(UUID.randomUUID().toString(), new EnvironmentVariable().setName(key).setValue(value).setEnabled(true).setPrivate(true)));
		return environment;
	}

	/**
	 * Retrieves tester requests from unsorted operations.
	 *
	 * @return a list of EntityTreeNodes representing tester requests
	 */
	private List<EntityTreeNode> getTesterRequestsFromUnsortedOperations() {
		List<String> unsortedElementsOrder = definition.contract.unsortedElementOrder;
		List<UUID> unsortedResourcesIds = extractResourceIdsFromOrder(unsortedElementsOrder);
		return createTesterOperationEntitiesFromResourceIds(unsortedResourcesIds);
	}

	/**
	 * Retrieves tester services from sections.
	 *
	 * @return a list of EntityTreeNodes representing tester services
	 */
	private List<EntityTreeNode> getTesterServicesFromSections() {
		return definition.contract.sections.values().stream().map(this::getTesterServiceFromSection).collect(Collectors.toList());
	}

	/**
	 * Converts a Section to a Service EntityTreeNode.
	 *
	 * @param section the Section to convert
	 * @return the converted Service EntityTreeNode
	 */
	private EntityTreeNode getTesterServiceFromSection(Section section) {
		Service service = new Service().setName(section.name).setDescription(section.description);
		List<UUID> resourcesIds = extractResourceIdsFromOrder(section.elementOrder);
		return new EntityTreeNode().setEntity(service).setChildren(createTesterOperationEntitiesFromResourceIds(resourcesIds));
	}

	/**
	 * Extracts resource IDs from an order list.
	 *
	 * @param unsortedElementsOrder the list of element orders
	 * @return a list of resource UUIDs
	 */
	private List<UUID> extractResourceIdsFromOrder(List<String> unsortedElementsOrder) {
		if (unsortedElementsOrder == null) {
			return newEditableList();
		}
		// Order entries that are not resource pointers, such as other element kinds, are skipped.
		// The remainder after the prefix must be a valid UUID, or UUID.fromString throws.
		return unsortedElementsOrder.stream()
                                    .filter(jsonPointer -> jsonPointer.startsWith(RESOURCE_JSON_REFERENCE_PREFIX))
                                    .map(resourceJsonPointer -> resourceJsonPointer.substring(RESOURCE_JSON_REFERENCE_PREFIX.length()))
                                    .map(UUID::fromString)
                                    .collect(Collectors.toList());
	}

	/**
	 * Creates tester operation entities from resource IDs.
	 *
	 * @param resourcesIds the list of resource IDs
	 * @return a list of EntityTreeNodes representing tester operations
	 */
	private List<EntityTreeNode> createTesterOperationEntitiesFromResourceIds(List<UUID> resourcesIds) {
		// An id without a matching resource gives null here, and createTesterRequestsFromResource
		// would then fail on it.
		return resourcesIds.stream()
                           .map(resourceId -> definition.contract.resources.get(resourceId))
                           .map(this::createTesterRequestsFromResource)
                           .flatMap(Collection::stream)
                           .collect(Collectors.toList());
	}

	/**
	 * Creates tester requests from a resource.
	 *
	 * @param resource the resource to convert
	 * @return a list of EntityTreeNodes representing tester requests
	 */
	private List<EntityTreeNode> createTesterRequestsFromResource(com.obletix.definitions.rwadef4.Resource resource) {
		// A resource without an operations map contributes no requests. Otherwise there is one
		// request per operation, in map order.
		return Optional.ofNullable(resource.operations)
                       .map(LinkedHashMap::entrySet)
                       .map(operations -> operations.stream()
                                                    .map(operation -> getTesterRequestFromOperationAndCurrentProject(resource, operation.getValue(), operation.getKey()))
                                                    .map(EntityTreeNode::new)
                                                    .collect(Collectors.toList()))
                       .orElse(newEditableList());
	}

	/**
	 * Converts an Operation to an HttpRequest.
	 *
	 * @param resource the resource containing the operation
	 * @param operation the operation to convert
	 * @param operationId the ID of the operation
	 * @return the converted HttpRequest
	 */
	private HttpRequest getTesterRequestFromOperationAndCurrentProject(com.obletix.definitions.rwadef4.Resource resource, Operation operation, UUID operationId) {

		// Security scheme query parameters come first and the operation's own parameters are
		// appended after them. This relies on the returned list being mutable, which
		// getR4SchemesQueryParameters guarantees by always building an ArrayList.
		List<UriQueryParam> operationQueryParamsWithSecuritySchemesParams = getSecuritySchemesQueryParameters(resource, operation);
		operationQueryParamsWithSecuritySchemesParams.addAll(getOperationQueryParameters(operation));

		return new HttpRequest()
			.setId(operationId)
			.setName(getRequestName(resource, operation))
			.setDescription(operation.description)
			.setUri(EnvironmentUtils.buildEnvironmentUri(resource, operationQueryParamsWithSecuritySchemesParams))
			.setUriEditor(!operationQueryParamsWithSecuritySchemesParams.isEmpty())
			.setMethod(getTesterMethod(operation))
			.setBody(getTesterBody(operation))
			.setHeaders(getAllRequestHeaders(resource, operation));
	}

	/**
	 * Get all headers of the request by gathering headers defined in the operation, header defined in security scheme,
	 * body content types and the accept header.
	 *
	 * @param resource the resource containing the operation
	 * @param operation the operation to convert headers from
	 * @return the list of converted headers
	 */
	private List<RequestHeader> getAllRequestHeaders(com.obletix.definitions.rwadef4.Resource resource, Operation operation) {
		List<RequestHeader> operationHeaders = getOperationHeaders(operation);
		List<RequestHeader> securityHeaders = getSecuritySchemesHeaders(resource, operation);
		List<RequestHeader> contentTypeHeaders = getContentTypeHeaders(operation);
		Optional<RequestHeader> acceptHeader = getTesterAcceptHeaderIfAny(operation);
		List<RequestHeader> headers = new ArrayList<>();
		// Header order is security headers, then operation headers, then one Content-Type per body
		// media type, then Accept last.
		headers.addAll(securityHeaders);
		headers.addAll(operationHeaders);
		headers.addAll(contentTypeHeaders);
		acceptHeader.ifPresent(headers::add);
		return headers;
	}

	private Optional<RequestHeader> getTesterAcceptHeaderIfAny(Operation operation) {
		if (operation.responses != null && !operation.responses.isEmpty()) {
			// The Accept header is derived only from the first declared response and that
			// response's first body. An unresolvable response reference gives no Accept header.
			Response firstResponse = resolveResponseReferenceIfNecessary(operation.responses.values().stream().findFirst().get());
			if (firstResponse == null) {
				return Optional.empty();
			}

			return firstResponse.bodies.values().stream().findFirst()
				.map(body -> new RequestHeader().setName(HEADER_ACCEPT).setValue(String.join(", ", getBodyMediaTypesOrAllMediaTypes(body))).setEnabled(true));
		}
		return Optional.empty();
	}

	/**
	 * An empty or missing body media type list falls back to the contract-wide media types.
	 */
	private List<String> getBodyMediaTypesOrAllMediaTypes(DataType<?> body) {
		if (body.mediaTypes != null && !body.mediaTypes.isEmpty()) {
			return body.mediaTypes;
		}
		return definition.contract.mediaTypes;
	}

	/**
	 * Resolves the item as a response reference if necessary
	 *
	 * @param item Item that could be response or reference response object
	 * @return Response
	 */
	private Response resolveResponseReferenceIfNecessary(ResponseOrReference item) {
		if (item == null) {
			return null;
		} else {
			// Only references under "#/components/responses/" are resolved. Anything else is cast
			// to Response directly.
			return isReferenceToResponseComponent(item)
				? resolveResponseReference((ResponseReference) item)
				: (Response) item;
		}
	}

	private boolean isReferenceToResponseComponent(ResponseOrReference item) {
		return item instanceof ResponseReference
			&& ((ResponseReference) item).reference.startsWith(COMPONENT_RESPONSE_JSON_REFERENCE_PREFIX);
	}

	private Response resolveResponseReference(ResponseReference responseComponentReference) {
		return ReferenceResolver.resolveResponseComponent(translationResult, definition, responseComponentReference).orElse(null);
	}

	/**
	 * Gets the body of the HTTP request based on the operation's.
	 *
	 * @param operation the operation containing the body
	 * @return the RequestBody
	 */
	private RequestBody getTesterBody(Operation operation) {
		// A missing or empty bodies map means no request body. Only the first body is ever used.
		if (operation.bodies == null || operation.bodies.isEmpty()) {
			return null;
		}
		Optional<DataType<?>> selectedBodyOption = getSelectedBody(operation);
		if (!selectedBodyOption.isPresent()) {
			return null;
		}
		DataType<?> selectedBody = selectedBodyOption.get();
		List<RequestHeader> contentTypeHeaders = getTesterContentTypeHeaders(selectedBody);

		// Only the first media type's header is enabled by getTesterContentTypeHeaders, so this
		// picks the first media type of the selected body. It is null when the body has no media
		// types and the contract has none either.
		RequestHeader contentTypeHeader = contentTypeHeaders.stream().filter(requestHeader -> requestHeader.enabled).findFirst().orElse(null);

		// The form check runs before the file check, so a form media type wins even when the body
		// type is a file.
		if (isForm(contentTypeHeader)) {
			return new RequestBody().setBodyType(RequestBodyType.Form)
				.setFormBody(new Form().setEncoding(contentTypeHeader.value.toLowerCase()).setItems(getTesterFormItems(selectedBody)));
		}
		if (isFile(selectedBody)) {
			return new RequestBody().setBodyType(RequestBodyType.File);
		}
		// Any other body becomes a text body holding the example, default or enumeration value, or
		// "" when none exists.
		return new RequestBody().setBodyType(RequestBodyType.Text).setTextBody(getValueAsString(selectedBody));
	}

	private Optional<DataType<?>> getSelectedBody(Operation operation) {
		return operation.bodies.values().stream().findFirst();
	}

	/**
	 * Retrieves the list of FormItems from the properties of the bodies.
	 *
	 * @param typeDeclaration the type declaration containing properties
	 * @return the list of FormItems
	 */
	private List<FormItem> getTesterFormItems(DataType<?> typeDeclaration) {
		ObjectDataType objectDefinition = getObject(typeDeclaration);
		if (objectDefinition == null) {
			return newEditableList();
		}
		return objectDefinition.properties.values().stream()
                                          .map(property -> {
                                              // Form items are enabled only for required
                                              // properties. File properties get no value.
                                              FormItem formItem = new FormItem().setName(property.name).setEnabled(property.isRequired());
                                              if (property.isFile()) {
                                                  formItem.setType(FormItemType.File);
                                              }
                                              else {
                                                  formItem.setType(FormItemType.Text).setValue(getValueAsString(property));
                                              }
                                              return formItem;
                                          })
                                          .collect(Collectors.toList());
	}

	/**
	 * References are followed recursively until an object type is found. A non-object,
	 * non-reference type gives null, which getTesterFormItems turns into an empty list.
	 */
	private ObjectDataType getObject(DataType<?> typeDeclaration) {
		if (typeDeclaration.isObject()) {
			return (ObjectDataType) typeDeclaration;
		}
		else if (typeDeclaration.isReference()) {
			DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
			return getObject(dataType);
		}
		return null;
	}

	/**
	 * This method create one content type header per media type considering in the order they are
	 * created that the first one is the one the user will choose in interface.
	 * The body is built from this list since the Tester Body contains a flag considered enabled if the header is enabled.
	 *
	 * @param selectedBody body of the request to get content types from
	 * @return the list of content type headers, only the first one enabled
	 */
	private List<RequestHeader> getTesterContentTypeHeaders(DataType<?> selectedBody) {
		List<RequestHeader> headers = getBodyMediaTypesOrAllMediaTypes(selectedBody)
			.stream()
			.map(mediaType -> new RequestHeader().setName(HEADER_CONTENT_TYPE).setValue(mediaType))
			.collect(Collectors.toList());
		// Only the first Content-Type is enabled. The others stay in the list as disabled choices
		// the user can switch to.
		headers.stream().findFirst().ifPresent(requestHeader -> requestHeader.setEnabled(true));
		return headers;
	}

	/**
	 * Retrieves the content type headers from an operation.
	 *
	 * @param operation the operation containing the body
	 * @return a list of RequestHeaders
	 */
	private List<RequestHeader> getContentTypeHeaders(Operation operation) {
		Optional<DataType<?>> selectedBodyOption = getSelectedBody(operation);
		if (!selectedBodyOption.isPresent()) {
			return newEditableList();
		}
		DataType<?> selectedBody = selectedBodyOption.get();
		return getTesterContentTypeHeaders(selectedBody);
	}

	/**
	 * Converts the method definition from an Operation.
	 *
	 * @param operation the operation containing the method
	 * @return the HttpMethodDefinition
	 */
	private HttpMethodDefinition getTesterMethod(Operation operation) {
		return new HttpMethodDefinition()
			.setName(operation.method.name())
			.setCustom(!STANDARD_METHODS.contains(operation.method))
			.setRequestBody(METHODS_WITH_BODY.contains(operation.method) && !operation.bodies.isEmpty());
	}

	/**
	 * create the entire Uri from the endpoint and the query params.
	 *
	 * @param resource the resource containing the URI
	 * @param operationQueryParameters the query parameters for the URI
	 * @param endpointToTest the base URL to use
	 * @return the Uri
	 */
	private Uri getTesterUri(com.obletix.definitions.rwadef4.Resource resource, List<UriQueryParam> operationQueryParameters, BaseUrl endpointToTest) {
		try {
			URI uri = new URI(endpointToTest.url);
			Uri testerUri = new Uri().setScheme(getUriSchemeOfURI(uri)).setHost(uri.getAuthority()).setPath(uri.getPath() + resource.path);
			if (!operationQueryParameters.isEmpty()) {
				testerUri.setQuery(new UriQuery().setItems(operationQueryParameters).setDelimiter('&'));
			}
			return testerUri;
		} catch (URISyntaxException e) {
			// An unparsable base URL records a warning and falls back to https on example.com
			// without any path.
			Rwadef4ToApiTesterFormat6ConversionMessage.INVALID_TESTER_URI.addMessage(this, resource.getElementPath(), ValidationMessage.Type.warning, endpointToTest);
			return new Uri().setScheme(UriScheme.HTTPS_SCHEME).setHost(HOST_EXAMPLE);
		}
	}

	private UriScheme getUriSchemeOfURI(URI uri) {
		String scheme = uri.getScheme();
		if (StringUtils.isNullOrEmpty(scheme)) {
			return UriScheme.HTTPS_SCHEME;
		}
		// A scheme with no matching UriScheme constant makes valueOf throw
		// IllegalArgumentException. A missing scheme defaults to https.
		return UriScheme.valueOf(scheme);
	}

	/**
	 * Generates the request name based on the resource and operation.
	 *
	 * @param resource the resource containing the operation
	 * @param operation the operation to convert
	 * @return the generated request name
	 */
	private String getRequestName(com.obletix.definitions.rwadef4.Resource resource, Operation operation) {
		if (StringUtils.isNullOrEmpty(operation.name)) {
			// Without an operation name the request is named from the method and path, for example
			// "GET /users/{id}".
			return operation.method.name() + " " + resource.path;
		}
		return operation.name;
	}

	/**
	 * Retrieves query parameters from an operation.
	 *
	 * @param operation the operation to convert
	 * @return the list of query parameters
	 */
	private List<UriQueryParam> getOperationQueryParameters(Operation operation) {
		return operation.queryParameters.values().stream().map(this::getOperationQueryParam).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
	}

	/**
	 * Converts a query parameter declaration to a UriQueryParam.
	 *
	 * @param header the query parameter declaration to convert
	 * @return an Optional containing the UriQueryParam, if present
	 */
	private Optional<UriQueryParam> getOperationQueryParam(DataType<?> header) {
		return Optional.ofNullable(resolveQueryParameterReferenceIfNecessary(header))
			.map(
				solvedQueryParameterDataType -> new UriQueryParam()
					.setName(solvedQueryParameterDataType.name)
					.setValue(getValueAsString(solvedQueryParameterDataType))
					.setEnabled(Optional.ofNullable(solvedQueryParameterDataType.required).orElse(false))
			);
	}

	/**
	 * Retrieves headers from an operation.
	 *
	 * @param operation the operation to convert
	 * @return the list of headers
	 */
	private List<RequestHeader> getOperationHeaders(Operation operation) {
		if (operation.headers == null) {
			return newEditableList();
		}
		return operation.headers.values()
			.stream()
			.map(this::getOperationHeader)
			.filter(Optional::isPresent)
			.map(Optional::get)
			.collect(Collectors.toList());
	}

	/**
	 * Converts a header declaration to a RequestHeader.
	 *
	 * @param header the header declaration to convert
	 * @return an Optional containing the RequestHeader, if present
	 */
	private Optional<RequestHeader> getOperationHeader(DataType<?> header) {
		return Optional.ofNullable(resolveHeaderReferenceIfNecessary(header))
			.map(
				solvedHeaderDataType -> new RequestHeader()
					.setName(solvedHeaderDataType.name)
					.setValue(getValueAsString(solvedHeaderDataType))
					.setEnabled(Optional.ofNullable(solvedHeaderDataType.required).orElse(false))
			);
	}


	/**
	 * Retrieves security scheme query parameters. If operation defines security schemes it will not use resources ones. Else, it will use
	 * resource ones. If resource does not define security schemes either, it will use contract ones.
	 *
	 * In RWADef, a security scheme can define multiple query parameters, headers, and so on. So, the generated tester requests can be
	 * considered as cumulative documentation of the multiple security schemes.
	 *
	 * @param resource the resource containing the operation
	 * @param operation the operation to convert
	 * @return the list of security scheme query parameters
	 */
	private List<UriQueryParam> getSecuritySchemesQueryParameters(com.obletix.definitions.rwadef4.Resource resource, Operation operation) {
		// The most specific level wins: an operation's schemes fully replace its resource's, and a
		// resource's schemes replace the contract's. They are never merged.
		if (!operation.securedBy.isEmpty()) {
			return getR4SchemesQueryParameters(operation.securedBy);
		} else if (!resource.securedBy.isEmpty()) {
			return getR4SchemesQueryParameters(resource.securedBy);
		} else {
			return getR4SchemesQueryParameters(definition.contract.securedBy);
		}
	}

	/**
	 * Retrieves security scheme headers. See getSecuritySchemesQueryParameters for context
	 *
	 * @param resource the resource containing the operation
	 * @param operation the operation to convert
	 * @return the list of security scheme headers
	 */
	private List<RequestHeader> getSecuritySchemesHeaders(com.obletix.definitions.rwadef4.Resource resource, Operation operation) {
		if (!operation.securedBy.isEmpty()) {
			return getR4SchemesHeaders(operation.securedBy);
		} else if (!resource.securedBy.isEmpty()) {
			return getR4SchemesHeaders(resource.securedBy);
		} else {
			return getR4SchemesHeaders(definition.contract.securedBy);
		}
	}

	/**
	 * Retrieves security scheme headers. See getSecuritySchemesQueryParameters for context
	 *
	 * @param securedBys the security schemes to get headers from
	 * @return the list of security scheme headers
	 */
	private List<RequestHeader> getR4SchemesHeaders(List<SecuredBy> securedBys) {
		List<SecurityScheme> r4Schemes = securedBys.stream().map(this::getSecurityScheme).collect(Collectors.toList());

		// A single securedBy that resolves to the no-authentication sentinel yields no headers at
		// all. A null securedBy maps to that sentinel through getSecurityScheme, and contains
		// compares with equals.
		if (r4Schemes.size() == 1 && r4Schemes.contains(NO_AUTHENTICATION_SECURITY_SCHEME)) {
			return newEditableList();
		}

		List<RequestHeader> securityRequestHeaders = new ArrayList<>();
		r4Schemes.forEach(r4SchemeItem -> {
			List<RequestHeader> securityHeaders = getSecuritySchemeHeaders(r4SchemeItem);
			securityRequestHeaders.addAll(securityHeaders);
		});

		// Several schemes are alternatives, so all of their headers are kept as documentation but
		// disabled, leaving the user to enable the one they use. Example: API key plus basic auth
		// gives two disabled headers.
		if (r4Schemes.size() > 1) {
			securityRequestHeaders.forEach(header -> header.setEnabled(false));
		}

		return securityRequestHeaders;
	}

	/**
	 * Retrieves headers defined in security scheme. Moreover, the header value is filled with environment variable expression. Each
	 * variable is added in the environment list with empty value. It is the responsibility of the team member to put the correct value in
	 * each environment variable.
	 *
	 * @param r4SchemeItem security scheme to get headers from
	 * @return list of headers
	 */
	private List<RequestHeader> getSecuritySchemeHeaders(SecurityScheme r4SchemeItem) {
		// A scheme without describedBy, including the no-authentication sentinel, contributes no
		// headers.
		if (r4SchemeItem.describedBy == null) {
			return newEditableList();
		}
		return r4SchemeItem.describedBy.headers.values()
			.stream()
			.map(header -> getSecurityHeader(r4SchemeItem.name, header))
			.filter(Optional::isPresent)
			.map(Optional::get)
			.collect(Collectors.toList());
	}

	/**
	 * Retrieves security scheme query parameters. See getSecuritySchemesQueryParameters for context.
	 *
	 * @param securedBys the security schemes to get query parameters from
	 * @return the list of security scheme query parameters
	 */
	private List<UriQueryParam> getR4SchemesQueryParameters(List<SecuredBy> securedBys) {
		List<SecurityScheme> r4Schemes = securedBys.stream().map(this::getSecurityScheme).collect(Collectors.toList());

		// Same rule as for headers: a lone no-authentication scheme contributes no query
		// parameters.
		if (r4Schemes.size() == 1 && r4Schemes.contains(NO_AUTHENTICATION_SECURITY_SCHEME)) {
			return newEditableList();
		}

		List<UriQueryParam> uriQueryParams = new ArrayList<>();
		r4Schemes.forEach(r4SchemeItem -> {
			List<UriQueryParam> securityQueryParams = getSecuritySchemeQueryParameters(r4SchemeItem);
			uriQueryParams.addAll(securityQueryParams);
		});

		// With more than one scheme, every security query parameter is disabled, even the required
		// ones, because only one scheme is meant to be used at a time.
		if (r4Schemes.size() > 1) {
			uriQueryParams.forEach(uriQueryParam -> uriQueryParam.setEnabled(false));
		}
		return uriQueryParams;
	}



	/**
	 * Resolve security scheme reference if necessary. If no security scheme is present it returns the predefined no authentication
	 * scheme.
	 *
	 * @param securedBy the reference to the security scheme
	 * @return the resolved SecurityScheme
	 */
	private SecurityScheme getSecurityScheme(SecuredBy securedBy) {
		if (securedBy == null) {
			return NO_AUTHENTICATION_SECURITY_SCHEME;
		} else {
			// An unresolvable securedBy aborts the conversion with IllegalArgumentException
			// instead of being skipped.
			return ReferenceResolver.resolveSecuredBy(translationResult, definition, securedBy, null)
				.orElseThrow(() -> new IllegalArgumentException("Invalid securedBy reference: " + securedBy.scheme));
		}
	}

	/**
	 * Retrieves security scheme query parameters from a security scheme expression and register them as environment variable.
	 *
	 *
	 * Moreover, the query parameter value is filled with environment variable expression. Each
	 * variable is added in the environment list with empty value. It is the responsibility of the team member to put the correct value in
	 * each environment variable.
	 *
	 * @param r4SchemeItem the security scheme expression to get query parameters from
	 * @return list of query parameters
	 */
	private List<UriQueryParam> getSecuritySchemeQueryParameters(SecurityScheme r4SchemeItem) {
		// A scheme without describedBy contributes no query parameters.
		if (r4SchemeItem.describedBy == null) {
			return newEditableList();
		}

		return r4SchemeItem.describedBy.queryParameters.values()
                                                       .stream()
                                                       .map(queryParameter -> getSecurityQueryParam(r4SchemeItem.name, queryParameter))
                                                       .filter(Optional::isPresent)
                                                       .map(Optional::get)
                                                       .collect(Collectors.toList());
	}

	/**
	 * Converts a query parameter to UriQueryParam with value filled from environment variables.
	 *
	 * @param securitySchemeName the name of the security scheme
	 * @param queryParam the query parameter to convert
	 * @return an Optional containing the UriQueryParam, if present
	 */
	private Optional<UriQueryParam> getSecurityQueryParam(String securitySchemeName, DataType<?> queryParam) {
		return Optional.ofNullable(resolveQueryParameterReferenceIfNecessary(queryParam))
			.map(
				solvedQueryParameterDataType -> {
					String queryParamValue = getSecurityQueryParameterValueAndAddItToEnvironmentIfNeeded(securitySchemeName, solvedQueryParameterDataType);
					return new UriQueryParam()
						.setName(solvedQueryParameterDataType.name)
						.setValue(queryParamValue)
						.setEnabled(Optional.ofNullable(solvedQueryParameterDataType.required).orElse(false));
				}
			);
	}

	/**
	 * Generates the security query parameter value as an environment variable expression.
	 *
	 * @param securitySchemeName the name of the security scheme
	 * @param queryParam the query parameter
	 * @return the generated environment variable value
	 */
	private String getSecurityQueryParameterValueAndAddItToEnvironmentIfNeeded(String securitySchemeName, DataType<?> queryParam) {
		// The variable name is built from the scheme name, the kind "Query" and the parameter
		// name. Calling put again with the same name keeps a single entry, so schemes shared by
		// many operations create one variable. The returned tester expression points at that
		// variable instead of holding a real value.
		String securityQueryParamName = EnvironmentUtils.generateSecurityVariableName(securitySchemeName, "Query", queryParam.name);
		environmentVariables.put(securityQueryParamName, "");
		return EnvironmentUtils.generateTesterExpression(securityQueryParamName);
	}

	/**
	 * Converts a header to a RequestHeader with value filled from environment variables.
	 *
	 * @param securitySchemeName the name of the security scheme
	 * @param header the header to convert
	 * @return an Optional containing the RequestHeader, if present
	 */
	private Optional<RequestHeader> getSecurityHeader(String securitySchemeName, DataType<?> header) {
		return Optional.ofNullable( resolveHeaderReferenceIfNecessary(header)).map(
			solvedHeaderDataType -> {
				String headerValue = getSecurityHeaderValueAndAddItToEnvironmentIfNeeded(securitySchemeName, solvedHeaderDataType);
				return new RequestHeader()
					.setName(solvedHeaderDataType.name)
					.setValue(headerValue)
					.setEnabled(Optional.ofNullable(solvedHeaderDataType.required).orElse(false));
			}
		);
	}

	/**
	 * Generates the security header value as an environment variable expression.
	 *
	 * @param securitySchemeName the name of the security scheme
	 * @param header the header
	 * @return the generated environment variable value
	 */
	private String getSecurityHeaderValueAndAddItToEnvironmentIfNeeded(String securitySchemeName, DataType<?> header) {
		// Same placeholder scheme as for query parameters, with the kind "Header". The value stays
		// empty until a team member fills it in the environment.
		String securityHeaderName = EnvironmentUtils.generateSecurityVariableName(securitySchemeName, "Header", header.name);
		environmentVariables.put(securityHeaderName, "");
		return EnvironmentUtils.generateTesterExpression(securityHeaderName);
	}

	/*
	 * ###############################
	 * ###############################
	 * #### Following methods are used to get value of DataType definition. It gives an example value when possible.
	 *  - getValueAsString() -> format the value as a String
	 *  - getValueWithSolvedDataType() -> make sure that the dataType is not a reference
	 *  ###############################
	 *  ###############################
	 *  */

	/**
	 * Retrieve if the dataType has a value is retrieved using the following method:
	 * 	- if dataType contains examples then return the first one
	 * 	- elseIf dataType contains the field default then return default
	 * 	- elseIf dataType contains an enumeration then return its first value
	 * 	- elseIf dataType is a reference then getValue of the referenced dataType
	 * 	- else null
	 * The result can be any object and we need to return a String, this is done using the OBJECT_MAPPER_FOR_VALUE.
	 *
	 * @param typeDeclaration the type declaration containing the value
	 * @return the string representation of the value
	 */
	private String getValueAsString(DataType<?> typeDeclaration) {
		Object rawValue = getValueWithSolvedDataType(typeDeclaration);
		if (rawValue == null) {
			return "";
		}
		// Strings are returned as they are, so they are not JSON-quoted. Other values are
		// serialized as JSON, for example 42 becomes "42" and a list of 1 and 2 becomes "[1,2]".
		if (rawValue instanceof String) {
			return (String) rawValue;
		}

		try {
			return OBJECT_MAPPER_FOR_VALUE.writeValueAsString(rawValue);
		} catch (JsonProcessingException e) {
			Rwadef4ToApiTesterFormat6ConversionMessage.INVALID_DATATYPE_VALUE.addMessage(this, typeDeclaration.getElementPath(), ValidationMessage.Type.warning, typeDeclaration.name);
			return "";
		}
	}

	/**
	 * Retrieves the value from a DataType, resolving references if necessary.
	 *
	 * @param typeDeclaration the type declaration containing the value
	 * @return the resolved value
	 */
	private Object getValueWithSolvedDataType(DataType typeDeclaration) {
		if (typeDeclaration == null) {
			return null;
		}
		//value order : example when examples > default value > enumeration > reference

		//get value from example
		if (!typeDeclaration.examples.isEmpty()) {
			ExampleOrReference exampleOrReference = (ExampleOrReference) typeDeclaration.examples.values().stream().findFirst().get();
			if (exampleOrReference instanceof Example) {
				return ((Example) exampleOrReference).value;
			} else if (exampleOrReference instanceof ExampleReference) {
				// An example reference that does not resolve yields null, which getValueAsString
				// turns into "".
				return ReferenceResolver.resolveExampleReference(translationResult, definition, (ExampleReference) exampleOrReference)
										.map(Example::value)
										.orElse(null);
			} else {
				return null;
			}

			//get value from default
		} else if (typeDeclaration.defaultValue != null) {
			return typeDeclaration.defaultValue;

			//from enumerations
		} else if (typeDeclaration.enumeration != null && !typeDeclaration.enumeration.isEmpty()) {
			return typeDeclaration.enumeration.get(0);

			//solve reference
		} else if (typeDeclaration.isReference()) {
			// The reference is followed recursively until a type with a value, or none, is
			// reached.
			DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
			return getValueWithSolvedDataType(dataType);
		}

		//no value found
		return null;
	}

	private boolean isJsonReferenceToDataType(String reference) {
		return Objects.nonNull(reference) && reference.startsWith(DATATYPE_JSON_REFERENCE_PREFIX);
	}

	/**
	 * Resolves a query parameter if it is a reference.
	 *
	 * @param item the query parameter to resolve
	 * @return the resolved query parameter data type
	 */
	private DataType<?> resolveQueryParameterReferenceIfNecessary(DataType<?> item) {
		if (item == null) {
			return null;
		}
		// The check only looks at the general components prefix. The id is then cut at the length
		// of the query-parameters prefix, so the type is expected to start with
		// "#/components/queryParameters/" followed by a UUID.
		if (isReferenceToParameterComponent(item)) {
			String componentId = item.type.substring(COMPONENT_QUERY_PARAMETERS_JSON_REFERENCE_PREFIX.length());
			return definition.components.queryParameters.get(UUID.fromString(componentId));
		}
		return item;
	}

	/**
	 * Resolves a header if it is a reference.
	 *
	 * @param item the header to resolve
	 * @return the resolved data type
	 */
	private DataType<?> resolveHeaderReferenceIfNecessary(DataType<?> item) {
		if (item == null) {
			return null;
		}
		// The id is cut at the length of the headers prefix, so the type is expected to start with
		// "#/components/headers/" followed by a UUID. A missing component returns null, and
		// callers then drop the entry through Optional.
		if (isReferenceToParameterComponent(item)) {
			String componentId = item.type.substring(COMPONENT_HEADERS_JSON_REFERENCE_PREFIX.length());
			return definition.components.headers.get(UUID.fromString(componentId));
		}
		return item;
	}

	private DataType<?> getDataTypeFromReference(String reference) {
		UUID dataTypeId = extractDataTypeIdFromReference(reference);
		return getDataTypeById(dataTypeId);
	}

	private DataType<?> getDataTypeById(UUID dataTypeId) {
		return definition.contract.types.get(dataTypeId);
	}

	private UUID extractDataTypeIdFromReference(String reference) {
		return UUID.fromString(reference.substring(DATATYPE_JSON_REFERENCE_PREFIX.length()));
	}

	private boolean isReferenceToParameterComponent(DataType<?> parameter) {
		return parameter.type.startsWith(COMPONENT_JSON_REFERENCE_PREFIX);
	}

	private boolean isForm(RequestHeader enabledContentTypeHeader) {
		return enabledContentTypeHeader != null
				&& enabledContentTypeHeader.value != null
				&& FORM_MEDIA_TYPES.contains(enabledContentTypeHeader.value.toLowerCase());
	}

	/**
	 * A type counts as a file when it is a file itself or is a "#/contract/types/" reference that
	 * leads to one, followed recursively.
	 */
	private boolean isFile(DataType<?> typeDeclaration) {
		if (typeDeclaration.isFile()) {
			return true;
		} else if (isJsonReferenceToDataType(typeDeclaration.type)) {
			DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
			return isFile(dataType);
		}
		return false;
	}

	/**
	 * Callers may add to the returned lists, for example through addAll, so an immutable empty
	 * list must not be returned here.
	 */
	private static <T> List<T> newEditableList() {
		return new ArrayList<>();
	}

}
