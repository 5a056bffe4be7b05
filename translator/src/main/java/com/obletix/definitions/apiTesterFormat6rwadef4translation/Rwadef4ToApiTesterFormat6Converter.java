/*
 * Translates a RWADEF4 definition into an API Tester Format 6 document. For a whole definition
 * that document is a project node holding requests for unsorted resources, then one service per
 * section; for a single operation id it is one request node. It also holds one environment per
 * base URL. Each operation becomes an HttpRequest whose URI, query parameters, headers, method and
 * body are derived from the operation, its resource and the contract, resolving component, data
 * type, response and example references against the same definition. Security schemes produce
 * headers and query parameters whose values are tester expressions, and each variable they name is
 * recorded in environmentVariables while requests are built. Problems found along the way are
 * added as warnings to the shared translation result.
 */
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
import com.obletix.definitions.rwadef4.Resource;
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
 * Converts a RWADEF4-compliant API into a new API Tester Format (ATfxF6).
 */
public class Rwadef4ToApiTesterFormat6Converter extends DefinitionConverter<Definition, ApiTesterFormat> {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String MEDIA_TYPE_WEB_FORM = "application/x-www-form-urlencoded";
    private static final String MEDIA_TYPE_MULTIPART_FORM = "multipart/form-data";
    /**
     * Any type string starting with this prefix counts as a component reference; the narrower
     * prefixes below are then stripped to get the component UUID.
     */
    private static final String COMPONENT_JSON_REFERENCE_PREFIX = "#/components/";
    private static final String COMPONENT_RESPONSE_JSON_REFERENCE_PREFIX = "#/components/responses/";
    private static final String COMPONENT_QUERY_PARAMETERS_JSON_REFERENCE_PREFIX = "#/components/queryParameters/";
    private static final String COMPONENT_HEADERS_JSON_REFERENCE_PREFIX = "#/components/headers/";
    /**
     * Element order entries with this prefix point at resources; whatever follows the prefix must
     * parse as a UUID.
     */
    private static final String RESOURCE_JSON_REFERENCE_PREFIX = "#/contract/resources/";
    private static final String DATATYPE_JSON_REFERENCE_PREFIX = "#/contract/types/";
    /**
     * Compared against lower-cased Content-Type values, so both entries are lower case.
     */
    private static final List<String> FORM_MEDIA_TYPES = Arrays.asList(MEDIA_TYPE_WEB_FORM, MEDIA_TYPE_MULTIPART_FORM);
    private static final String HOST_EXAMPLE = "example.com";
    private static final String URI_EXAMPLE = "https://" + HOST_EXAMPLE;
    /**
     * Last fallback when neither the context nor the definition supplies a base URL.
     */
    private static final BaseUrl DEFAULT_BASE_URL = new BaseUrl().url(URI_EXAMPLE);
    private static final ObjectMapper OBJECT_MAPPER_FOR_VALUE = new ObjectMapper();
    /**
     * Only these methods can get the request body flag, and only when the operation declares at
     * least one body.
     */
    private static final Set<Method> METHODS_WITH_BODY = Sets.newHashSet(Method.PATCH, Method.PUT, Method.POST);
    /**
     * Holds every Method constant; a method is flagged custom only when it is not in this set.
     */
    private static final Set<Method> STANDARD_METHODS = Sets.newHashSet(Method.values());

    /**
     * @see #getSecuritySchemesHeaders
     */
    public static final SecurityScheme NO_AUTHENTICATION_SECURITY_SCHEME = new SecurityScheme();

    private final Definition definition;
    /**
     * Null means the whole definition is converted; otherwise only the operation with this id
     * becomes a request.
     */
    private final UUID operationId;
    private final Atf6ConversionContext context;
    /**
     * Security variable names collected while requests are built, each with an empty value;
     * insertion order is kept, and a name seen twice stays a single entry.
     */
    private final Map<String, String> environmentVariables;

    /**
     * Each converter starts with a fresh TranslationResult and variable map, so every static entry
     * point call yields an independent result.
     */
    private Rwadef4ToApiTesterFormat6Converter(Definition definition, UUID operationId, Atf6ConversionContext context) {
        super(new TranslationResult<>());
        this.definition = definition;
        this.operationId = operationId;
        this.context = context;
        this.environmentVariables = new LinkedHashMap<>();
    }

    /**
     * Converts the given RWADEF4 definition into an API Tester Format (ATf) definition.
     *
     * @param definition RWADEF4 definition
     * @return converted ATf definition wrapped in a {@link TranslationResult}
     */
    public static TranslationResult<ApiTesterFormat> convertRwadef4IntoApiTesterFormat6(Definition definition,
                                                                                        Atf6ConversionContext context) {
        // A null operation id selects the full project tree path in convertDefinition.
        return new Rwadef4ToApiTesterFormat6Converter(definition, null, context).convertDefinition();
    }

    /**
     * Converts a single operation of the given RWADEF4 definition into an API Tester Format (ATf) definition.
     *
     * @param definition  RWADEF4 definition
     * @param operationId Operation's unique identifier from the RWADEF4 format
     * @return converted ATf definition wrapped in a {@link TranslationResult}
     */
    public static TranslationResult<ApiTesterFormat> convertOperationFromRwadef4IntoApiTesterFormat6(
            Definition definition, UUID operationId, Atf6ConversionContext context) {
        // Passing the id makes convertDefinition return a root node for that single operation
        // instead of a project tree.
        return new Rwadef4ToApiTesterFormat6Converter(definition, operationId, context).convertDefinition();
    }

    /**
     * The result object must exist before anything else runs, because helpers add entities and
     * warnings to it.
     */
    private TranslationResult<ApiTesterFormat> convertDefinition() {
        translationResult.setResult(new ApiTesterFormat());
        // For example an info name "Pets" with version "1.0" gives "Pets 1.0", used for both the
        // project and every environment.
        String projectName = generateProjectName(definition);
        EntityTreeNode rootEntityTreeNode = operationId != null ? getSpecificOperationEntityTreeNode() :
                buildEntityTreeNode(projectName);
        translationResult.getResult().entities.add(rootEntityTreeNode);
        // Must follow the entity tree build: building requests is what fills environmentVariables,
        // which the environments copy.
        generateEnvironments(projectName);
        return translationResult;
    }

    private String generateProjectName(Definition definition) {
        return definition.info.name + " " + definition.info.version;
    }

    /**
     * Precedence: the context's baseUrlId looked up in the contract, then the context's
     * defaultBaseUrl wrapped in a BaseUrl, then the first published base URL, then the example
     * host.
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
     * Unsorted resource requests are added before the section services, so they appear first under
     * the project.
     */
    private EntityTreeNode buildEntityTreeNode(String projectName) {
        return new EntityTreeNode()
                .setEntity(new Project()
                        .setName(projectName)
                        .setDescription(definition.info.description)
                        .setImportedFrom(context.projectId)
                )
                .addChildren(getTesterRequestsFromUnsortedOperations())
                .addChildren(getTesterServicesFromSections());
    }

    /**
     * Scans every resource for the operation id and wraps the first match; if no resource has it,
     * an empty node with no entity is returned.
     */
    private EntityTreeNode getSpecificOperationEntityTreeNode() {
        if (operationId != null) {
            for (Resource resource : definition.contract.resources.values()) {
                for (Map.Entry<UUID, Operation> entry : resource.operations.entrySet()) {
                    if (entry.getKey().equals(operationId)) {
                        return new EntityTreeNode().setEntity(
                                getTesterRequestFromOperationAndCurrentProject(resource, entry.getValue(), entry.getKey()));
                    }
                }
            }
        }
        return new EntityTreeNode();
    }

    private void generateEnvironments(String projectName) {
        // A base URL given in the context yields exactly one environment; otherwise there is one
        // per published base URL.
        List<BaseUrl> baseUrls = hasBaseUrlSpecifiedInContext() ? Collections.singletonList(computeBaseUrl(definition, context)) :
                Rwadef4Helpers.getPublishedBaseUrls(definition);
        // Even with no published base URL, one environment pointing at the example host is
        // produced.
        if (baseUrls.isEmpty()) {
            baseUrls.add(DEFAULT_BASE_URL);
        }
        // Every environment receives the same set of collected security variables; only the
        // BaseUrl value differs.
        baseUrls.forEach(baseUrl -> {
            Environment environment = buildEnvironment(projectName, baseUrl.url);
            translationResult.getResult().environments.add(environment);
        });
    }

    private boolean hasBaseUrlSpecifiedInContext() {
        // True when the context names either a base URL id or a literal default URL.
        return context.baseUrlId != null || context.defaultBaseUrl != null;
    }

    /**
     * The BaseUrl variable is enabled and not private; each variable key is a random UUID, so keys
     * differ on every run.
     */
    private Environment buildEnvironment(String projectName, String url) {
        Environment environment = new Environment()
                .setName(projectName)
                .setImportedFrom(new ImportedFrom().setProjectId(context.projectId).setBaseUrlId(context.baseUrlId))
                .addVariable(
                        UUID.randomUUID().toString(),
                        new EnvironmentVariable()
                                .setName("BaseUrl")
                                .setValue(url)
                                .setEnabled(true)
                                .setPrivate(false)
                );
        // Security variables are added as private, enabled and with the empty value recorded
        // during request building.
        environmentVariables.forEach((key, value) -> environment.addVariable(
                UUID.randomUUID().toString(),
                new EnvironmentVariable().setName(key).setValue(value).setEnabled(true).setPrivate(true)
        ));
        return environment;
    }

    private List<EntityTreeNode> getTesterRequestsFromUnsortedOperations() {
        List<String> unsortedElementsOrder = definition.contract.unsortedElementOrder;
        // A null order yields an empty list, so a contract without unsorted elements adds no
        // children here.
        List<UUID> unsortedResourcesIds = extractResourceIdsFromOrder(unsortedElementsOrder);
        return createTesterOperationEntitiesFromResourceIds(unsortedResourcesIds);
    }

    private List<EntityTreeNode> getTesterServicesFromSections() {
        // Each section becomes a Service node whose children are the requests of the resources
        // listed in that section's element order.
        return definition.contract.sections.values().stream().map(section -> {
            Service service = new Service().setName(section.name).setDescription(section.description);
            List<UUID> resourcesIds = extractResourceIdsFromOrder(section.elementOrder);
            return new EntityTreeNode().setEntity(service).setChildren(createTesterOperationEntitiesFromResourceIds(resourcesIds));
        }).collect(Collectors.toList());
    }

    /**
     * Entries that are not resource pointers are dropped; "#/contract/resources/" followed by a
     * UUID yields that UUID, and a malformed remainder makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private List<UUID> extractResourceIdsFromOrder(List<String> unsortedElementsOrder) {
        if (unsortedElementsOrder == null) {
            return newEditableList();
        }
        return unsortedElementsOrder.stream()
                .filter(jsonPointer -> jsonPointer.startsWith(RESOURCE_JSON_REFERENCE_PREFIX))
                .map(resourceJsonPointer -> resourceJsonPointer.substring(RESOURCE_JSON_REFERENCE_PREFIX.length()))
                .map(UUID::fromString)
                .collect(Collectors.toList());
    }

    /**
     * Each id is looked up in the contract's resources, each resource expands to its operations,
     * and the lists are flattened keeping resource order.
     */
    private List<EntityTreeNode> createTesterOperationEntitiesFromResourceIds(List<UUID> resourcesIds) {
        return resourcesIds.stream()
                .map(resourceId -> definition.contract.resources.get(resourceId))
                .map(this::createTesterRequestsFromResource)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<EntityTreeNode> createTesterRequestsFromResource(Resource resource) {
        // A resource whose operations map is null contributes no requests.
        return Optional.ofNullable(resource.operations)
                .map(Map::entrySet)
                .map(operations -> {
                    return operations.stream()
                            .map(operation -> getTesterRequestFromOperationAndCurrentProject(resource, operation.getValue(), operation.getKey()))
                            .map(EntityTreeNode::new)
                            .collect(Collectors.toList());
                })
                .orElse(newEditableList());
    }

    private HttpRequest getTesterRequestFromOperationAndCurrentProject(
            Resource resource, Operation operation, UUID operationId) {
        // Security query parameters are placed first and the operation's own follow; the list
        // returned is a new ArrayList, so addAll can extend it.
        List<UriQueryParam> operationQueryParamsWithSecuritySchemesParams =
                getSecuritySchemesQueryParameters(resource, operation);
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
     * Headers are ordered as security headers, operation headers, Content-Type headers, then the
     * Accept header if any.
     */
    private List<RequestHeader> getAllRequestHeaders(Resource resource, Operation operation) {
        List<RequestHeader> operationHeaders = getOperationHeaders(operation);
        List<RequestHeader> securityHeaders = getSecuritySchemesHeaders(resource, operation);
        List<RequestHeader> contentTypeHeaders = getContentTypeHeaders(operation);
        Optional<RequestHeader> acceptHeader = getTesterAcceptHeaderIfAny(operation);
        List<RequestHeader> headers = new ArrayList<>();
        headers.addAll(securityHeaders);
        headers.addAll(operationHeaders);
        headers.addAll(contentTypeHeaders);
        acceptHeader.ifPresent(headers::add);
        return headers;
    }

    private Optional<RequestHeader> getTesterAcceptHeaderIfAny(Operation operation) {
        // No responses means no Accept header.
        if (operation.responses == null || operation.responses.isEmpty()) {
            return Optional.empty();
        }
        // Only the first response in the map's iteration order is considered, after resolving a
        // response component reference.
        Response firstResponse = resolveResponseReferenceIfNecessary(operation.responses.values().stream().findFirst().get());
        // A reference that could not be resolved gives null here, and then no Accept header is
        // produced.
        if (firstResponse == null) {
            return Optional.empty();
        }
        // Only the first body of that response is used; its media types are joined, e.g.
        // ["application/json", "application/xml"] gives "application/json, application/xml".
        return firstResponse
                .bodies.values().stream()
                .findFirst()
                .map(body -> new RequestHeader().setName(HEADER_ACCEPT)
                        .setValue(String.join(", ", getBodyMediaTypesOrAllMediaTypes(body))).setEnabled(true));
    }

    /**
     * Falls back to the contract-wide media types when the body declares none or an empty list.
     */
    private List<String> getBodyMediaTypesOrAllMediaTypes(DataType<?> body) {
        if (body.mediaTypes != null && !body.mediaTypes.isEmpty()) {
            return body.mediaTypes;
        }
        return definition.contract.mediaTypes;
    }

    private Response resolveResponseReferenceIfNecessary(ResponseOrReference item) {
        if (item == null) {
            return null;
        }
        // Anything that is not a reference under the response components prefix is treated as an
        // inline Response.
        return isReferenceToResponseComponent(item) ? resolveResponseReference((ResponseReference) item) : (Response) item;
    }

    private boolean isReferenceToResponseComponent(ResponseOrReference item) {
        return item instanceof ResponseReference &&
                ((ResponseReference) item).reference.startsWith(COMPONENT_RESPONSE_JSON_REFERENCE_PREFIX);
    }

    private Response resolveResponseReference(ResponseReference responseComponentReference) {
        // Lookup failures yield null; the resolver receives translationResult, through which it
        // can record messages.
        return ReferenceResolver.resolveResponseComponent(translationResult, definition, responseComponentReference)
                .orElse(null);
    }

    /**
     * The body kind is chosen in order: Form when the enabled Content-Type is a form media type,
     * File when the body is a file type directly or through type references, otherwise Text with
     * an example value.
     */
    private RequestBody getTesterBody(Operation operation) {
        if (operation.bodies == null || operation.bodies.isEmpty()) {
            return null;
        }
        Optional<DataType<?>> selectedBodyOption = getSelectedBody(operation);
        if (!selectedBodyOption.isPresent()) {
            return null;
        }
        DataType<?> selectedBody = selectedBodyOption.get();
        // Only the first media type's header is enabled, so the filter below picks the first media
        // type.
        List<RequestHeader> contentTypeHeaders = getTesterContentTypeHeaders(selectedBody);
        RequestHeader contentTypeHeader = contentTypeHeaders.stream()
                .filter(requestHeader -> requestHeader.enabled)
                .findFirst()
                .orElse(null);
        // The encoding is stored lower-cased, e.g. "Multipart/Form-Data" becomes
        // "multipart/form-data".
        if (isForm(contentTypeHeader)) {
            return new RequestBody()
                    .setBodyType(RequestBodyType.Form)
                    .setFormBody(new Form()
                            .setEncoding(contentTypeHeader.value.toLowerCase())
                            .setItems(getTesterFormItems(selectedBody)));
        }
        if (isFile(selectedBody)) {
            return new RequestBody().setBodyType(RequestBodyType.File);
        }
        return new RequestBody().setBodyType(RequestBodyType.Text)
                .setTextBody(getValueAsString(selectedBody));
    }

    /**
     * Iteration order of the bodies map decides which body is first.
     */
    private Optional<DataType<?>> getSelectedBody(Operation operation) {
        // the first declared body is used
        return operation.bodies.values().stream().findFirst();
    }

    /**
     * Properties of the object body, or of the object it references, become form items; required
     * properties start enabled, file properties get no value, and a non-object body yields an
     * empty list.
     */
    private List<FormItem> getTesterFormItems(DataType<?> typeDeclaration) {
        ObjectDataType objectDefinition = getObject(typeDeclaration);
        if (objectDefinition == null) {
            return newEditableList();
        }
        return objectDefinition.properties.values().stream()
                .map(property -> {
                    FormItem formItem = new FormItem()
                            .setName(property.name)
                            .setEnabled(property.isRequired());
                    if (property.isFile()) {
                        formItem.setType(FormItemType.File);
                    } else {
                        formItem.setType(FormItemType.Text).setValue(getValueAsString(property));
                    }
                    return formItem;
                })
                .collect(Collectors.toList());
    }

    /**
     * Follows type references recursively until an object type is found; any other kind of type
     * yields null.
     */
    private ObjectDataType getObject(DataType<?> typeDeclaration) {
        if (typeDeclaration.isObject()) {
            return (ObjectDataType) typeDeclaration;
        } else if (typeDeclaration.isReference()) {
            DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
            return getObject(dataType);
        } else {
            return null;
        }
    }

    /**
     * One Content-Type header per media type; only the first is explicitly enabled, e.g.
     * ["application/json", "text/plain"] enables only the JSON header.
     */
    private List<RequestHeader> getTesterContentTypeHeaders(DataType<?> selectedBody) {
        List<RequestHeader> headers = getBodyMediaTypesOrAllMediaTypes(selectedBody).stream()
                .map(mediaType -> new RequestHeader().setName(HEADER_CONTENT_TYPE).setValue(mediaType))
                .collect(Collectors.toList());
        // The body selection in getTesterBody relies on this being the sole explicit enable.
        headers.stream().findFirst().ifPresent(requestHeader -> requestHeader.setEnabled(true));
        return headers;
    }

    /**
     * Builds its own header objects from the same selected body, separate from those used to
     * choose the body kind.
     */
    private List<RequestHeader> getContentTypeHeaders(Operation operation) {
        Optional<DataType<?>> selectedBodyOption = getSelectedBody(operation);
        if (!selectedBodyOption.isPresent()) {
            return newEditableList();
        }
        DataType<?> selectedBody = selectedBodyOption.get();
        return getTesterContentTypeHeaders(selectedBody);
    }

    private HttpMethodDefinition getTesterMethod(Operation operation) {
        return new HttpMethodDefinition()
                .setName(operation.method.name())
                .setCustom(!STANDARD_METHODS.contains(operation.method))
                .setRequestBody(METHODS_WITH_BODY.contains(operation.method) && !operation.bodies.isEmpty());
    }

    private Uri getTesterUri(Resource resource, List<UriQueryParam> operationQueryParameters, BaseUrl endpointToTest) {
        try {
            URI uri = new URI(endpointToTest.url);
            Uri testerUri = new Uri()
                    .setScheme(getUriSchemeOfURI(uri))
                    .setHost(uri.getAuthority())
                    .setPath(uri.getPath() + resource.path);
            // A query with '&' as delimiter is attached only when there are parameters.
            if (!operationQueryParameters.isEmpty()) {
                testerUri.setQuery(new UriQuery().setItems(operationQueryParameters).setDelimiter('&'));
            }
            return testerUri;
        } catch (URISyntaxException e) {
            // A base URL that does not parse is reported as a warning and replaced by the HTTPS
            // example host with no path.
            Rwadef4ToApiTesterFormat6ConversionMessage.INVALID_TESTER_URI.addMessage(this, resource.getElementPath(),
                    ValidationMessage.Type.warning, endpointToTest);
            return new Uri().setScheme(UriScheme.HTTPS_SCHEME).setHost(HOST_EXAMPLE);
        }
    }

    /**
     * A missing or empty scheme defaults to HTTPS; otherwise Enum.valueOf needs the scheme string
     * to match a constant name exactly, else it throws IllegalArgumentException.
     */
    private UriScheme getUriSchemeOfURI(URI uri) {
        String scheme = uri.getScheme();
        if (StringUtils.isNullOrEmpty(scheme)) {
            return UriScheme.HTTPS_SCHEME;
        }
        return UriScheme.valueOf(scheme);
    }

    private String getRequestName(Resource resource, Operation operation) {
        // An unnamed operation gets method and path, e.g. a GET on "/pets" becomes "GET /pets".
        if (StringUtils.isNullOrEmpty(operation.name)) {
            return operation.method.name() + " " + resource.path;
        }
        return operation.name;
    }

    /**
     * Parameters whose component reference does not resolve are dropped rather than emitted empty.
     */
    private List<UriQueryParam> getOperationQueryParameters(Operation operation) {
        return operation.queryParameters.values().stream()
                .map(this::getOperationQueryParam)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * The value comes from example, default or enumeration; a parameter is enabled only when
     * required is true, with a null required treated as false.
     */
    private Optional<UriQueryParam> getOperationQueryParam(DataType<?> header) {
        return Optional.ofNullable(resolveQueryParameterReferenceIfNecessary(header))
                .map(solvedQueryParameterDataType -> new UriQueryParam()
                        .setName(solvedQueryParameterDataType.name)
                        .setValue(getValueAsString(solvedQueryParameterDataType))
                        .setEnabled(Optional.ofNullable(solvedQueryParameterDataType.required).orElse(false)));
    }

    private List<RequestHeader> getOperationHeaders(Operation operation) {
        // A null headers map gives an empty, editable list.
        if (operation.headers == null) {
            return newEditableList();
        }
        return operation.headers.values().stream()
                .map(this::getOperationHeader)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Same shape as query parameters: unresolved header components are dropped, and only required
     * headers start enabled.
     */
    private Optional<RequestHeader> getOperationHeader(DataType<?> header) {
        return Optional.ofNullable(resolveHeaderReferenceIfNecessary(header))
                .map(solvedHeaderDataType -> new RequestHeader()
                        .setName(solvedHeaderDataType.name)
                        .setValue(getValueAsString(solvedHeaderDataType))
                        .setEnabled(Optional.ofNullable(solvedHeaderDataType.required).orElse(false)));
    }

    /**
     * Returns the list of queryParameters for the operation. The list is organized according the fact that the security is inherited
     * and that the operation can specify one or more security schemes.
     *
     * @param resource  Parent resource
     * @param operation Operation currently exported
     * @return the list of query parameters
     */
    private List<UriQueryParam> getSecuritySchemesQueryParameters(Resource resource, Operation operation) {
        // The first non-empty securedBy list wins: the operation's, then the resource's, then the
        // contract's, which is used even when empty.
        if (!operation.securedBy.isEmpty()) {
            return getR4SchemesQueryParameters(operation.securedBy);
        }
        if (!resource.securedBy.isEmpty()) {
            return getR4SchemesQueryParameters(resource.securedBy);
        }
        return getR4SchemesQueryParameters(definition.contract.securedBy);
    }

    /**
     * Returns the list of headers for the operation. The list is organized according the fact that the security is inherited
     * and that the operation can specify one or more security schemes.
     *
     * @param resource  Parent resource
     * @param operation Operation currently exported
     * @return the list of headers
     */
    private List<RequestHeader> getSecuritySchemesHeaders(Resource resource, Operation operation) {
        // Same precedence as the query parameter variant, so headers and query parameters always
        // come from the same securedBy list.
        if (!operation.securedBy.isEmpty()) {
            return getR4SchemesHeaders(operation.securedBy);
        }
        if (!resource.securedBy.isEmpty()) {
            return getR4SchemesHeaders(resource.securedBy);
        }
        return getR4SchemesHeaders(definition.contract.securedBy);
    }

    private List<RequestHeader> getR4SchemesHeaders(List<SecuredBy> securedBys) {
        // Null entries map to the no-auth sentinel; an unresolvable reference throws from
        // getSecurityScheme and aborts the conversion.
        List<SecurityScheme> r4Schemes = securedBys.stream().map(this::getSecurityScheme).collect(Collectors.toList());
        // contains uses equals, so the no-auth case matches the shared sentinel instance from
        // getSecurityScheme.
        if (r4Schemes.size() == 1 && r4Schemes.contains(NO_AUTHENTICATION_SECURITY_SCHEME)) {
            // we need to make sure the no-auth object is unique as it is used as authentication scheme when a "null" is provided
            return newEditableList();
        }
        List<RequestHeader> securityRequestHeaders = new ArrayList<>();
        r4Schemes.forEach(r4SchemeItem -> {
            List<RequestHeader> securityHeaders = getSecuritySchemeHeaders(r4SchemeItem);
            securityRequestHeaders.addAll(securityHeaders);
        });
        // With several alternative schemes every header starts disabled, e.g. two schemes with one
        // header each give two disabled headers for the user to choose between.
        if (r4Schemes.size() > 1) {
            securityRequestHeaders.forEach(header -> header.setEnabled(false));
        }
        return securityRequestHeaders;
    }

    /**
     * A scheme without describedBy contributes nothing; otherwise each of its headers is emitted,
     * tagged with the scheme name for the variable name.
     */
    private List<RequestHeader> getSecuritySchemeHeaders(SecurityScheme r4SchemeItem) {
        if (r4SchemeItem.describedBy == null) {
            return newEditableList();
        }
        return r4SchemeItem.describedBy.headers
                .values().stream()
                .map(header -> getSecurityHeader(r4SchemeItem.name, header))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private List<UriQueryParam> getR4SchemesQueryParameters(List<SecuredBy> securedBys) {
        List<SecurityScheme> r4Schemes = securedBys.stream().map(this::getSecurityScheme).collect(Collectors.toList());
        // Same sentinel handling as for headers: a single no-auth entry yields no query
        // parameters.
        if (r4Schemes.size() == 1 && r4Schemes.contains(NO_AUTHENTICATION_SECURITY_SCHEME)) {
            // we need to make sure the no-auth object is unique as it is used as authentication scheme when a "null" is provided
            return newEditableList();
        }
        List<UriQueryParam> uriQueryParams = new ArrayList<>();
        r4Schemes.forEach(r4SchemeItem -> {
            List<UriQueryParam> securityQueryParams = getSecuritySchemeQueryParameters(r4SchemeItem);
            uriQueryParams.addAll(securityQueryParams);
        });
        // With more than one scheme all security query parameters start disabled.
        if (r4Schemes.size() > 1) {
            uriQueryParams.forEach(uriQueryParam -> uriQueryParam.setEnabled(false));
        }
        return uriQueryParams;
    }

    /**
     * A null securedBy entry maps to the shared no-auth sentinel.
     */
    private SecurityScheme getSecurityScheme(SecuredBy securedBy) {
        if (securedBy == null) {
            return NO_AUTHENTICATION_SECURITY_SCHEME;
        }
        // A reference the resolver cannot find throws IllegalArgumentException carrying the scheme
        // reference in its message.
        return ReferenceResolver.resolveSecuredBy(translationResult, definition, securedBy, null).orElseThrow(
                () -> new IllegalArgumentException("Invalid securedBy reference: " + securedBy.scheme));
    }

    private List<UriQueryParam> getSecuritySchemeQueryParameters(SecurityScheme r4SchemeItem) {
        // A scheme without describedBy adds no query parameters.
        if (r4SchemeItem.describedBy == null) {
            return newEditableList();
        }
        return r4SchemeItem.describedBy.queryParameters
                .values().stream()
                .map(queryParameter -> getSecurityQueryParam(r4SchemeItem.name, queryParameter))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<UriQueryParam> getSecurityQueryParam(String securitySchemeName, DataType<?> queryParam) {
        // Query parameters whose component reference does not resolve are dropped.
        return Optional.ofNullable(resolveQueryParameterReferenceIfNecessary(queryParam))
                .map(solvedQueryParameterDataType -> {
                    // The value becomes a tester expression instead of an example, and its
                    // variable is registered for the environments.
                    String queryParamValue = getSecurityQueryParameterValueAndAddItToEnvironmentIfNeeded(securitySchemeName, solvedQueryParameterDataType);
                    return new UriQueryParam()
                            .setName(solvedQueryParameterDataType.name)
                            .setValue(queryParamValue)
                            .setEnabled(Optional.ofNullable(solvedQueryParameterDataType.required).orElse(false));
                });
    }

    private String getSecurityQueryParameterValueAndAddItToEnvironmentIfNeeded(String securitySchemeName, DataType<?> queryParam) {
        // The variable name combines the scheme name, "Query" and the parameter name, so headers
        // and query parameters of one scheme get distinct variables.
        String securityQueryParamName = EnvironmentUtils.generateSecurityVariableName(securitySchemeName, "Query", queryParam.name);
        // Registering the same name again leaves a single entry, still holding the empty value.
        environmentVariables.put(securityQueryParamName, "");
        return EnvironmentUtils.generateTesterExpression(securityQueryParamName);
    }

    private Optional<RequestHeader> getSecurityHeader(String securitySchemeName, DataType<?> header) {
        // Unresolved header components are dropped; required decides whether the header starts
        // enabled.
        return Optional.ofNullable(resolveHeaderReferenceIfNecessary(header))
                .map(solvedHeaderDataType -> {
                    String headerValue = getSecurityHeaderValueAndAddItToEnvironmentIfNeeded(securitySchemeName, solvedHeaderDataType);
                    return new RequestHeader()
                            .setName(solvedHeaderDataType.name)
                            .setValue(headerValue)
                            .setEnabled(Optional.ofNullable(solvedHeaderDataType.required).orElse(false));
                });
    }

    private String getSecurityHeaderValueAndAddItToEnvironmentIfNeeded(String securitySchemeName, DataType<?> header) {
        // Mirrors the query variant with "Header" as the middle part of the variable name.
        String securityHeaderName = EnvironmentUtils.generateSecurityVariableName(securitySchemeName, "Header", header.name);
        environmentVariables.put(securityHeaderName, "");
        return EnvironmentUtils.generateTesterExpression(securityHeaderName);
    }

    /**
     * Null becomes ""; strings are returned as they are; other values are serialized as JSON, e.g.
     * 5 gives "5" and a list of "a" and "b" gives ["a","b"].
     */
    private String getValueAsString(DataType<?> typeDeclaration) {
        Object rawValue = getValueWithSolvedDataType(typeDeclaration);
        if (rawValue == null) {
            return "";
        }
        if (rawValue instanceof String) {
            return (String) rawValue;
        }
        try {
            return OBJECT_MAPPER_FOR_VALUE.writeValueAsString(rawValue);
        } catch (JsonProcessingException e) {
            // A value Jackson cannot serialize is reported as a warning with the type's name, and
            // an empty string is used instead.
            Rwadef4ToApiTesterFormat6ConversionMessage.INVALID_DATATYPE_VALUE.addMessage(this,
                    typeDeclaration.getElementPath(), ValidationMessage.Type.warning, typeDeclaration.name);
            return "";
        }
    }

    /**
     * Precedence: first example, then default value, then first enumeration value, then the
     * referenced type recursively, else null.
     */
    private Object getValueWithSolvedDataType(DataType typeDeclaration) {
        if (typeDeclaration == null) {
            return null;
        }
        // Once examples exist they decide the result, even when the chosen example resolves to
        // null; default and enumeration are not consulted.
        if (!typeDeclaration.examples.isEmpty()) {
            // the first example is used
            ExampleOrReference exampleOrReference = (ExampleOrReference) typeDeclaration.examples.values().stream().findFirst().get();
            if (exampleOrReference instanceof Example) {
                return ((Example) exampleOrReference).value;
            } else if (exampleOrReference instanceof ExampleReference) {
                // An example reference is resolved against the definition; a missing target gives
                // null.
                return ReferenceResolver.resolveExampleReference(translationResult,
                        definition, (ExampleReference) exampleOrReference).map(Example::value).orElse(null);
            } else {
                return null;
            }
        } else if (typeDeclaration.defaultValue != null) {
            return typeDeclaration.defaultValue;
        } else if (typeDeclaration.enumeration != null && !typeDeclaration.enumeration.isEmpty()) {
            return typeDeclaration.enumeration.get(0);
        } else if (typeDeclaration.isReference()) {
            // Only reached when the type has no example, default or enumeration of its own.
            DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
            return getValueWithSolvedDataType(dataType);
        } else {
            return null;
        }
    }

    private boolean isJsonReferenceToDataType(String reference) {
        // Guards against a null type string before the prefix test.
        return Objects.nonNull(reference) && reference.startsWith(DATATYPE_JSON_REFERENCE_PREFIX);
    }

    /**
     * Resolves the provided dataType if it is a query parameter which is defined by the components
     *
     * @param item Queryparameter data type definition
     * @return Query parameter definition (if the reference has been found)
     */
    private DataType<?> resolveQueryParameterReferenceIfNecessary(DataType<?> item) {
        if (item == null) {
            return null;
        }
        // A component reference has the query parameters prefix stripped, and the rest is parsed
        // as a UUID and looked up; a missing id returns null, which callers drop.
        if (isReferenceToParameterComponent(item)) {
            String componentId = item.type.substring(COMPONENT_QUERY_PARAMETERS_JSON_REFERENCE_PREFIX.length());
            return definition.components.queryParameters.get(UUID.fromString(componentId));
        }
        return item;
    }

    /**
     * Resolves the provided dataType if it is a header which is defined by the components
     *
     * @param item Header data type definition
     * @return Header definition (if the reference has been found)
     */
    private DataType<?> resolveHeaderReferenceIfNecessary(DataType<?> item) {
        if (item == null) {
            return null;
        }
        // The test uses the general components prefix, while the id is cut using the headers
        // prefix length.
        if (isReferenceToParameterComponent(item)) {
            String componentId = item.type.substring(COMPONENT_HEADERS_JSON_REFERENCE_PREFIX.length());
            return definition.components.headers.get(UUID.fromString(componentId));
        }
        return item;
    }

    /**
     * Turns a "#/contract/types/" reference into a UUID and looks it up in the contract types; an
     * unknown id gives null.
     */
    private DataType<?> getDataTypeFromReference(String reference) {
        UUID dataTypeId = extractDataTypeIdFromReference(reference);
        return getDataTypeById(dataTypeId);
    }

    private DataType<?> getDataTypeById(UUID dataTypeId) {
        return definition.contract.types.get(dataTypeId);
    }

    /**
     * Does not check the prefix; it cuts a fixed length, so the reference must start with the data
     * type prefix for the UUID parse to succeed.
     */
    private UUID extractDataTypeIdFromReference(String reference) {
        return UUID.fromString(reference.substring(DATATYPE_JSON_REFERENCE_PREFIX.length()));
    }

    /**
     * Only the general "#/components/" prefix is checked; which component map is used is decided
     * by the caller. The type string must not be null here.
     */
    private boolean isReferenceToParameterComponent(DataType<?> parameter) {
        return parameter.type.startsWith(COMPONENT_JSON_REFERENCE_PREFIX);
    }

    /**
     * The comparison is case-insensitive because the header value is lower-cased before the
     * lookup.
     */
    private boolean isForm(RequestHeader enabledContentTypeHeader) {
        return enabledContentTypeHeader != null
                && enabledContentTypeHeader.value != null
                && FORM_MEDIA_TYPES.contains(enabledContentTypeHeader.value.toLowerCase());
    }

    /**
     * Follows data type references recursively so a body that points at a file type is also
     * treated as a file.
     */
    private boolean isFile(DataType<?> typeDeclaration) {
        if (typeDeclaration.isFile()) {
            return true;
        } else if (isJsonReferenceToDataType(typeDeclaration.type)) {
            DataType<?> dataType = getDataTypeFromReference(typeDeclaration.type);
            return isFile(dataType);
        } else {
            return false;
        }
    }

    /**
     * Always a fresh mutable ArrayList, so callers such as request building can append to the
     * returned list.
     */
    private static <T> List<T> newEditableList() {
        return new ArrayList<>();
    }
}
