/*
 * Converts an RWADef4 Definition into a swagger-core OpenAPI 3 model and gathers warnings in a
 * TranslationResult alongside it. A static factory builds a fresh converter for each call, and
 * convertDefinition fills in info, servers, components, security, schemas and paths in that order,
 * merging each sub-result through Combiner. Parameter component names go through a
 * RenamingRegistry in three passes: names are registered up front, conflict-free keys are computed
 * when the components are converted, and references are rewritten when operations or headers point
 * at components. Response conversion records referenced header components in a HeaderRegistry, so
 * component headers are converted last and filtered by that registry.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasOperationSetter;
import com.obletix.definitions.oas3rwadef4translation.references.HeaderRegistry;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ArraySchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.BooleanSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ComposedSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.DateSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.DateTimeSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.FileSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.IntegerSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.NumberSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ObjectSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ReferenceDataTypeConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.StringSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.TimeDataTypeConverter;
import com.obletix.definitions.oas3rwadef4translation.security.Rwadef4ToOas3SecurityMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Contact;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Info;
import com.obletix.definitions.rwadef4.License;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferenceMapKeyAdapter;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.ExampleCloner;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;
import com.obletix.definitions.utils.naming.RenamingRegistry;
import com.obletix.definitions.utils.utilitary.CollectionUtils;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.obletix.definitions.utils.validation.TranslationResultCollectors;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.EmailSchema;
import io.swagger.v3.oas.models.media.Encoding;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.PasswordSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.servers.Server;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.COMPONENT_HEADER_WITH_UNEQUAL_NAMES;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.addRootExtensions;
import static com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasSetters.OAS_CONTENT_MEDIATYPE_SETTER;
import static com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasSetters.OAS_RESPONSE_HEADER_SETTER;
import static com.obletix.definitions.oas3rwadef4translation.references.RwadefReferencePatterns.convertRwadefReferenceToOas;
import static com.obletix.definitions.oas3rwadef4translation.renaming.R4ToOAS3RenamingConflictZone.PARAMETER_COMPONENTS_CONFLICT_ZONE;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.HEADER;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.PATH_VARIABLE;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.QUERY_PARAMETER;
import static com.obletix.definitions.oas3rwadef4translation.utils.SectionElementComparator.forDefinition;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.getResolvedSectionName;
import static com.obletix.definitions.utils.conversion.GenericConversionMessage.DUPLICATED_NAME;
import static com.obletix.definitions.utils.conversion.elementpath.ElementPath.fromJsonReference;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.MapEntryUtils.createEntry;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static com.obletix.definitions.utils.validation.TranslationResultCollectors.toTranslationResultMap;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * Keeps per-instance state (both registries, the flags and the inherited translationResult that
 * every helper writes messages into), so an instance serves one conversion only; the public static
 * methods at the end create a new one each time.
 */
public class Rwadef4ToOas3Converter extends DefinitionConverter<Definition, OpenAPI> {

    /**
     * Each OAS string-like schema class is registered with the single StringSchemaConverter, so
     * email, password, UUID, byte and binary schemas map to and from StringDataType the same way.
     */
    private static final List<Class<? extends Schema>> OAS3_STRING_TYPES = Arrays
            .asList(StringSchema.class, EmailSchema.class, PasswordSchema.class,
                    UUIDSchema.class, ByteArraySchema.class, BinarySchema.class);
    /**
     * The three RWADef4 combinator types, all handled by ComposedSchemaConverter together with OAS
     * ComposedSchema.
     */
    private static final List<Class<? extends DataType>> RWADEF4_COMPOSED_TYPES = Arrays
            .asList(AllofDataType.class, AnyofDataType.class, OneofDataType.class);
    /**
     * Lists schema converters by kind; the three-argument registrations name the OAS schema
     * classes and RWADef4 data type classes explicitly. This is an instance field because the
     * constructor sets its extensions flag per converter, and a shared mapper would carry that
     * flag from one conversion into the next.
     */
    private final SchemaMapper schemaMapper = new SchemaMapper.Builder()
            .register(new StringSchemaConverter(), OAS3_STRING_TYPES, Collections.singletonList(StringDataType.class))
            .register(new IntegerSchemaConverter())
            .register(new NumberSchemaConverter())
            .register(new BooleanSchemaConverter())
            .register(new DateSchemaConverter())
            .register(new DateTimeSchemaConverter())
            .register(new ObjectSchemaConverter(), Arrays.asList(ObjectSchema.class, MapSchema.class, Schema.class),
                    Collections.singletonList(ObjectDataType.class))
            .register(new ArraySchemaConverter())
            .register(new FileSchemaConverter())
            .register(new ComposedSchemaConverter(), Collections.singletonList(ComposedSchema.class),
                    RWADEF4_COMPOSED_TYPES)
            .register(new TimeDataTypeConverter(), Collections.emptyList(), Collections.singletonList(TimeDataType.class))
            .register(new ReferenceDataTypeConverter())
            .build();
    /**
     * Media type used for a body when neither the body nor the contract declares any media types.
     */
    private static final String OAS_DEFAULT_MEDIATYPE = "*/*";
    /**
     * Status key used for the single response added to an operation that declares no responses.
     */
    private static final String DEFAULT_OAS_RESPONSE_STATUS = "200";
    private static final ElementPath OAS_COMPONENTS_FUNCTIONAL_PATH = new ElementPath("Components");
    /**
     * Functional path for component examples; convertExample appends the example name, so clone
     * messages point at Components/Examples/<name>.
     */
    private static final ElementPath OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH = OAS_COMPONENTS_FUNCTIONAL_PATH.resolve("Examples");
    /**
     * Encodings are built by joining fileTypes, so file properties with no file types produce no
     * encoding.
     */
    private static final Predicate<FileDataType> IS_FILE_DATA_TYPE_WITH_ENCODINGS = type ->
            (!EvalUtils.isNullOrEmpty(type.fileTypes));
    /**
     * Built from the same definition in the constructor; used for component security schemes, root
     * requirements and per-operation requirements.
     */
    private final Rwadef4ToOas3SecurityMapper securityMapper;
    private final Definition definition;
    /**
     * Shared by registerNameConflicts (first pass), convertParameterComponent (second pass) and
     * findNewReferenceToComponent (third pass); the passes must run in that order.
     */
    private final RenamingRegistry renamingRegistry = RenamingRegistry.initializeRenamingRegistry();
    /**
     * Filled while responses are converted and read by convertHeaders to choose which component
     * headers are written.
     */
    private final HeaderRegistry headerRegistry = new HeaderRegistry();

    /**
     * When set, root, server, path item and schema conversions add extension entries.
     */
    private final boolean hasTalendExtensions;
    /**
     * When set, convertBaseUrls drops base URLs that are not marked published.
     */
    private final boolean keepOnlyPublishedEndpoint;

    /**
     * Private so every conversion goes through the static factories, which pair a fresh instance
     * with one convertDefinition call.
     */
    private Rwadef4ToOas3Converter(Definition definition, boolean hasTalendExtensions, boolean keepOnlyPublishedEndpoint) {
        super(new TranslationResult<>());
        this.definition = definition;
        this.hasTalendExtensions = hasTalendExtensions;
        this.keepOnlyPublishedEndpoint = keepOnlyPublishedEndpoint;
        securityMapper = new Rwadef4ToOas3SecurityMapper(definition);
        // Passes the extensions flag down so the per-type schema converters can add extensions
        // too.
        schemaMapper.talendExtensions(hasTalendExtensions);
    }

    /**
     * Runs the whole conversion and returns the shared translationResult, which holds both the
     * OpenAPI model and every message added by the helpers.
     */
    private TranslationResult<OpenAPI> convertDefinition() {
        // The result is created before anything else because root extensions and every Combiner
        // below write into this instance.
        translationResult.setResult(new OpenAPI());
        //Root extensions
        if (hasTalendExtensions) {
            addRootExtensions(
                    definition,
                    translationResult.getResult()
            );
        }
        // Must run before convertComponents, because convertParameterComponent computes
        // conflict-free keys from the names registered here.
        registerNameConflicts();

        // Order matters: components come before setSchemas so it can reuse the existing Components
        // object; resources come after components and types so parameter references can be
        // rewritten; empty components are removed only once everything is combined.
        translationResult
                .combineWith(Combiner
                        .using(OpenAPI::info)
                        .with(convertInfo(definition.info)))
                .combineWith(Combiner.using(OpenAPI::setServers)
                        .with(convertBaseUrls()))
                .combineWith(Combiner.using(OpenAPI::setComponents)
                        .with(convertComponents()))
                .combineWith(Combiner.using(OpenAPI::setSecurity)
                        .with(convertSecurityRequirements(definition.contract.securedBy, new ElementPath())))
                .combineWith(Combiner.using(this::setSchemas)
                        .with(convertTypes(definition)))
                .combineWith(Combiner.using(OpenAPI::paths)
                        .with(convertResources()))
                .mapResult(this::removeOasComponentsIfEmpty);

        //Put response headers in components after responses
        convertHeaders(definition.components.headers, translationResult.getResult());

        // Header components are written just above this return, after removeOasComponentsIfEmpty,
        // because only then have all component and operation responses registered which headers
        // they use.
        return translationResult;
    }

    /**
     * Registers component names of query parameters, headers and path variables in one conflict
     * zone, since all three become entries of the single OAS components/parameters map; a query
     * parameter and a header component both named "id" would collide there.
     */
    private void registerNameConflicts() {
        definition.components.queryParameters.forEach((sourceId, queryParameter) -> renamingRegistry.firstPassRegisterName(
                PARAMETER_COMPONENTS_CONFLICT_ZONE,
                queryParameter.componentName,
                queryParameter.getJsonReference()
        ));
        definition.components.headers.forEach((sourceId, headerParameter) -> renamingRegistry.firstPassRegisterName(
                PARAMETER_COMPONENTS_CONFLICT_ZONE,
                headerParameter.componentName,
                headerParameter.getJsonReference()
        ));
        definition.components.pathVariables.forEach((sourceId, pathVariable) -> renamingRegistry.firstPassRegisterName(
                PARAMETER_COMPONENTS_CONFLICT_ZONE,
                pathVariable.componentName,
                pathVariable.getJsonReference()
        ));
    }

    /**
     * An empty base URL map gives an empty result; otherwise each kept URL becomes a Server. If
     * filtering drops every URL, the result is an empty list rather than an empty result.
     */
    private TranslationResult<List<Server>> convertBaseUrls() {
        if (definition.contract.baseUrls.isEmpty()) {
            return TranslationResult.empty();
        }
        return TranslationResult.of(
            definition.contract.baseUrls.values().stream()
                    .filter(this::keepOnlyPublishedEndpointIfNeeded)
                    .map(this::convertBaseUrl)
                    .collect(Collectors.toList())
        );
    }

    /**
     * Used as the stream filter in convertBaseUrls: with the flag off every base URL passes; with
     * it on, only those whose isPublished is true.
     */
    private boolean keepOnlyPublishedEndpointIfNeeded(BaseUrl baseUrl) {
        if (this.keepOnlyPublishedEndpoint) {
            return baseUrl.isPublished;
        }

        return true;
    }

    /**
     * Copies url and description; with extensions enabled the server also carries the URL's
     * publication state.
     */
    private Server convertBaseUrl(BaseUrl baseUrl) {
        final Server server = new Server()
                .url(baseUrl.url)
                .description(baseUrl.description);

        if (this.hasTalendExtensions) {
            TalendExtensions.addPublicationStateExtension(
                server,
                baseUrl.isPublished
            );
        }

        return server;
    }

    @Nullable
    private TranslationResult<List<SecurityRequirement>> convertSecurityRequirements(
            List<SecuredBy> securedBy,
            ElementPath functionalPath
    ) {
        // Without root securedBy entries the mapper is not called and no security requirement list
        // is produced.
        if (securedBy.isEmpty()) {
            return TranslationResult.empty();
        }

        return securityMapper.convertSecurityRequirements(securedBy, functionalPath);
    }

    /**
     * Drops Components when all six maps are null or empty, so a definition without components
     * yields an OpenAPI without a components section.
     */
    private OpenAPI removeOasComponentsIfEmpty(OpenAPI oas3Definition) {
        Components oasComponents = oas3Definition.getComponents();
        if (isNullOrEmpty(oasComponents.getSchemas())
                && isNullOrEmpty(oasComponents.getParameters())
                && isNullOrEmpty(oasComponents.getResponses())
                && isNullOrEmpty(oasComponents.getSecuritySchemes())
                && isNullOrEmpty(oasComponents.getExamples())
                && isNullOrEmpty(oasComponents.getHeaders())) {
            oas3Definition.setComponents(null);
        }
        return oas3Definition;
    }

    /**
     * Builds examples, parameters, responses and security schemes; schemas are added later by
     * setSchemas and headers by convertHeaders. Converting component responses here already
     * registers the header components they reference.
     */
    private TranslationResult<Components> convertComponents() {
        com.obletix.definitions.rwadef4.Components components = definition.components;
        TranslationResult<Components> oas3ComponentsResult = new TranslationResult<>(new Components());
        return oas3ComponentsResult
                .combineWith(Combiner
                        .using(Components::examples)
                        .with(convertExamples(components.examples)))
                .combineWith(Combiner
                        .using(Components::parameters)
                        .with(convertAllParameters(components)))
                .combineWith(Combiner
                        .using(Components::responses)
                        .with(convertResponses(components.responses)))
                .combineWith(Combiner
                        .using(Components::securitySchemes)
                        .with(convertSecuritySchemes(definition.contract.securitySchemes)));
    }

    /**
     * Concatenates the converted query parameters, headers and path variables into one map keyed
     * by conflict-free component names; entries whose result is null are discarded by the
     * collector option.
     */
    private TranslationResult<Map<String, Parameter>> convertAllParameters(com.obletix.definitions.rwadef4.Components components) {
        return Stream.of(
                convertComponentDataTypesToOasParameterEntries(components.queryParameters, QUERY_PARAMETER),
                convertComponentDataTypesToOasParameterEntries(components.headers, HEADER),
                convertComponentDataTypesToOasParameterEntries(components.pathVariables, PATH_VARIABLE)
        )
                .reduce(Stream::concat)
                .orElse(Stream.empty())
                .collect(toTranslationResultMap(
                        TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES
                ))
                .mapResult(TranslationResult.EMPTY_MAP_REMOVER());
    }

    /**
     * Writes component headers into the OAS components once all responses are converted. A header
     * is kept only when the header registry reports its name (or its reference target's name) as
     * used in a response; unused header components are left out.
     */
    private void convertHeaders(UuidMap<DataType<?>> headers, OpenAPI oas3Definition) {
        if (headers.isEmpty()) {
            return;
        }
        // COMPONENT level makes convertHeaderToOasHeaderEntry warn when a header's componentName
        // differs from its name.
        TranslationResult<Map<String, Header>> headersTranslation = headers.values().stream()
                .filter(header -> headerRegistry.isUsedInAResponse(header.getNameOrReferenceTargetName()))
                .map(header -> convertHeaderToOasHeaderEntry(header, HeaderDefinitionLevel.COMPONENT))
                .collect(toTranslationResultMap(
                        TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES
                ))
                .mapResult(TranslationResult.EMPTY_MAP_REMOVER());
        // This runs outside the Combiner chain, so its messages have to be copied into the shared
        // result explicitly.
        translationResult.addMessages(headersTranslation.getMessages());
        oas3Definition.getComponents().setHeaders(headersTranslation.getResult());
    }

    private Stream<TranslationResult<Map.Entry<String, Parameter>>> convertComponentDataTypesToOasParameterEntries(
            UuidMap<DataType<?>> parameters,
            Oas3ParameterType oasParameterType
    ) {
        // An empty map contributes an empty stream, so the concatenation in convertAllParameters
        // needs no null checks.
        if (parameters.isEmpty()) {
            return Stream.empty();
        }
        // Each component parameter is converted with the OAS location given by the caller, e.g.
        // QUERY_PARAMETER for the query parameter components.
        return parameters.values().stream()
                .map(parameterAsDataType -> convertParameterComponent(oasParameterType, parameterAsDataType));
    }

    private TranslationResult<Map<String, io.swagger.v3.oas.models.examples.Example>> convertExamples(
            UuidMap<Example> examples
    ) {
        // Without examples, no examples map is produced for the components.
        if (examples.isEmpty()) {
            return TranslationResult.empty();
        }
        // Each example yields a name-to-Example entry; examples whose cloned value is null give
        // null entries, which the collector option discards.
        return examples.values().stream()
                .map(this::convertExample)
                .collect(toTranslationResultMap(
                        TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES
                ))
                .mapResult(TranslationResult.EMPTY_MAP_REMOVER());
    }

    private TranslationResult<Map<String, ApiResponse>> convertResponses(UuidMap<Response> responses) {
        // Without component responses, no responses map is produced.
        if (responses.isEmpty()) {
            return TranslationResult.empty();
        }
        // Component responses are keyed by component name, and their header conversion registers
        // referenced header components as used.
        return responses.values().stream()
                .map(this::convertResponseForComponents)
                .collect(toTranslationResultMap(
                        TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES
                ))
                .mapResult(TranslationResult.EMPTY_MAP_REMOVER());
    }

    private TranslationResult<Map<String, io.swagger.v3.oas.models.security.SecurityScheme>> convertSecuritySchemes(
            UuidMap<SecurityScheme> securitySchemes
    ) {
        // Without security schemes, no map is produced and the security mapper is not called.
        if (securitySchemes.isEmpty()) {
            return TranslationResult.empty();
        }
        // Each scheme is converted by the security mapper into a name-to-scheme entry and
        // collected like the other component maps.
        return securitySchemes.values().stream()
                .map(securityMapper::convertSecurityScheme)
                .collect(toTranslationResultMap(
                        TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES
                ))
                .mapResult(TranslationResult.EMPTY_MAP_REMOVER());
    }

    /**
     * Operation responses are either references to component responses or inline responses;
     * anything that is not a ResponseReference is cast to Response.
     */
    private TranslationResult<Map.Entry<String, ApiResponse>> convertResponseOrReferenceInOperation(ResponseOrReference responseOrReference) {
        if (responseOrReference instanceof ResponseReference) {
            return convertResponseReference((ResponseReference) responseOrReference);
        }
        // Inline operation responses are keyed by status and use "Status <status>" as the fallback
        // description.
        return convertResponse((Response) responseOrReference, Response::getStatus, ResponseDefinitionLevel.OPERATION);
    }

    /**
     * A reference becomes an ApiResponse holding only a $ref, keyed by the status stored on the
     * reference itself; the target response's own status is not consulted.
     */
    private TranslationResult<Map.Entry<String, ApiResponse>> convertResponseReference(ResponseReference responseReference) {
        // Translates the RWADef4 reference into the matching OAS element path, whose JSON
        // reference form becomes the $ref.
        ElementPath oasElementPath = convertRwadefReferenceToOas(fromJsonReference(responseReference.reference), definition);
        return TranslationResult.ofEntry(
                responseReference.status,
                new ApiResponse().$ref(oasElementPath.toJsonReference())
        );
    }

    /**
     * Component responses are keyed by component name, which also serves as their fallback
     * description.
     */
    private TranslationResult<Map.Entry<String, ApiResponse>> convertResponseForComponents(
            Response response
    ) {
        return convertResponse(response, Response::getComponentName, ResponseDefinitionLevel.COMPONENT);
    }

    /**
     * Builds one ApiResponse with its headers and content and returns it as an entry whose key
     * comes from keyGetter (status for operation responses, component name for component
     * responses).
     */
    private TranslationResult<Map.Entry<String, ApiResponse>> convertResponse(Response rwadefResponse, Function<Response, String> keyGetter, ResponseDefinitionLevel responseDefinitionLevel) {
        //Response Header are direct.
        //Response body are in the Content object.

        ApiResponse oasResponse = new ApiResponse();

        // OAS responses need a description, so a missing one is filled in: a component named
        // "NotFound" gets "NotFound", while an operation response with status "404" gets "Status
        // 404".
        if (isNull(rwadefResponse.description)) {
            final String fallbackDescription = responseDefinitionLevel == ResponseDefinitionLevel.COMPONENT ? rwadefResponse.componentName : getResponseDefaultDescription(rwadefResponse.status);
            oasResponse.setDescription(fallbackDescription);
        } else {
            oasResponse.setDescription(rwadefResponse.description);
        }
        TranslationResult<ApiResponse> responseTranslationResult = TranslationResult.of(oasResponse);

        // Headers are converted at RESPONSE level, which records any referenced header component
        // as used so convertHeaders keeps it.
        rwadefResponse.headers.values().stream()
                .map(header -> convertHeaderToOasHeaderEntry(header, HeaderDefinitionLevel.RESPONSE))
                .forEach(headerTranslationResult -> responseTranslationResult
                        .combineWith(Combiner.using(OAS_RESPONSE_HEADER_SETTER)
                        .with(headerTranslationResult)));

        // Each body expands to one media type entry per media type, and all of them are merged
        // into a single Content.
        TranslationResult<Content> contentTranslationResult = TranslationResult.of(new Content());
        rwadefResponse.bodies.values().stream()
                .flatMap(this::convertBodyToOasMediaTypeEntries)
                .forEach(bodyTranslationResult -> contentTranslationResult
                    .combineWith(Combiner
                        .using(OAS_CONTENT_MEDIATYPE_SETTER)
                        .with(bodyTranslationResult)));

        // Content is attached only when at least one media type was produced, so a response
        // without bodies has no content section.
        if (!contentTranslationResult.getResult().isEmpty()) {
            responseTranslationResult.combineWith(
                    Combiner
                            .using(ApiResponse::content)
                            .with(contentTranslationResult)
            );
        }

        // The key is read after conversion; keyGetter is Response::getStatus or
        // Response::getComponentName depending on the caller.
        String key = keyGetter.apply(rwadefResponse);

        return responseTranslationResult.toEntryTranslationResult(key);
    }

    private TranslationResult<Map.Entry<String, io.swagger.v3.oas.models.examples.Example>> convertExample(Example rwadefExample) {
        // Example values are cloned under the Components/Examples path; an example whose cloned
        // value is null yields a null entry, which the map collector then drops. Components are
        // keyed by their component name.
        String exampleName = Optional.ofNullable(rwadefExample.componentName).orElse(rwadefExample.name);
        // The cloned value is what gets placed in the OAS example, and its messages are reported
        // under Components/Examples/<exampleName>.
        TranslationResult<Object> exampleTranslationResult = ExampleCloner.cloneExampleValue(OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH.resolve(exampleName), rwadefExample.value);
        return exampleTranslationResult.mapResult(clonedExampleValue -> {
            if (clonedExampleValue != null) {
                io.swagger.v3.oas.models.examples.Example oasExample = new io.swagger.v3.oas.models.examples.Example();
                oasExample.setDescription(rwadefExample.description);
                oasExample.setValue(clonedExampleValue);
                return createEntry(exampleName, oasExample);
            } else {
                return null;
            }
        });
    }

    /**
     * Converts one parameter component into an entry keyed by a conflict-free name, so components
     * of different kinds that share a name do not overwrite each other in components/parameters.
     */
    private TranslationResult<Map.Entry<String, Parameter>> convertParameterComponent(Oas3ParameterType oasParameterType, DataType<?> dataType) {
        // Second renaming pass: returns the name registered for this component, or a new one when
        // it conflicts; the function builds the components/parameters/<name> reference for a name,
        // and a conflict adds a DUPLICATED_NAME warning with the old and new names to the shared
        // result.
        String parameterKey = renamingRegistry.secondPassComputeConflictFreeName(
                PARAMETER_COMPONENTS_CONFLICT_ZONE,
                dataType.componentName,
                dataType.getJsonReference(),
                componentName -> new ElementPath()
                        .resolve("components")
                        .resolve("parameters")
                        .resolve(componentName)
                        .toJsonReference(),
                (conflictingName, conflictFreeName) -> DUPLICATED_NAME.addMessage(
                        translationResult,
                        dataType.getFunctionalPath(),
                        warning,
                        conflictingName,
                        conflictFreeName
                )
        );

        // The parameter keeps the data type's own name even when its map key was renamed. Path
        // variables are always marked required, because OpenAPI requires path parameters to be
        // required.
        final Parameter oasParameter = new Parameter()
                .name(dataType.name)
                .in(oasParameterType.location)
                .description(dataType.description)
                .required(oasParameterType == PATH_VARIABLE ? TRUE : dataType.required);

        // A reference data type becomes a parameter whose schema is only a $ref to the converted
        // target; no schema conversion happens for it.
        if (dataType instanceof ReferenceDataType) {
            ElementPath oasElementPath = convertRwadefReferenceToOas(fromJsonReference(dataType.type), definition);
            oasParameter.setSchema(new Schema<>().$ref(oasElementPath.toJsonReference()));
            return TranslationResult.ofEntry(
                    parameterKey,
                    oasParameter
            );
        } else {
            // Converts the schema and moves its example onto the parameter; the combine below
            // attaches the schema and merges the schema conversion's messages.
            TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
                    convertNonReferenceDataTypeToOasParameter(dataType, oasParameter);

            //Sets the converted schema on the parameter created above.
            return TranslationResult.ofEntry(parameterKey, oasParameter).combineWith(
                    schemaTranslationResult,
                    (parameterEntry, schemaEntry) -> parameterEntry.getValue().setSchema(schemaEntry.getValue()));
        }
    }


    /**
     * Convert a RWADef4 DataType to a Parameter
     */
    private TranslationResult<Parameter> convertDataTypeToOasParameterEntry(Oas3ParameterType oasParameterType, DataType<?> dataType) {
        // Used for parameters declared inline on resources and operations. Non-references get an
        // inline schema, references to types get a $ref schema, and references to parameter
        // components are replaced entirely by a $ref parameter.
        final Parameter oasParameter = new Parameter()
                .name(dataType.name)
                .in(oasParameterType.location)
                .description(dataType.description)
                .required(oasParameterType == PATH_VARIABLE ? TRUE : dataType.required);

        // The non-reference case returns the parameter built above with its converted schema set
        // by the combine.
        if (!(dataType instanceof ReferenceDataType)) {
            TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
                    convertNonReferenceDataTypeToOasParameter(dataType, oasParameter);
            return TranslationResult.of(oasParameter).combineWith(
                    schemaTranslationResult,
                    (parameter, schemaEntry) -> parameter.setSchema(schemaEntry.getValue()));
        }

        //Else, rwadef4 datatype is a reference
        ElementPath oasElementPath = convertRwadefReferenceToOas(fromJsonReference(dataType.type), definition);

        // A reference that does not point into the components (for example to a data type) keeps
        // the parameter and uses a $ref schema.
        if (!Rwadef4ReferenceHelper.isComponentReference(dataType.type)) {
            oasParameter.setSchema(new Schema<>().$ref(oasElementPath.toJsonReference()));
            return TranslationResult.of(oasParameter);
        } else {
            // Else, it is a reference to the components (in R4)
            // Therefore, we have to make a reference to the renamed parameter from the components
            final Parameter oasParameterReference = new Parameter();

            // The component case rebuilds the reference against the renamed component, so the
            // name, location, description and required flag built above are not used for it.
            final String rwadefJsonReference = dataType.type;

            // Looks up the target's name as finally chosen in components/parameters, which may
            // differ from the RWADef4 component name after conflict renaming.
            final String oasJsonReference = findNewReferenceToComponent(rwadefJsonReference, "parameters");

            oasParameterReference.set$ref(oasJsonReference);
            return TranslationResult.of(oasParameterReference);
        }
    }

    /**
     * Converts the data type to a schema and moves the schema's example onto the parameter,
     * mutating oasParameter; the schema result is returned so the caller can attach the schema and
     * keep its messages.
     */
    @NotNull
    private TranslationResult<Map.Entry<String, Schema>> convertNonReferenceDataTypeToOasParameter(DataType<?> dataType, Parameter oasParameter) {
        TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult = schemaMapper.convertFromRwadef4ToOAS3(definition, dataType);
        Schema schema = schemaTranslationResult.getResult().getValue();
        // The example belongs on the parameter in the output, so it is copied there first.
        oasParameter.setExample(schema.getExample());
        // Clearing both the value and the set flag keeps the schema from being written with
        // "example: null".
        schema.setExample(null);
        schema.setExampleSetFlag(false);
        return schemaTranslationResult;
    }

    /**
     * COMPONENT is used for headers in the components section and enables the name mismatch
     * warning; RESPONSE is used for headers inside a response and records referenced header
     * components as used.
     */
    private enum HeaderDefinitionLevel {
        COMPONENT,
        RESPONSE
    }

    /**
     * Convert a RWADef4 Header to an Header
     */
    private TranslationResult<Map.Entry<String, Header>> convertHeaderToOasHeaderEntry(DataType<?> header, HeaderDefinitionLevel definitionLevel) {
        // Description and required are set on every header, including reference headers that end
        // up carrying a $ref.
        final Header oasHeader = new Header();
        oasHeader.setDescription(header.description);
        oasHeader.setRequired(header.required);

        // The entry key for inline headers; for a reference this is the name of the header it
        // points to.
        String headerName = header.getNameOrReferenceTargetName();

        String rwadefJsonReference = header.type;
        // Only a ReferenceDataType whose reference points into the components becomes a $ref
        // header; other references go through the schema mapper like any inline header.
        boolean isReferenceToAHeaderComponent = (header instanceof ReferenceDataType) && Rwadef4ReferenceHelper.isComponentReference(rwadefJsonReference);

        // Component headers are keyed by header name below, while references to them are rebuilt
        // from componentName in findNewReferenceToComponent, so a difference between the two is
        // reported as a warning.
        if (definitionLevel == HeaderDefinitionLevel.COMPONENT && !header.componentName.equals(headerName)) {
            COMPONENT_HEADER_WITH_UNEQUAL_NAMES.addMessage(translationResult, header.getFunctionalPath(), warning);
        }

        if (isReferenceToAHeaderComponent) {
            // Resolves the referenced header component so its name can serve as the entry key and
            // as the name recorded in the registry.
            Optional<? extends DataType<?>> component = Rwadef4JsonReferences.resolve(definition, JsonReference.parse(rwadefJsonReference)).map(c -> (DataType<?>) c);
            //Registers the target header component as used in a response.
            if (definitionLevel == HeaderDefinitionLevel.RESPONSE) {
                // Recording only at RESPONSE level means a component header used only by other
                // components is not counted as used.
                component.ifPresent(target -> headerRegistry.registerHeaderAsUsedInAResponse(target.getNameOrReferenceTargetName()));
            }
            // Third renaming pass: points the $ref at the target's final name under
            // components/headers.
            String oasJsonReference = findNewReferenceToComponent(rwadefJsonReference, "headers");
            oasHeader.set$ref(oasJsonReference);
            return TranslationResult.ofEntry(component.get().name, oasHeader);
        } else {
            // Inline headers get a converted schema; as with parameters, the example is moved from
            // the schema onto the header and cleared on the schema.
            TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult = schemaMapper.convertFromRwadef4ToOAS3(definition, header);
            Schema schema = schemaTranslationResult.getResult().getValue();
            oasHeader.setExample(schema.getExample());
            schema.setExample(null);
            schema.setExampleSetFlag(false);
            // The combine sets the converted schema on the header and merges the schema
            // conversion's messages.
            return TranslationResult.ofEntry(headerName, oasHeader)
                .combineWith(
                    schemaTranslationResult,
                    (parameterEntry, schemaEntry) -> parameterEntry.getValue().setSchema(schemaEntry.getValue())
            );
        }
    }

    /**
     * Resolves an RWADef4 component reference to its data type and returns the OAS JSON reference
     * for that component under components/<fragment>/<name>, with the name taken from the renaming
     * registry's third pass. The fragment is "parameters" or "headers".
     */
    private String findNewReferenceToComponent(String rwadefJsonReference, String componentTypeJsonReferenceFragment) {
        // A reference that cannot be resolved throws IllegalArgumentException, which stops the
        // whole conversion.
        DataType<?> rwadefTarget = JsonReferences.resolve(definition, JsonReference.parse(rwadefJsonReference), null, new Rwadef4JsonReferenceMapKeyAdapter())
                .map(uncastTarget -> (DataType<?>) uncastTarget)
                .orElseThrow(() -> new IllegalArgumentException(
                        String.format("Can't find reference target for %s", rwadefJsonReference)
                ));

        return renamingRegistry
            .thirdPassComputeNewJsonReference(
                rwadefTarget.componentName,
                rwadefJsonReference,
                componentName -> new ElementPath()
                    .resolve("components")
                    .resolve(componentTypeJsonReferenceFragment)
                    .resolve(componentName)
                    .toJsonReference()
            );
    }

    /**
     * Convert one definition Body to entries of media type name to MediaType
     */
    private Stream<TranslationResult<Map.Entry<String, io.swagger.v3.oas.models.media.MediaType>>> convertBodyToOasMediaTypeEntries(DataType<?> body) {
        // Converts one body into entries keyed by media type. A single MediaType instance is
        // shared by all entries: a body with media types application/json and application/xml
        // yields two entries pointing to the same object.
        final MediaType oasMediaType = new MediaType();
        TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult = schemaMapper.convertFromRwadef4ToOAS3(definition, body);
        Schema schema = schemaTranslationResult.getResult().getValue();
        oasMediaType.setSchema(schema);
        oasMediaType.setExample(schema.getExample());
        // Setting a null example marks it as given, which would be written as "example: null".
        oasMediaType.setExampleSetFlag(schema.getExample() != null);
        // Clearing the schema's example keeps it only on the MediaType, where it was copied above.
        schema.setExample(null);
        schema.setExampleSetFlag(false);
        // Schema messages go straight into the shared result because the returned entries are
        // built with TranslationResult.of and carry none.
        translationResult.combineMessages(schemaTranslationResult);
        // Only object bodies can hold file properties that become multipart encodings.
        if (body instanceof ObjectDataType) {
            // Conversion of object with file properties into encodings for content-types
            Map<String, Encoding> oasEncodings = getOASEncodingsFromRwadef4ObjectBody((ObjectDataType) body);
            // An empty encodings map is not set, so media types without file properties have no
            // encoding section.
            if (oasEncodings.size() > 0) {
                oasMediaType.setEncoding(oasEncodings);
            }
        }
        return EvalUtils
                .firstNonEmpty(body.mediaTypes, definition.contract.mediaTypes)
                .orElse(Collections.singletonList(OAS_DEFAULT_MEDIATYPE))
                .stream()
                .map(mediaType -> createEntry(mediaType, oasMediaType))
                .map(TranslationResult::of);
    }

    /**
     * Collects file properties that declare file types, both direct ones and references that
     * resolve to a FileDataType, and maps each property name to an Encoding whose contentType
     * lists the file types.
     */
    private Map<String, Encoding> getOASEncodingsFromRwadef4ObjectBody(ObjectDataType objectDataType) {
        final Map<String, Encoding> encodings = new HashMap<>();
        // Direct file properties keyed by property name; properties with no file types are
        // filtered out.
        final Map<String, FileDataType> childFileProperties = objectDataType.properties.values().stream()
                .filter(property -> property instanceof FileDataType)
                .map(property -> (FileDataType) property)
                .filter(IS_FILE_DATA_TYPE_WITH_ENCODINGS)
                .collect(toLinkedHashMap(DataType::getName, fileProperty -> fileProperty));

        // Referenced file types are added after the direct ones, keyed by the referencing
        // property's name, so they replace a direct entry of the same name.
        objectDataType.properties.values().stream()
                .filter(property -> property instanceof ReferenceDataType)
                .map(property -> (ReferenceDataType) property)
                .forEach(referenceProperty ->
                    ReferenceResolver
                        .resolveRwadef4Reference(definition, referenceProperty)
                        .filter(referenceChain -> referenceChain.target instanceof FileDataType)
                        .map(referenceChain -> (FileDataType) referenceChain.target)
                        .filter(IS_FILE_DATA_TYPE_WITH_ENCODINGS)
                        .ifPresent(fileProperty ->
                            childFileProperties.put(referenceProperty.getName(), fileProperty)));

        childFileProperties.forEach((propertyName, fileDataType) -> {
            // Multiple file types are joined with commas: ["image/png", "image/jpeg"] becomes
            // "image/png,image/jpeg".
            String contentTypes = Joiner.on(",").join(fileDataType.fileTypes);
            Encoding oasEncoding = new Encoding().contentType(contentTypes);
            encodings.put(propertyName, oasEncoding);
        });
        return encodings;
    }

    /**
     * Setter used by the Combiner for converted types; an empty map leaves the components
     * untouched.
     */
    private void setSchemas(OpenAPI oas3Definition, Map<String, Schema> schemas) {
        if (schemas.isEmpty()) {
            return;
        }

        // Reuses the Components object from convertComponents when present, so setting schemas
        // does not discard its examples, parameters, responses or security schemes.
        Components components = Optional
                .ofNullable(oas3Definition.getComponents())
                .orElse(new Components());

        oas3Definition.setComponents(components.schemas(schemas));
    }

    /**
     * Converts every contract type, in the order given by the definition's section comparator,
     * into a name-to-schema entry and collects them into one map.
     */
    private TranslationResult<Map<String, Schema>> convertTypes(Definition definition) {
        return definition.contract.types.values().stream()
                    .sorted(forDefinition(definition))
                    .filter(Objects::nonNull)
                    .map(dataType -> schemaMapper.convertFromRwadef4ToOAS3(definition, dataType))
                    .collect(toTranslationResultMap());
    }

    /**
     * Converts resources in section order into path-to-PathItem entries and copies the collected
     * map into a Paths object.
     */
    private TranslationResult<Paths> convertResources() {
        return definition.contract.resources.values().stream()
                .sorted(forDefinition(definition))
                .map(this::convertResource)
                .collect(toTranslationResultMap())
                .mapResult(resultsMap -> {
                    Paths paths = new Paths();
                    paths.putAll(resultsMap);
                    return paths;
                });
    }

    /**
     * Builds one PathItem keyed by the resource path, with the resource name as summary; path
     * variables are attached at path level so they apply to every operation under it.
     */
    private TranslationResult<Map.Entry<String, PathItem>> convertResource(Resource resource) {
        TranslationResult<Map.Entry<String, PathItem>> pathItemTranslationResult = TranslationResult.ofEntry(
                resource.path,
                new PathItem()
                        .description(resource.description)
                        .summary(resource.name)
        );

        // Path variables use the same inline parameter conversion as operation parameters, so
        // component references become $ref parameters here too.
        resource.pathVariables.values().stream()
                .map(pathVariable -> convertDataTypeToOasParameterEntry(PATH_VARIABLE, pathVariable))
                .forEach(pathVariableTranslationResult -> pathItemTranslationResult.combineWith(
                        Combiner.using(this::addPathVariableToPathItem)
                                .with(pathVariableTranslationResult))
                );

        // Each operation is stored on the path item under its HTTP method by
        // addOperationToPathItem.
        resource.operations.values().stream()
                .map(this::convertOperation)
                .forEach(operationTranslationResult -> pathItemTranslationResult.combineWith(
                        Combiner.using(this::addOperationToPathItem)
                                .with(operationTranslationResult))
                );

        // The section extension is added only when extensions are on and a section name resolves;
        // the resolver receives the shared result, so it can add messages there.
        if (hasTalendExtensions) {
            getResolvedSectionName(translationResult, definition, resource)
                    .ifPresent(sectionName -> TalendExtensions.addSectionExtensionToPathItem(
                            pathItemTranslationResult.getResult().getValue(),
                            sectionName
                    ));
        }

        return pathItemTranslationResult;
    }

    /**
     * Places the operation on the path item slot for its method.
     */
    private void addOperationToPathItem(Map.Entry<String, PathItem> pathItemEntry, Map.Entry<Method, Operation> operationEntry) {
        OasOperationSetter.setOperation(pathItemEntry.getValue(), operationEntry.getValue(), operationEntry.getKey());
    }

    /**
     * Path-level parameters accumulate in the order the path variables are converted.
     */
    private void addPathVariableToPathItem(Map.Entry<String, PathItem> pathItemEntry, Parameter pathVariable) {
        pathItemEntry.getValue().addParametersItem(pathVariable);
    }

    /**
     * Builds one OAS operation with its request body, security, responses, query parameters and
     * header parameters, returned as an entry keyed by the operation's method.
     */
    private TranslationResult<Map.Entry<Method, Operation>> convertOperation(com.obletix.definitions.rwadef4.Operation operation) {
        // Tags are set to null rather than an empty list when there are none, so no empty tags
        // array is written.
        final io.swagger.v3.oas.models.Operation oasOperation = new io.swagger.v3.oas.models.Operation()
                .operationId(operation.operationId)
                .description(operation.description)
                .summary(operation.name)
                .tags(isNullOrEmpty(operation.tags) ? null : Lists.newArrayList(operation.tags));

        final TranslationResult<io.swagger.v3.oas.models.Operation> operationTranslationResult = TranslationResult.of(oasOperation);

        // The request body result may be null (no bodies), in which case no requestBody is set.
        operationTranslationResult.combineWith(Combiner.using(io.swagger.v3.oas.models.Operation::requestBody)
                .with(convertBodiesToRequestBody(operation)))
                .combineWith(Combiner.using(io.swagger.v3.oas.models.Operation::security)
                        .with(securityMapper.convertOperationSecurityRequirements(operation)));

        // Only operations without any response get the default "200" response; otherwise every
        // declared response or reference is added.
        if (operation.responses.isEmpty()) {
            // A default response must be supplied in the oas3 definition
            addDefaultResponseToOasOperation(oasOperation);
        } else {
            operation.responses.values().stream()
                    .map(this::convertResponseOrReferenceInOperation)
                    .forEach(responseTranslationResult -> operationTranslationResult.combineWith(
                            Combiner.using(this::addResponseToOasOperation)
                                    .with(responseTranslationResult))
                    );
        }

        // Query parameters are added to the parameter list before header parameters, which fixes
        // their order in the output.
        operation.queryParameters.values().stream()
                .map(queryParameter -> convertDataTypeToOasParameterEntry(QUERY_PARAMETER, queryParameter))
                .forEach(queryParameterTranslationResult -> operationTranslationResult.combineWith(
                        Combiner.using(this::addQueryParameterToOperation)
                                .with(queryParameterTranslationResult))
                );

        operation.headers.values().stream()
                .map(header -> convertDataTypeToOasParameterEntry(HEADER, header))
                .forEach(headerTranslationResult -> operationTranslationResult.combineWith(
                        Combiner.using(this::addHeaderToOperation)
                                .with(headerTranslationResult))
                );

        // Keyed by method so addOperationToPathItem can choose the path item slot.
        return operationTranslationResult.toEntryTranslationResult(operation.method);
    }

    /**
     * Replaces the responses with a single "200" response described as "Status 200".
     */
    private void addDefaultResponseToOasOperation(io.swagger.v3.oas.models.Operation operation) {
        operation.setResponses(new ApiResponses());
        ApiResponse defaultResponse = new ApiResponse();
        defaultResponse.setDescription(getResponseDefaultDescription(DEFAULT_OAS_RESPONSE_STATUS));
        operation.getResponses().addApiResponse(DEFAULT_OAS_RESPONSE_STATUS, defaultResponse);
    }

    /**
     * If no description is available, the status should be shown
     * @param responseStatus the response status in definition
     * @return description to use to display response to the end user
     */
    public String getResponseDefaultDescription(String responseStatus){
        // Example: "404" gives "Status 404"; a null status gives "Status null".
        return "Status " + responseStatus;
    }

    /**
     * Creates the ApiResponses container on first use, since a new operation starts with none.
     */
    private void addResponseToOasOperation(io.swagger.v3.oas.models.Operation operation, Map.Entry<String, ApiResponse> apiResponseEntry) {
        if (operation.getResponses() == null) {
            operation.responses(new ApiResponses());
        }
        operation.getResponses()
                .addApiResponse(apiResponseEntry.getKey(), apiResponseEntry.getValue());
    }

    private TranslationResult<io.swagger.v3.oas.models.parameters.RequestBody> convertBodiesToRequestBody(com.obletix.definitions.rwadef4.Operation operation) {
        // All bodies of the operation share one OAS request body; each contributes media type
        // entries to its content.
        Collection<DataType<?>> bodies = operation.bodies.values();

        // Required only when there is at least one body and every body is required: bodies
        // [required, optional] give false, and no bodies give false.
        Boolean isRequestBodyRequired = bodies.isEmpty() ? false : bodies.stream()
                .map(DataType::isRequired)
                .reduce(true, (seed, isRequired) -> seed && isRequired);

        // The request body can hold only one description, so the first body's description is used.
        String firstBodyDescription = CollectionUtils.first(bodies)
                .map(DataType::getDescription)
                .orElse(null);

        // Required is written as TRUE or left null, so an optional body omits the field instead of
        // writing false.
        final io.swagger.v3.oas.models.parameters.RequestBody requestBody = new io.swagger.v3.oas.models.parameters.RequestBody()
                .description(firstBodyDescription)
                .required(isRequestBodyRequired ? TRUE : null);

        TranslationResult<io.swagger.v3.oas.models.parameters.RequestBody> requestBodyTranslationResult = TranslationResult.of(requestBody);

        requestBodyTranslationResult.combineWith(Combiner.using(io.swagger.v3.oas.models.parameters.RequestBody::content)
                .with(convertBodiesToContent(bodies)));

        // Any description on the second or later bodies cannot be carried over, so a warning is
        // added at the operation's bodies path.
        if (bodies.stream().skip(1).map(DataType::getDescription).anyMatch(Objects::nonNull)) {
            requestBodyTranslationResult.addFieldMessage(
                    UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES,
                    operation.bodies.getFunctionalPath(),
                    UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES.getCode(),
                    warning
            );
        }

        // A request body without content is replaced by null, so operations without bodies get no
        // requestBody.
        return requestBodyTranslationResult.mapResult(finalRequestBody -> finalRequestBody.getContent() == null ? null : finalRequestBody);
    }

    private TranslationResult<Content> convertBodiesToContent(Collection<DataType<?>> bodies) {
        // Merges media type entries from every body; a later body with the same media type
        // replaces the earlier entry.
        TranslationResult<Content> contentTranslationResult = TranslationResult.of(new Content());
        bodies.stream()
                .flatMap(this::convertBodyToOasMediaTypeEntries)
                .forEach(mediaTypeEntryResult -> contentTranslationResult.combineWith(
                        Combiner.using(this::addMediaTypeEntryToContent)
                                .with(mediaTypeEntryResult))
        );

        // An empty Content becomes null so the caller can treat it as no content.
        return contentTranslationResult.mapResult(content -> content.isEmpty() ? null : content);
    }

    /**
     *
     * @param content the content to add the MediaTypeEntry
     * @param mediaTypeEntry the MediaTypeEntry to add
     */
    private void addMediaTypeEntryToContent(Content content, Map.Entry<String, MediaType> mediaTypeEntry) {
        // Setter used by the Combiner in convertBodiesToContent.
        content.addMediaType(mediaTypeEntry.getKey(), mediaTypeEntry.getValue());
    }

    private void addQueryParameterToOperation(io.swagger.v3.oas.models.Operation operation, io.swagger.v3.oas.models.parameters.Parameter queryParameter) {
        // The parameter's location was already set to query when it was built.
        operation.addParametersItem(queryParameter);
    }

    private void addHeaderToOperation(io.swagger.v3.oas.models.Operation operation, io.swagger.v3.oas.models.parameters.Parameter header) {
        // Header parameters are added to the same operation parameter list, distinguished only by
        // the location set when they were built.
        operation.addParametersItem(header);
    }

    @Nullable
    private TranslationResult<io.swagger.v3.oas.models.info.Info> convertInfo(@Nullable Info info) {
        // Without info the result holds null and the OpenAPI is left with no info section.
        if (info == null) {
            return new TranslationResult<>(null);
        }

        // Converted first so its warning can be merged into the info result below.
        TranslationResult<String> tosTranslationResult = convertTermsOfService(info.termsOfService);

        // Title comes from the RWADef4 name, version falls back to an empty string, and contact
        // and license may be null.
        return new TranslationResult<>(
                    new io.swagger.v3.oas.models.info.Info()
                            .title(info.name)
                            .description(info.description)
                            // version is mandatory but can be a void string
                            .version(info.version == null ? "" : info.version)
                            .contact(convertContact(info.contact))
                            .license(convertLicense(info.license))
                    .termsOfService(tosTranslationResult.getResult()))
                .combineMessages(tosTranslationResult);
    }

    private TranslationResult<String> convertTermsOfService(String rwadef4TermsOfService) {
        // A missing or empty terms of service gives null without any message.
        if (isNullOrEmpty(rwadef4TermsOfService)) {
            return new TranslationResult<>(null);
        }
        // Only values accepted by UrlUtils.isValidHttpUrl are kept.
        if (UrlUtils.isValidHttpUrl(rwadef4TermsOfService)) {
            return new TranslationResult<>(rwadef4TermsOfService);
        }
        // Any other text is dropped and a TOS_MIGRATED warning is added at the info path.
        return new TranslationResult<String>(null).addFieldMessage(
                Rwadef4ToOas3ConversionMessage.TOS_MIGRATED,
                definition.info.getFunctionalPath(),
                Rwadef4ToOas3ConversionMessage.TOS_MIGRATED.getCode(),
                warning);
    }

    @Nullable
    private io.swagger.v3.oas.models.info.License convertLicense(@Nullable License license) {
        // A license without a name is dropped entirely, since an OpenAPI license requires a name;
        // a null license also gives null.
        return Optional
                .ofNullable(license)
                .filter(r4License -> nonNull(r4License.name))
                .map(r4license -> new io.swagger.v3.oas.models.info.License()
                        .name(r4license.name)
                        .url(r4license.url)
                )
                .orElse(null);
    }

    @Nullable
    private io.swagger.v3.oas.models.info.Contact convertContact(@Nullable Contact contact) {
        // A null contact gives null; otherwise name, email and url are copied as they are.
        return Optional
                .ofNullable(contact)
                .map(r4Contact -> new io.swagger.v3.oas.models.info.Contact()
                        .name(contact.name)
                        .email(contact.email)
                        .url(contact.url)
                )
                .orElse(null);
    }


    public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3(Definition definition) {
        // Conversion without extensions, keeping every base URL.
        return new Rwadef4ToOas3Converter(definition, false, false).convertDefinition();
    }

    public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3(Definition definition, boolean keepOnlyPublishedEndpoint) {
        // Conversion without extensions; the flag decides whether unpublished base URLs are
        // dropped.
        return new Rwadef4ToOas3Converter(definition, false, keepOnlyPublishedEndpoint).convertDefinition();
    }

    public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3WithTalendExtensions(Definition definition) {
        // Conversion with extensions on the root, servers, path items and schemas, keeping every
        // base URL.
        return new Rwadef4ToOas3Converter(definition, true, false).convertDefinition();
    }

    public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3WithTalendExtensions(Definition definition, boolean keepOnlyPublishedEndpoint) {
        // Conversion with extensions; the flag decides whether unpublished base URLs are dropped.
        return new Rwadef4ToOas3Converter(definition, true, keepOnlyPublishedEndpoint).convertDefinition();
    }

    private enum ResponseDefinitionLevel {
        /**
         * Fallback description is the component name.
         */
        COMPONENT,
        /**
         * Fallback description is "Status <status>".
         */
        OPERATION
    }
}
