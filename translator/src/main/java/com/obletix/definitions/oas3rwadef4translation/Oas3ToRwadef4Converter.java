/*
 * Converts a parsed OpenAPI 3.0 model into a new API definition and collects warnings in a shared
 * translation result along the way. The static entry point builds one converter per call. That
 * converter walks the model in a fixed order: extension sections and texts, components, info,
 * servers, paths with their operations, global security, then tags. References to components,
 * responses and examples are not resolved on the spot; they are registered in a reference registry
 * that resolves them all once the tree is built. File encodings that point through references are
 * likewise deferred to a list applied after that resolution, and schema conversion is delegated to
 * a mapper of per-type converters sharing the same registry.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Body;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Header;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Parameter;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3ReferencableElement;
import com.obletix.definitions.oas3rwadef4translation.references.FilePropertyEncodingInfo;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult.InvalidReferenceReason;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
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
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.StringSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.security.Oas3ToRwadef4SecurityMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ConvertedParameter;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterKey;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.oas3rwadef4translation.utils.ResourcePathVariablesHelper;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Contact;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.License;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.inliner.ExampleInliner;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.rwadef4.validation.RwaDef4Validator;
import com.obletix.definitions.utils.collections.CollectionUtils;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.callbacks.Callback;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.links.Link;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.EmailSchema;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.PasswordSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;
import io.swagger.v3.oas.models.parameters.HeaderParameter;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BODY_ENCODING_NOT_FILE_PROPERTY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BODY_ENCODING_UNKNOWN_PROPERTY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BROKEN_PARAMETER_REFERENCE_REMOVED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COMPONENT_KEY_AND_NAME_MISMATCH;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COOKIE_PARAMETER_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.EXAMPLE_REFERENCE_IN_COMPONENTS;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.INVALID_REQUEST_BODY_REFERENCE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.MISSING_TITLE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.NULL_BODY_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.OPERATION_LEVEL_PARAMETER_OVERWRITE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.OPERATION_SERVERS_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_ITEM_REFERENCE_INLINED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_SERVER_ADDED_GLOBALLY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_VARIABLE_ALREADY_DEFINED_FOR_RESOURCE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REFERENCED_COMPONENT_HEADER_WITH_NAME_MISMATCH;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REQUEST_BODY_COMPONENTS_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REQUEST_BODY_REFERENCE_INLINED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.RESPONSE_HEADER_COMPONENT_CONFLICTS_WITH_PARAMETER_HEADER_COMPONENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_CALLBACKS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_LINKS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_TAGS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_TRACE_HTTP_METHOD;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.computePublicationStateFromOasTalendExtension;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getElementSection;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getSections;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getTexts;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceType.EXAMPLE;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceType.RESPONSE;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils.attachDataTypeAndRegisterEventualReference;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils.extractRwadefComponentNameFromOAS3Reference;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils.resolveRequestBodyReference;
import static com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceInMapValidationListener.forMap;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3EncodingUtils.splitContentTypes;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ResponseStatusHelper.validateResponseStatus;
import static com.obletix.definitions.oas3rwadef4translation.utils.ResponseHeadersHelper.isHeaderEquivalentToParameter;
import static com.obletix.definitions.openapi30.deserializer.OpenApi30References.getReference;
import static com.obletix.definitions.openapi30.deserializer.OpenApi30References.getSavedReference;
import static com.obletix.definitions.rwadef4.Definition.newDefinition;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.resolveRwadef4Reference;
import static com.obletix.definitions.rwadef4.utils.Method.DELETE;
import static com.obletix.definitions.rwadef4.utils.Method.GET;
import static com.obletix.definitions.rwadef4.utils.Method.HEAD;
import static com.obletix.definitions.rwadef4.utils.Method.OPTIONS;
import static com.obletix.definitions.rwadef4.utils.Method.PATCH;
import static com.obletix.definitions.rwadef4.utils.Method.POST;
import static com.obletix.definitions.rwadef4.utils.Method.PUT;
import static com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper.isComponentReference;
import static com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper.isHeaderComponentReference;
import static com.obletix.definitions.utils.collections.CollectionUtils.forEachIndexed;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeStream;
import static com.obletix.definitions.utils.utilitary.PathVariableUtils.getPathVariableNamesFromPath;
import static com.obletix.definitions.utils.utilitary.StreamUtils.optionalAsStream;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

/**
 * Holds per-conversion state: the translation result inherited from the base converter, the
 * reference registry and the deferred encodings. The constructor and convertDefinition are private
 * and used only by the static method, which creates a fresh instance for each conversion.
 */
public class Oas3ToRwadef4Converter extends DefinitionConverter<OpenAPI, Definition> {

    /**
     * Functional paths locate warnings in the source model. This root and its Examples child place
     * warnings about component examples that are themselves references.
     */
    private static final ElementPath OAS_COMPONENTS_FUNCTIONAL_PATH = new ElementPath("Components");
    private static final ElementPath OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH = OAS_COMPONENTS_FUNCTIONAL_PATH.resolve("Examples");

    /**
     * Matches a media type whose schema is a $ref. Such bodies are merged by reference in
     * groupAndConvertBodiesWithSameReference, and the negation selects the inline bodies that are
     * converted one by one.
     */
    private static final Predicate<MediaType> BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE =
            mediaType -> Objects.nonNull(mediaType.getSchema())
                    && Objects.nonNull(mediaType.getSchema().get$ref());
    /**
     * Applied after a parameter has been wrapped. Path variables belong to the resource, while
     * headers, query parameters and cookies belong to operations; a parameter of any other type
     * passes neither filter and is dropped.
     */
    private static final Predicate<Oas3Parameter> IS_RESOURCE_LEVEL_OAS_PARAMETER =
            parameter -> parameter.getType() == Oas3ParameterType.PATH_VARIABLE;
    private static final Predicate<Oas3Parameter> IS_OPERATION_LEVEL_OAS_PARAMETER =
            parameter -> asList(Oas3ParameterType.HEADER,
                                Oas3ParameterType.QUERY_PARAMETER,
                                Oas3ParameterType.COOKIE).contains(parameter.getType());
    /**
     * These two variants test the raw swagger Parameter against the whole OpenAPI model, so they
     * can run before wrapping. The operation-level one holds when any of the three locations
     * matches.
     */
    private static final BiFunction<OpenAPI, Parameter, Boolean> IS_RESOURCE_LEVEL_PARAMETER =
            Oas3ParameterType.PATH_VARIABLE::matches;
    private static final BiFunction<OpenAPI, Parameter, Boolean> IS_OPERATION_LEVEL_PARAMETER =
            (oasDefinition, oasParameter) -> Stream.of(Oas3ParameterType.HEADER,
                                                       Oas3ParameterType.QUERY_PARAMETER,
                                                       Oas3ParameterType.COOKIE)
                    .anyMatch(type -> type.matches(oasDefinition, oasParameter));
    /**
     * True when the name used where a header is referenced differs from the target header
     * component's name. It only drives a warning; the reference itself is kept.
     */
    private static final BiPredicate<String, String> DOES_HEADER_NAME_AT_REFERENCE_AND_COMPONENT_HEADER_NAME_MISMATCH =
            (referencerName, componentHeaderName) -> !referencerName.equals(componentHeaderName);
    /**
     * Warnings picked by failure reason when a registered response reference turns out broken or
     * malformed. The same forMap listener then puts a fallback response from ReferenceUtils in
     * place of the reference.
     */
    private static final Map<InvalidReferenceReason, ConversionMessage>
            INVALID_RESPONSE_REFERENCE_MESSAGES = ImmutableMap.<InvalidReferenceReason, ConversionMessage>builder()
            .put(InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK)
            .put(InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK)
            .build();
    /**
     * Same scheme as the response messages, applied to example references, whose fallback is
     * created by ReferenceUtils.createFallbackExample.
     */
    private static final Map<InvalidReferenceReason, ConversionMessage>
            INVALID_EXAMPLE_REFERENCE_MESSAGES = ImmutableMap.<InvalidReferenceReason, ConversionMessage>builder()
            .put(InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK)
            .put(InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK)
            .build();

    /**
     * Built in a field initializer, which runs after the super constructor has set
     * translationResult, so the registry writes into the same result as the converter. The object,
     * array and composed schema converters below receive it too, so references found inside
     * schemas are resolved in the same final pass.
     */
    private final ReferenceRegistry referenceRegistry = new ReferenceRegistry(translationResult);
    private final OpenAPI oas3Definition;
    /**
     * Encodings on body properties that are references to reusable types. These can only be
     * checked and applied once references are resolved, which happens in
     * applyEncodingsToReferencedFileTypes.
     */
    private final List<FilePropertyEncodingInfo> fileTypesToRegisterOnReusableTypes = new ArrayList<>();

    // Email / Password / Uuid types are translated to a generic StringDataType.
    private static final List<Class<? extends Schema>> OAS3_STRING_TYPES =
            asList(StringSchema.class, EmailSchema.class, PasswordSchema.class, UUIDSchema.class);
    /**
     * Each converter is registered with the swagger schema classes it handles and the data types
     * it produces. The object converter also takes the base Schema class besides ObjectSchema and
     * MapSchema, and byte-array and binary schemas map to FileDataType.
     */
    private final SchemaMapper schemaMapper = new SchemaMapper.Builder()
            .register(new StringSchemaConverter(),
                    OAS3_STRING_TYPES,
                    singletonList(StringDataType.class))
            .register(new IntegerSchemaConverter())
            .register(new NumberSchemaConverter())
            .register(new BooleanSchemaConverter())
            .register(new DateSchemaConverter())
            .register(new DateTimeSchemaConverter())
            .register(new ObjectSchemaConverter(referenceRegistry),
                    asList(ObjectSchema.class, MapSchema.class, Schema.class),
                    singletonList(ObjectDataType.class))
            .register(new ArraySchemaConverter(referenceRegistry))
            .register(new FileSchemaConverter(),
                    asList(ByteArraySchema.class, BinarySchema.class),
                    singletonList(FileDataType.class))
            .register(new ComposedSchemaConverter(referenceRegistry))
            .build();
    /**
     * Converts security schemes and requirements. It is built on the same translation result, so
     * its warnings join the converter's own.
     */
    private final Oas3ToRwadef4SecurityMapper securityMapper = new Oas3ToRwadef4SecurityMapper(translationResult);

    /**
     * Conversions go through convertOAS3IntoRwadef4, which starts each one with an empty
     * TranslationResult handed to the base class.
     */
    private Oas3ToRwadef4Converter(OpenAPI oas3Definition) {
        super(new TranslationResult<>());
        this.oas3Definition = oas3Definition;
    }

    /**
     * Convert the incoming oas3Definition into the rwadef4Definition result (that is the translationResult results that can be retrieved with {@link TranslationResult#getResult()})
     * @return the result holding the {@link Definition} within its {@link TranslationResult#getResult()}
     */
    private TranslationResult<Definition> convertDefinition() {
        // Empty root path. Global server warnings are located under it as "Server 1", "Server 2"
        // and so on.
        ElementPath rootFunctionalPath = new ElementPath();
        // The new definition becomes the result before anything is converted. Later mapResult and
        // combineWith calls therefore act on this same object.
        Definition definition = translationResult.setResult(newDefinition()).getResult();
        // Sections from the root extensions are attached first. linkSection, which runs for texts,
        // paths and schemas, can then find them by name instead of creating new ones.
        parseTalendExtensions(definition, oas3Definition);

        // Components are converted before paths. Response components are thus registered by name
        // in the registry, and parameter and header components are already in the definition when
        // path references to them are registered.
        ofNullable(oas3Definition.getComponents()).ifPresent(components -> convertComponents(definition, components));

        // A missing info object and an info without a title both end up named Untitled, with a
        // MISSING_TITLE warning.
        Optional<Info> oas3DefinitionInfo = ofNullable(oas3Definition.getInfo());
        if (oas3DefinitionInfo.isPresent()) {
            convertInfo(definition, oas3DefinitionInfo.get());
        } else {
            initDefinitionNameAsUntitled(definition);
        }

        List<Server> servers = oas3Definition.getServers();
        if (!isNullOrEmpty(servers)) {
            // A single server whose url is exactly "/" is skipped without adding a base url or any
            // warning. Example: servers ["/"] add nothing. With ["/", "/v2"], both entries go
            // through convertServer and both fail its absolute-url check.
            boolean isGlobalRelativeBasePathSet = servers.size() == 1 && Objects.equals(servers.get(0).getUrl(), "/");
            if (!isGlobalRelativeBasePathSet) {
                forEachIndexed(servers, (index, server) -> {
                    ElementPath serverFunctionalPath = rootFunctionalPath.resolve("Server " + (index + 1));
                    TranslationResult<BaseUrl> serverTranslationResult = convertServer(server, serverFunctionalPath);
                    // combineWith merges the server result's messages into the main result and
                    // applies the combiner. A relative server produces an empty result whose base
                    // url is null, which the combiner skips.
                    translationResult.combineWith(
                            Combiner.using((Definition resultDefinition, BaseUrl baseUrl) -> {
                                if (baseUrl == null) {
                                    return;
                                }
                                resultDefinition.contract.attachBaseUrl(baseUrl);
                            })
                            .with(serverTranslationResult));
                });
            }
        }

        // Each path becomes one resource. After it is attached, it is appended to its section's
        // element order, or to the contract's unsorted order when it has no section.
        ofNullable(oas3Definition.getPaths())
                .ifPresent(paths -> paths.entrySet().stream().map(entry -> convertPath(definition, entry.getKey(), entry.getValue()))
                        .forEach(resource -> {
                            definition.contract.attachResource(resource);
                            linkSection(definition, resource);
                        }));
        // Each global requirement entry is converted to an optional requirement. Empty results add
        // nothing, and a no-authentication requirement is stored as a null entry through
        // addRequirementToSecuredBy.
        ofNullable(oas3Definition.getSecurity())
                .ifPresent(security -> security.stream()
                        .map(securityRequirements -> securityMapper.convertSecurityRequirements(rootFunctionalPath, definition, securityRequirements))
                        .forEach(requirement -> addRequirementToSecuredBy(requirement, definition.contract.securedBy)));

        // Root tags are not converted; a non-empty list only adds a warning. Operation tag names
        // are still copied onto operations in convertOperation.
        ignoreTags(rootFunctionalPath.resolve("tags"), oas3Definition.getTags());

        // References registered during the whole walk are resolved in one pass, once every
        // component and resource they may target is in the definition.
        referenceRegistry.resolveAndConvertReferences(definition);
        // Must follow reference resolution, because each deferred encoding resolves its body
        // property reference against the finished definition.
        applyEncodingsToReferencedFileTypes();

        // Final cleanup runs on the fully built definition, after references and encodings are
        // settled.
        RwaDef4Validator.cleanAfterImport(definition);
        return translationResult;
    }

    /**
     * Adds an SecuredBy requirement into the requirements list. If the requirement is of type {@link SecuredBy.NoAuthentication}, it is added as null.
     * @param requirement an optional SecuredBy requirement
     * @param securedBy the list holding the SecuredBy requirements
     */
    private static void addRequirementToSecuredBy(Optional<SecuredBy> requirement, List<SecuredBy> securedBy) {
        // An empty Optional adds nothing, so a requirement the mapper could not convert does not
        // appear in the list.
        requirement.ifPresent(securedByRequirement -> {
            if (securedByRequirement instanceof SecuredBy.NoAuthentication) {
                securedBy.add(null);
            } else {
                securedBy.add(securedByRequirement);
            }
        });
    }

    private void convertInfo(Definition rwadef4Definition, Info oas3Info) {
        // Only a null title triggers the fallback; an empty string is kept as the name.
        if (isNull(oas3Info.getTitle())) {
            initDefinitionNameAsUntitled(rwadef4Definition);
        } else {
            rwadef4Definition.info.name(oas3Info.getTitle());
        }

        // Version, description and terms of service are copied as they are, possibly null. License
        // and contact stay null when absent rather than becoming empty objects.
        rwadef4Definition.info.version(oas3Info.getVersion())
                .description(oas3Info.getDescription())
                .license(ofNullable(oas3Info.getLicense()).map(this::convertLicense).orElse(null))
                .contact(ofNullable(oas3Info.getContact()).map(this::convertContact).orElse(null))
                .termsOfService(oas3Info.getTermsOfService());
    }

    private void initDefinitionNameAsUntitled(Definition rwadef4Definition) {
        // The warning is placed at "info" both when the info object is missing and when only its
        // title is.
        MISSING_TITLE.addMessage(translationResult, new ElementPath("info"), warning);
        rwadef4Definition.info.name("Untitled");
    }

    private License convertLicense(io.swagger.v3.oas.models.info.License oas3Licence) {
        return new License().name(oas3Licence.getName()).url(oas3Licence.getUrl());
    }

    private Contact convertContact(io.swagger.v3.oas.models.info.Contact oas3Contact) {
        return new Contact().name(oas3Contact.getName()).email(oas3Contact.getEmail()).url(oas3Contact.getUrl());
    }

    private TranslationResult<BaseUrl> convertServer(Server oas3Server, ElementPath functionalElementPath) {
        if (!oas3Server.getUrl().startsWith("http://")
            && !oas3Server.getUrl().startsWith("https://")) {
            return TranslationResult.<BaseUrl>empty().addFieldMessage(Oas3ToRwadef4ConversionMessage.RELATIVE_PATH_SERVER,
                                                                      functionalElementPath,
                                                                      Oas3ToRwadef4ConversionMessage.RELATIVE_PATH_SERVER.getCode(),
                                                                      warning,
                                                                      oas3Server.getUrl());
        }
        // The server's extensions decide whether the base url is published.
        return TranslationResult.of(new BaseUrl()
                                            .url(oas3Server.getUrl())
                                            .isPublished(computePublicationStateFromOasTalendExtension(oas3Server.getExtensions()))
                                            .description(oas3Server.getDescription()));
    }

    private Resource convertPath(Definition rwadef4Definition, String path, PathItem oas3PathItem) {
        // Resource warnings are located under the raw path string, for example "/pets/{id}".
        ElementPath resourceFunctionalPath = new ElementPath(path);
        // A saved reference in the extensions marks a path item that was referenced in the source.
        // Its content is converted like an inline one, and only a warning notes that the reference
        // was inlined.
        getSavedReference(oas3PathItem.getExtensions())
                .ifPresent(ref -> PATH_ITEM_REFERENCE_INLINED.addMessage(this, resourceFunctionalPath, warning));

        Resource resource = new Resource().path(path).name(oas3PathItem.getSummary()).description(oas3PathItem.getDescription());

        // Broken parameter references are dropped here, with a warning, before the parameters are
        // split into resource path variables and operation-level parameters.
        List<Parameter> validPathParameters = safeStream(oas3PathItem.getParameters())
                .filter(parameter -> validateParameter(resourceFunctionalPath, parameter))
                .collect(toList());

        ResourcePathVariablesHelper resourcePathVariablesHelper =
                convertAndAttachResourcePathVariables(resourceFunctionalPath, resource, oas3PathItem, validPathParameters);

        // Header, query and cookie parameters declared on the path item apply to every operation.
        // They are converted once and keyed so an operation can override them, and the linked map
        // keeps their declaration order.
        Map<Oas3ParameterKey, Oas3ConvertedParameter> rwadefOperationLevelParameters = validPathParameters.stream()
                .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
                .filter(IS_OPERATION_LEVEL_OAS_PARAMETER)
                .map(oas3Parameter -> Oas3ConvertedParameter.of(oas3Parameter, convertParameterToDataType(resourceFunctionalPath, oas3Parameter)))
                .collect(toLinkedHashMap(Oas3ConvertedParameter::getKey, identity()));
        // Operations are attached in the order GET, POST, PUT, DELETE, PATCH, OPTIONS, HEAD. A
        // method the path item lacks is null and is skipped inside convertAndAttachOperation.
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  GET,
                                  oas3PathItem.getGet(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  POST,
                                  oas3PathItem.getPost(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  PUT,
                                  oas3PathItem.getPut(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  DELETE,
                                  oas3PathItem.getDelete(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  PATCH,
                                  oas3PathItem.getPatch(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  OPTIONS,
                                  oas3PathItem.getOptions(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(resourceFunctionalPath,
                                  rwadef4Definition,
                                  resource,
                                  HEAD,
                                  oas3PathItem.getHead(),
                                  rwadefOperationLevelParameters, resourcePathVariablesHelper);

        // TRACE has no entry in the target method set, so its operation is not converted and only
        // a warning is added.
        if (nonNull(oas3PathItem.getTrace())) {
            UNSUPPORTED_TRACE_HTTP_METHOD.addMessage(this, resourceFunctionalPath, warning);
        }

        // Path-level servers cannot stay on the resource. Each absolute url not already known to
        // the contract is added to its base urls with a warning. Only the converted value is used
        // here, so a relative url gives null and is passed over. Example: a path server equal to a
        // global one adds nothing.
        if (!isNullOrEmpty(oas3PathItem.getServers())) {
            forEachIndexed(oas3PathItem.getServers(), (index, server) -> {
                ElementPath serverFunctionalPath = resourceFunctionalPath.resolve("Server " + (index + 1));
                BaseUrl baseUrl = convertServer(server, serverFunctionalPath).getResult();
                if (baseUrl != null && !rwadef4Definition.contract.hasBaseUrl(baseUrl)) {
                    translationResult.mapResult(definition -> definition.contract.attachBaseUrl(baseUrl));
                    PATH_SERVER_ADDED_GLOBALLY.addMessage(translationResult, serverFunctionalPath, warning, baseUrl.url);
                    // Ends only this lambda call; forEachIndexed goes on with the next server.
                    return;
                }
            });
        }
        // A section extension on the path item becomes the resource's section name, which
        // convertDefinition then resolves through linkSection.
        getElementSection(oas3PathItem.getExtensions())
                .ifPresent(resource::section);
        return resource;
    }

    private boolean validateParameter(ElementPath functionalPath, Parameter parameter) {
        // A parameter that still has a $ref but no location is treated as a broken reference. It
        // is dropped with a warning under "parameters" that carries the reference string.
        if (nonNull(parameter.get$ref()) && isNull(parameter.getIn())) {
            BROKEN_PARAMETER_REFERENCE_REMOVED.addMessage(translationResult, functionalPath.resolve("parameters"), warning, parameter.get$ref());
            return false;
        }
        return true;
    }

    /**
     * Converts the resource level path variables from the oas3PathItem and attaches them to the resource.
     * @param resource the resource with a path already defined
     * @param oas3PathItem the incoming OAS 3.0 path item that holds resource related definitions
     * @return a wrapper holding the first defined operation in the paths item to be handled for eventual ignored path variables that were already defined for the resource
     */
    private ResourcePathVariablesHelper convertAndAttachResourcePathVariables(ElementPath resourceFunctionalPath,
                                                                              Resource resource,
                                                                              PathItem oas3PathItem,
                                                                              List<Parameter> validPathParameters) {
        // Records the first operation, plus the path variables it declared that the path item
        // already defines, so ignoreOperationPathVariables can warn about them later.
        ResourcePathVariablesHelper resourcePathVariablesHelper = new ResourcePathVariablesHelper();

        // Path-item path variables go in first. Each is keyed by its name, or by the referenced
        // target's name when it is a reference, and the linked map keeps declaration order.
        Map<String, DataType<?>> resourcePathVariables = validPathParameters.stream()
                .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
                .filter(IS_RESOURCE_LEVEL_OAS_PARAMETER)
                .map(oas3Parameter -> convertParameterToDataType(resourceFunctionalPath, oas3Parameter))
                .collect(toLinkedHashMap(DataType::getNameOrReferenceTargetName, identity()));
        // Path variables of the first defined operation are lifted to the resource unless the path
        // item already defines that name; in that case the name is recorded as ignored. Example:
        // the path item defines id and GET defines id and itemId, so itemId is added from GET and
        // id is recorded as ignored.
        getFirstDefinedOAS3Operation(oas3PathItem).ifPresent(oas3Operation -> {
            resourcePathVariablesHelper.firstResourceOperation = oas3Operation;
            // Broken references match no location; convertOperation reports them.
            safeStream(oas3Operation.getParameters())
                    .filter(parameter -> IS_RESOURCE_LEVEL_PARAMETER.apply(oas3Definition, parameter))
                    .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
                    .filter(IS_RESOURCE_LEVEL_OAS_PARAMETER)
                    .forEach(parameter -> {
                        if (resourcePathVariables.containsKey(parameter.getName())) {
                            resourcePathVariablesHelper.ignoredPathVariablesFromFirstOperation.add(parameter.getName());
                        } else {
                            resourcePathVariables.put(parameter.getName(),
                                                      convertParameterToDataType(resourceFunctionalPath, parameter));
                        }
                    });
        });

        // Path variables present in the path but declared nowhere get a default string type
        getPathVariableNamesFromPath(resource.path).stream()
                .filter(pathVariableName -> !resourcePathVariables.containsKey(pathVariableName))
                .forEach(pathVariableName -> {
                    // Example: for "/users/{userId}/items/{itemId}" where only userId was declared
                    // anywhere, itemId is added as a plain StringDataType named itemId.
                    DataType<?> pathVariable = new StringDataType().name(pathVariableName);
                    resourcePathVariables.put(pathVariableName, pathVariable);
                });
        // All path variables, declared or defaulted, are attached together. Any ReferenceDataType
        // among them is also registered for resolution at the end.
        resourcePathVariables.values().forEach(pathVariable ->
                                                       attachDataTypeAndRegisterEventualReference(referenceRegistry,
                                                                                                  resource.pathVariables,
                                                                                                  pathVariable));

        return resourcePathVariablesHelper;
    }

    private Optional<Operation> getFirstDefinedOAS3Operation(PathItem oas3PathItem) {
        // Search order is GET, PUT, POST, DELETE, PATCH, OPTIONS, HEAD, which differs from the
        // attach order in convertPath. When both PUT and POST exist, PUT is the operation whose
        // path variables reach the resource.
        return Stream.of(oas3PathItem.getGet(),
                         oas3PathItem.getPut(),
                         oas3PathItem.getPost(),
                         oas3PathItem.getDelete(),
                         oas3PathItem.getPatch(),
                         oas3PathItem.getOptions(),
                         oas3PathItem.getHead())
                .filter(Objects::nonNull).findFirst();
    }

    private void convertAndAttachOperation(ElementPath resourceFunctionalPath,
                                           Definition rwadef4Definition,
                                           Resource rwadef4Resource,
                                           Method operationMethod,
                                           Operation oas3Operation,
                                           Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParametersFromPath,
                                           ResourcePathVariablesHelper resourcePathVariablesHelper) {
        // A missing method comes in as null and produces no operation.
        ofNullable(oas3Operation)
                .map(operation -> convertOperation(resourceFunctionalPath,
                                                   rwadef4Definition,
                                                   operationMethod,
                                                   operation,
                                                   operationLevelParametersFromPath,
                                                   resourcePathVariablesHelper))
                .ifPresent(rwadef4Resource::attachOperation);
    }

    private com.obletix.definitions.rwadef4.Operation convertOperation(ElementPath resourceFunctionalPath,
                                       Definition rwadef4Definition,
                                       Method operationMethod,
                                       io.swagger.v3.oas.models.Operation oas3Operation,
                                       Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParametersFromPath,
                                       ResourcePathVariablesHelper resourcePathVariablesHelper) {
        // Operation warnings are located under the resource path plus the lower-cased method, for
        // example "/pets" then "get".
        ElementPath operationFunctionalPath = resourceFunctionalPath.resolve(operationMethod.name().toLowerCase());

        com.obletix.definitions.rwadef4.Operation rwadef4Operation = new com.obletix.definitions.rwadef4.Operation()
                .method(operationMethod)
                .name(oas3Operation.getSummary())
                .description(oas3Operation.getDescription())
                .operationId(oas3Operation.getOperationId());

        // Broken parameter references are removed here with a warning, the same way as at path
        // level.
        List<Parameter> validOperationParameters = optionalAsStream(ofNullable(oas3Operation.getParameters()))
                .flatMap(Collection::stream)
                .filter(parameter -> validateParameter(operationFunctionalPath, parameter))
                .collect(toList());

        // Copied so each operation merges into its own map without altering the path-level
        // parameters that every operation starts from.
        Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParameters = new HashMap<>(operationLevelParametersFromPath);
        // Operation level parameters should override the ones defined at resource level
        validOperationParameters.stream()
                .filter(parameter -> IS_OPERATION_LEVEL_PARAMETER.apply(oas3Definition, parameter))
                .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
                .map(oas3Parameter -> Oas3ConvertedParameter.of(oas3Parameter, convertParameterToDataType(operationFunctionalPath, oas3Parameter)))
                .forEach(convertedParameter -> {
                    // A parameter whose key equals a path-level one replaces it, with a warning
                    // naming the parameter. Example: a query parameter "limit" declared on both
                    // the path item and GET, giving equal keys, keeps GET's version.
                    if (operationLevelParameters.containsKey(convertedParameter.getKey())) {
                        OPERATION_LEVEL_PARAMETER_OVERWRITE.addMessage(this,
                                                                       convertedParameter.getFunctionalPath(operationFunctionalPath),
                                                                       warning,
                                                                       convertedParameter.name());
                    }
                    operationLevelParameters.put(convertedParameter.getKey(), convertedParameter);
                });

        // Merged parameters are attached by location. Path variables were excluded by the filter
        // above and only feed the warnings in ignoreOperationPathVariables.
        operationLevelParameters.values().forEach(parameter -> attachOperationParameter(operationFunctionalPath, rwadef4Operation, parameter));
        ignoreOperationPathVariables(operationFunctionalPath, oas3Operation, resourcePathVariablesHelper);

        // Each entry of the responses map is converted with its status key as the status, and
        // warnings go under "responses".
        optionalAsStream(ofNullable(oas3Operation.getResponses()))
                .flatMap(apiResponses -> apiResponses.entrySet().stream())
                .forEach(responseEntry -> convertAndAttachOperationResponse(operationFunctionalPath.resolve("responses"),
                                                                            rwadef4Operation,
                                                                            responseEntry.getKey(),
                                                                            responseEntry.getValue()));
        if (oas3Operation.getTags() != null) {
            // Tags are copied into a new list, so the target operation does not hold the swagger
            // model's list.
            rwadef4Operation.tags(new ArrayList<>(oas3Operation.getTags()));
        }
        if (oas3Operation.getRequestBody() != null) {
            // The request body may itself be a reference; it is resolved and inlined in
            // convertAndAttachRequestBodies.
            convertAndAttachRequestBodies(operationFunctionalPath, oas3Operation.getRequestBody(), rwadef4Operation.bodies);
        }
        ignoreCallbacks(operationFunctionalPath.resolve("callbacks"), oas3Operation.getCallbacks());
        // Operation-level servers are not converted; a non-empty list only adds a warning.
        if (nonNull(oas3Operation.getServers()) && oas3Operation.getServers().size() > 0) {
            OPERATION_SERVERS_IGNORED.addMessage(this, operationFunctionalPath, warning);
        }
        if (nonNull(oas3Operation.getSecurity())) {
            // Operation requirements follow the same rules as the global ones, including null for
            // no authentication, but land in the operation's securedBy list.
            oas3Operation.getSecurity().stream()
                    .map(securityRequirements -> securityMapper.convertSecurityRequirements(operationFunctionalPath, rwadef4Definition, securityRequirements))
                    .forEach(requirement -> addRequirementToSecuredBy(requirement, rwadef4Operation.securedBy));
        }
        return rwadef4Operation;
    }

    /**
     * Ignore all path variables declared in the operation different from first operation defined in paths item, and warn
     * on all the ignored ones from first operation
     */
    private void ignoreOperationPathVariables(ElementPath operationFunctionalPath,
                                              io.swagger.v3.oas.models.Operation oas3Operation,
                                              ResourcePathVariablesHelper resourcePathVariablesHelper) {
        // Path variables declared on an operation are never attached to it; this only decides
        // which warning applies, if any. A non-first operation warns on every path variable. The
        // first operation warns only on names the path item already defined.
        safeStream(oas3Operation.getParameters())
                .filter(parameter -> IS_RESOURCE_LEVEL_PARAMETER.apply(oas3Definition, parameter))
                .forEach(pathVariable -> {
                    ElementPath pathVariableName = operationFunctionalPath.resolve("pathVariables").resolve(pathVariable.getName());
                    if (!resourcePathVariablesHelper.isFirstResourceOperation(oas3Operation)) {
                        PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED.addMessage(this, pathVariableName, warning);
                    } else if (resourcePathVariablesHelper.ignoredPathVariablesFromFirstOperation.contains(pathVariable.getName())) {
                        PATH_VARIABLE_ALREADY_DEFINED_FOR_RESOURCE.addMessage(this, pathVariableName, warning, pathVariable.getName());
                    }
                });
    }

    private void attachOperationParameter(ElementPath operationFunctionalPath,
                                          com.obletix.definitions.rwadef4.Operation rwadef4Operation,
                                          Oas3ConvertedParameter oas3ConvertedParameter) {
        // Callers pass only header, query and cookie parameters, as selected by the
        // operation-level predicates; any other type throws IllegalArgumentException.
        switch (oas3ConvertedParameter.type()) {
            case HEADER:
                attachDataTypeAndRegisterEventualReference(referenceRegistry,
                                                           rwadef4Operation.headers,
                                                           oas3ConvertedParameter.dataType());
                break;
            case QUERY_PARAMETER:
                attachDataTypeAndRegisterEventualReference(referenceRegistry,
                                                           rwadef4Operation.queryParameters,
                                                           oas3ConvertedParameter.dataType());
                break;
            case COOKIE:
                // Cookie parameters have no target collection on the operation, so each one is
                // dropped with a warning at its own functional path.
                COOKIE_PARAMETER_IGNORED.addMessage(this, oas3ConvertedParameter.getFunctionalPath(operationFunctionalPath), warning);
                break;
            default:
                throw new IllegalArgumentException("Parameter type '" +
                                                           oas3ConvertedParameter.type().name() +
                                                           "' is invalid at operation level");
        }
    }

    /**
     * Converts the operation responses of the oas3Operation into rwadef4Operation responses
     * @param rwadef4Operation the holder of the responses
     * @param oas3Status the key from Responses OAS3 map that represents the HTTP status code used on {@code oas3Response}
     * @param oas3Response the incoming OAS 3.0 response that is parsed and transformed into an RWADEF 4 response
     */
    private void convertAndAttachOperationResponse(ElementPath operationFunctionalPath,
                                                   com.obletix.definitions.rwadef4.Operation rwadef4Operation,
                                                   String oas3Status,
                                                   ApiResponse oas3Response) {
        // Warnings for this response are located under its status key, for example "responses"
        // then "404".
        ElementPath responseFunctionalPath = operationFunctionalPath.resolve(oas3Status);
        // An invalid status key skips the whole response, and validateResponseStatus gets the
        // translation result to report it. A null key is not validated.
        if (!isNull(oas3Status)
            && !validateResponseStatus(translationResult, responseFunctionalPath, oas3Status)) {
            return;
        }
        // The reference is read from the $ref or from the extensions. When one is found, the
        // response is kept as a reference instead of being converted.
        Optional<String> optionalResponseReference = getReference(oas3Response.get$ref(), oas3Response.getExtensions());
        if (optionalResponseReference.isPresent()) {
            // The placeholder is attached now and registered for resolution. Its forMap listener
            // gets ReferenceUtils' setter and fallback factory for the operation's responses map,
            // plus the warnings for each failure reason.
            ResponseReference responseReference = new ResponseReference()
                    .status(oas3Status)
                    .reference(optionalResponseReference.get());

            rwadef4Operation.attachResponse(responseReference);
            referenceRegistry.registerReferenceToResolve(responseReference,
                                                         responseReference.reference,
                                                         forMap(rwadef4Operation.responses,
                                                                ReferenceUtils::setResponseReference,
                                                                ReferenceUtils::createFallbackResponse,
                                                                INVALID_RESPONSE_REFERENCE_MESSAGES),
                                                         RESPONSE);
        } else {
            // An inline response has no component name, hence the null.
            convertAndAttachResponse(responseFunctionalPath, null, oas3Status, oas3Response, rwadef4Operation::attachResponse);
        }
    }

    /**
     * Convert the response and apply the attachMethod consumer that defines how the response should be added (either as simple response or as a components response)
     * @param responseName the name of the response (should be null if the response is not a component one)
     * @param oas3Status the HTTP status of the response (should be null if the response is a component one)
     * @param oas3Response the {@link ApiResponse} that defines the response (declared inline or as a components response)
     * @param attachMethod a {@link Consumer} that attaches the response to a defined type with its defined parameters
     */
    private Response convertAndAttachResponse(ElementPath responseFunctionalPath,
                                              String responseName,
                                              @Nullable String oas3Status,
                                              ApiResponse oas3Response,
                                              Consumer<Response> attachMethod) {
        // Component responses get a name and a null status, and inline ones the reverse, so one
        // Response type serves both cases.
        Response inlineResponse = new Response()
                .componentName(responseName)
                .status(oas3Status)
                .description(oas3Response.getDescription());
        // Response bodies are converted without a description, and with required set to false.
        convertAndAttachResponseBodies(responseFunctionalPath, inlineResponse, oas3Response);
        // Response headers are wrapped with their map key as the name and converted at
        // non-component level. A header referencing a component therefore becomes a
        // ReferenceDataType registered for resolution.
        convertAndAttachReferencables(responseFunctionalPath.resolve("headers"),
                                      oas3Response.getHeaders(),
                                      headerEntry -> Oas3Header.wrap(headerEntry.getKey(), headerEntry.getValue()),
                                      inlineResponse.headers,
                                      DataTypeDefinitionLevel.NON_COMPONENT);
        // Links are not converted; only a warning is added when some are present.
        ignoreLinks(responseFunctionalPath.resolve("links"), oas3Response.getLinks());

        // The attach method decides where the response goes, either the operation or the
        // components. The same object is returned so the components branch can register it by
        // name.
        attachMethod.accept(inlineResponse);
        return inlineResponse;
    }

    /**
     * Converts the declared referencables (can be components or parameter headers) and attach them to {@code targetMap}.
     * @param oas3Referencables the oas3 source referencables
     * @param wrappingFunction a function that wraps an oas3 referencable entry into a {@link Oas3ReferencableElement} (either an {@link Oas3Header} or an {@link Oas3Parameter})
     * @param targetMap the rwadef4 map that holds the attached converted referencables
     * @param definitionLevel type of level of definition of the referencable
     */
    private <T> void convertAndAttachReferencables(ElementPath parentFunctionalPath,
                                                   Map<String, T> oas3Referencables,
                                                   Function<Map.Entry<String, T>, Oas3ReferencableElement<T>> wrappingFunction,
                                                   UuidMap<DataType<?>> targetMap,
                                                   DataTypeDefinitionLevel definitionLevel) {
        // A null map yields nothing, and null entries are dropped before wrapping, so the wrapping
        // function always receives a value.
        optionalAsStream(ofNullable(oas3Referencables))
                .map(referencables -> Maps.filterValues(referencables, Objects::nonNull))
                .flatMap(referencables -> referencables.entrySet().stream())
                .map(wrappingFunction)
                .map(element -> convertReferencableElementToDataType(
                        element,
                        parentFunctionalPath.resolve(element.getFunctionalName()),
                        DataTypeReferencableStatus.REFERENCABLE,
                        definitionLevel))
                .forEach(dataType -> attachDataTypeAndRegisterEventualReference(referenceRegistry, targetMap, dataType));
    }

    /**
     * Convert the oas3Response bodies and attaches them to the rwadef4Response bodies
     * @param rwadef4Response represents the final Restlet Definition response where the parsed bodies will be saved
     * @param oas3Response represents the OAS3 incoming response to be parsed
     */
    private void convertAndAttachResponseBodies(ElementPath responseFunctionalPath,
                                                Response rwadef4Response,
                                                ApiResponse oas3Response) {
        // A response without content contributes no bodies.
        optionalAsStream(ofNullable(oas3Response.getContent()))
                .flatMap(content -> convertBodies(responseFunctionalPath, content, null, false))
                .forEach(dataType -> attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Response.bodies, dataType));
    }

    /**
     * Convert the requestBody and attaches its bodies to the bodiesMap
     * @param requestBody the OAS3 incoming request body to be converted and attached with the appropriate conversion
     * @param bodiesMap the bodies map where the bodies will be attached
     */
    private void convertAndAttachRequestBodies(ElementPath parentFunctionalPath,
                                               RequestBody requestBody,
                                               UuidMap<DataType<?>> bodiesMap) {
        // An empty result from reference resolution, which has already added its warning, leaves
        // bodiesMap untouched.
        resolveEventualRequestBodyReference(parentFunctionalPath, requestBody)
                .ifPresent(resolvedBody ->
                                   optionalAsStream(ofNullable(resolvedBody.getContent()))
                                           .flatMap(content -> convertBodies(parentFunctionalPath,
                                                                             content,
                                                                             resolvedBody.getDescription(),
                                                                             resolvedBody.getRequired()))
                                           .forEach(dataType -> attachDataTypeAndRegisterEventualReference(referenceRegistry, bodiesMap, dataType)));
    }

    private Optional<RequestBody> resolveEventualRequestBodyReference(ElementPath parentFunctionalPath,
                                                                      RequestBody requestBody) {
        // Request body references are looked up directly in the OpenAPI model, since request body
        // components are not converted in convertComponents. A found body is inlined with a
        // warning; a missing one adds a warning and no bodies.
        if (nonNull(requestBody.get$ref())) {
            Optional<RequestBody> resolvedBody = resolveRequestBodyReference(oas3Definition, requestBody.get$ref());
            if (resolvedBody.isPresent()) {
                REQUEST_BODY_REFERENCE_INLINED.addMessage(this,  parentFunctionalPath.resolve("bodies"), warning);
                return resolvedBody;
            } else {
                INVALID_REQUEST_BODY_REFERENCE.addMessage(this, parentFunctionalPath.resolve("bodies"), warning);
                return Optional.empty();
            }
        }
        // A body without $ref is used as given.
        return Optional.of(requestBody);
    }

    /**
     * Converts the parts of the oas3Bodies into a stream of {@link DataType} (InlineDataType and ReferenceDataType)
     * @param oas3Bodies the bodies that should be retrieved from the {@link OpenAPI} definition
     * @param description the optional description from the requestBody in case of a requestBody, or null if not defined
     * @param required whether the requestBody is mandatory or not
     * @return a stream of {@link DataType}
     */
    private Stream<DataType<?>> convertBodies(ElementPath parentFunctionalPath,
                                              Content oas3Bodies,
                                              @Nullable String description,
                                              @Nullable Boolean required) {
        // Referenced bodies are added first and inline ones after, so grouped references come
        // before inline bodies whatever the media-type order.
        List<DataType<?>> rwadef4Bodies = new ArrayList<>();
        // Null media types are excluded from grouping here; the indexed pass below reports them
        // with a warning.
        Map<String, MediaType> nonNullBodies = Maps.filterValues(oas3Bodies, Objects::nonNull);
        Stream.of(nonNullBodies)
                // Bodies with references to schemas in components should be gathered
                .flatMap(this::groupAndConvertBodiesWithSameReference)
                .forEach(rwadef4Bodies::add);

        // The index is the entry's position in the full content map, nulls included, so each
        // warning points at the body as declared. Example: content {json: $ref Pet, xml: null,
        // text: inline} gives one Pet reference, a warning at xml's index and a converted inline
        // body at text's index.
        CollectionUtils.forEachIndexed(oas3Bodies, (index, mediaType, body) -> {
            ElementPath bodyFunctionalPath = parentFunctionalPath.resolve("bodies", index);
            if (isNull(body)) {
                NULL_BODY_IGNORED.addMessage(this, bodyFunctionalPath, warning);
                return;
            }

            // Only bodies whose schema has no $ref are converted here; the others were merged
            // above.
            boolean isInlineBody = BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE.negate().test(body);
            if (isInlineBody) {
                // Inline bodies receive the request body's description and required flag; merged
                // references receive neither.
                DataType<?> inlineBody = convertInlineBody(bodyFunctionalPath, body, description, mediaType, required);
                rwadef4Bodies.add(inlineBody);
            }
        });

        return rwadef4Bodies.stream();
    }

    private DataType<?> convertInlineBody(ElementPath bodyFunctionalPath,
                                          MediaType body,
                                          String description,
                                          String mediaType,
                                          @Nullable Boolean required) {
        // NON_REFERENCABLE keeps the body inline without looking for a reference, and INLINE_BODY
        // stops the element name from being set on the resulting type.
        Oas3Body oas3Body = Oas3Body.wrap(body, required);
        DataType<?> inlineBody = convertReferencableElementToDataType(oas3Body,
                                                                      bodyFunctionalPath,
                                                                      DataTypeReferencableStatus.NON_REFERENCABLE,
                                                                      DataTypeDefinitionLevel.INLINE_BODY)
                .description(description)
                .addMediaType(mediaType);

        // Only object bodies have named properties that encodings can address; for any other body
        // type the encoding map is not read.
        if (inlineBody instanceof ObjectDataType) {
            addEncodingToFileProperties(bodyFunctionalPath, (ObjectDataType) inlineBody, body);
        }
        return inlineBody;
    }

    /**
     * Converts the encoding of the oas3Body into the ObjectDataType inlineBody
     * @param objectBody the defined inline body where encodings are applied to fileTypes
     * @param oas3Body the oas3 body whose encoding object maps file properties with accepted types
    */
    private void addEncodingToFileProperties(ElementPath bodyFunctionalPath, ObjectDataType objectBody, MediaType oas3Body) {
        // No encoding map means nothing to do, and an entry without contentType is skipped too.
        if (isNull(oas3Body.getEncoding())) {
            return;
        }

        oas3Body.getEncoding().forEach((propertyName, encoding) -> {
            if (isNull(encoding.getContentType())) {
                return;
            }

            // The property is looked up by its converted name among the object's properties, and
            // the first match wins.
            Optional<DataType<?>> optionalProperty = objectBody.properties.values().stream()
                    .filter(property -> property.name.equals(propertyName))
                    .findFirst();
            if (!optionalProperty.isPresent()) {
                BODY_ENCODING_UNKNOWN_PROPERTY.addMessage(this, bodyFunctionalPath, warning, propertyName);
            } else {
                // The content types split from the encoding, with duplicates removed and declared
                // order kept.
                Set<String> encodings = new LinkedHashSet<>(splitContentTypes(encoding));
                DataType<?> property = optionalProperty.get();
                // A property that is a reference cannot be checked yet, so it is deferred until
                // references are resolved. A non-file inline property only gets a warning, and a
                // file property receives the types now.
                if (property instanceof ReferenceDataType) {
                    registerReferenceToFileTypeWithEncodings((ReferenceDataType) property, bodyFunctionalPath, propertyName, encodings);
                } else if (!property.isFile()) {
                    BODY_ENCODING_NOT_FILE_PROPERTY.addMessage(this, bodyFunctionalPath, warning, propertyName);
                } else {
                    FileDataType fileProperty = (FileDataType) property;
                    fileProperty.addAllFileTypes(encodings);
                }
            }
        });
    }

    /**
     * Sometimes, the property converted in the ObjectDataType is actually a reference to a reusable type whose validity can be checked at the end of the definition resolution
     * @param filePropertyReference the reference data type that resolves to a file property
     * @param propertyName the name of the body property having the file type with encodings
     * @param encodings the encodings that have to be attached to the resolved file type at the end of the definition translation
     */
    private void registerReferenceToFileTypeWithEncodings(ReferenceDataType filePropertyReference,
                                                          ElementPath bodyFunctionalPath,
                                                          String propertyName,
                                                          Set<String> encodings) {
        // Captures everything needed to apply or reject the encodings later, including where a
        // warning should be placed.
        FilePropertyEncodingInfo encodingInfo = new FilePropertyEncodingInfo();
        encodingInfo.filePropertyReference = filePropertyReference;
        encodingInfo.bodyFunctionalPath = bodyFunctionalPath;
        encodingInfo.propertyName = propertyName;
        encodingInfo.encodings = encodings;
        this.fileTypesToRegisterOnReusableTypes.add(encodingInfo);
    }

    /**
     * Runs once, after resolveAndConvertReferences. A reference that cannot be resolved is passed
     * over without any warning here. A resolved chain whose target is not a FileDataType warns
     * that the property is not a file.
     */
    private void applyEncodingsToReferencedFileTypes() {
        Definition rwadef4Definition = translationResult.getResult();
        fileTypesToRegisterOnReusableTypes.forEach(encodingInfo ->
                resolveRwadef4Reference(rwadef4Definition, encodingInfo.filePropertyReference)
                        .ifPresent(referenceChain -> {
                            // Checks the chain's target, not the reference property itself.
                            boolean isTargetAFileProperty = referenceChain.target instanceof FileDataType;
                            if (!isTargetAFileProperty) {
                                BODY_ENCODING_NOT_FILE_PROPERTY.addMessage(this, encodingInfo.bodyFunctionalPath, warning, encodingInfo.propertyName);
                                return;
                            }

                            FileDataType fileProperty = (FileDataType) referenceChain.target;
                            fileProperty.addAllFileTypes(encodingInfo.encodings);
                        }));
    }

    /**
     * Converts the oas3 parameter into a data type and returns the resulting DataType
     * @param oas3Parameter the parameter to convert
     */
    private DataType<?> convertParameterToDataType(ElementPath parentFunctionalPath, Oas3Parameter oas3Parameter) {
        // Parameters may be references, hence REFERENCABLE. NON_COMPONENT reads references through
        // getReference and names the type after the parameter, and the wrapper computes the
        // functional path from the parent.
        return convertReferencableElementToDataType(oas3Parameter,
                                                    oas3Parameter.getFunctionalPath(parentFunctionalPath),
                                                    DataTypeReferencableStatus.REFERENCABLE,
                                                    DataTypeDefinitionLevel.NON_COMPONENT);
    }

    /**
     * Converts the referencableElement into a {@link DataType} (either a {@link ReferenceDataType} or an inline data type depending on the {@code referencableStatus})
     * @param referencableElement the component or parameter wrapped into a DataType
     * @param referencableStatus determines whether the {@link Oas3ReferencableElement} can be converted into a {@link ReferenceDataType} or not
     * @return the converted {@link DataType}
     */
    private DataType<?> convertReferencableElementToDataType(Oas3ReferencableElement<?> referencableElement,
                                                             ElementPath elementFunctionalPath,
                                                             DataTypeReferencableStatus referencableStatus,
                                                             DataTypeDefinitionLevel definitionLevel) {
        // Components take their reference only from $ref; other elements also accept a reference
        // kept in their extensions through getReference.
        boolean isComponent = definitionLevel == DataTypeDefinitionLevel.COMPONENT;
        if (referencableStatus == DataTypeReferencableStatus.REFERENCABLE) {
            Optional<String> elementReference = isComponent
                                                ? Optional.ofNullable(referencableElement.get$ref())
                                                : getReference(referencableElement.get$ref(), referencableElement.getExtensions());
            if (elementReference.isPresent()) {
                String jsonReference = elementReference.get();
                String rwadefComponentName = extractRwadefComponentNameFromOAS3Reference(jsonReference).orElse(null);
                // When isComponentReference accepts the reference, the name is left null so
                // getNameOrReferenceTargetName falls back to the target; otherwise the element's
                // own name is kept. Only component elements get a component name.
                ReferenceDataType referenceDataType = (ReferenceDataType) new ReferenceDataType()
                        .name(isComponentReference(jsonReference) ? null : referencableElement.getName())
                        .componentName(isComponent ? referencableElement.getComponentName() : null)
                        .type(jsonReference);
                // Both referenced names come from the same extracted component name, and both are
                // null when extraction yields nothing.
                referenceDataType.referencedDataTypeName(rwadefComponentName)
                        .referencedDataTypeComponentName(rwadefComponentName);
                // For header component references, a name at the reference site that differs from
                // the target's only adds a warning carrying both names; the reference is kept.
                if (isHeaderComponentReference(jsonReference)
                    && DOES_HEADER_NAME_AT_REFERENCE_AND_COMPONENT_HEADER_NAME_MISMATCH.test(referencableElement.getName(),
                                                                                             referenceDataType.getNameOrReferenceTargetName())) {
                    String componentHeaderName = referenceDataType.getNameOrReferenceTargetName();
                    REFERENCED_COMPONENT_HEADER_WITH_NAME_MISMATCH.addMessage(translationResult,
                                                                               elementFunctionalPath,
                                                                               warning,
                                                                               referencableElement.getName(),
                                                                               componentHeaderName,
                                                                               componentHeaderName);
                }
                return referenceDataType;
            }
        }

        // An element without a schema becomes an empty ObjectDataType, so examples, description
        // and required still have a type to attach to.
        DataType<?> rwadef4DataType = referencableElement.getSchema() == null
                                      ? new ObjectDataType()
                                      : convertSchemaToInlineDataType(referencableElement.getSchema(), elementFunctionalPath);
        // The examples map wins over the single example. Description and required are copied from
        // the element even when they are null.
        DataType<?> dataType = convertAndAttachDataTypeExamples(rwadef4DataType, referencableElement.getExamples(), referencableElement.getExample())
                .description(referencableElement.getDescription())
                .required(referencableElement.getRequired());

        // Component types are named by their map key, not by their declared name. Example: a
        // parameters key "pageSize" with name "size" gives a type named "pageSize" plus a
        // COMPONENT_KEY_AND_NAME_MISMATCH warning.
        if (isComponent) {
            dataType.componentName(referencableElement.getComponentName()).name(referencableElement.getComponentName());
            boolean doesComponentKeyAndNameMismatch = !referencableElement.getComponentName().equals(referencableElement.getName());
            if (doesComponentKeyAndNameMismatch) {
                COMPONENT_KEY_AND_NAME_MISMATCH.addMessage(translationResult,
                                                           elementFunctionalPath,
                                                           warning,
                                                           referencableElement.getComponentName(),
                                                           referencableElement.getName(),
                                                           referencableElement.getComponentName());
            }
        } else if (dataType.isNamed() && definitionLevel != DataTypeDefinitionLevel.INLINE_BODY) {
            // Non-component types for which isNamed holds take the element's name; inline bodies
            // stay unnamed.
            dataType.name(referencableElement.getName());
        }
        return dataType;
    }

    /**
     * Inline schemas (parameters, headers, bodies) and component schemas differ only in the
     * declaration location passed to the mapper.
     */
    private DataType<?> convertSchemaToInlineDataType(Schema<?> oas3Schema, ElementPath schemaFunctionalPath) {
        return convertSchemaToDataType(oas3Schema, schemaFunctionalPath, DataTypeDeclarationLocation.INLINE);
    }

    private DataType<?> convertSchemaToUserDefinedDataType(Schema<?> oas3Schema, ElementPath schemaFunctionalPath) {
        return convertSchemaToDataType(oas3Schema, schemaFunctionalPath, DataTypeDeclarationLocation.USER_DEFINED);
    }

    private DataType<?> convertSchemaToDataType(Schema<?> oas3Schema,
                                                ElementPath schemaFunctionalPath,
                                                DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // The mapper's messages are copied into this converter's result, and only its data type is
        // returned.
        TranslationResult<DataType> dataTypeTranslation = schemaMapper.convertFromOAS3ToRwadef4(oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
        translationResult.addMessages(dataTypeTranslation.getMessages());
        return dataTypeTranslation.getResult();
    }

    /**
     * Converts the {@code oas3Examples} and {@code oas3Example} and attach them to the {@code rwadef4DataType} and returns the modified {@code rwadef4DataType}.
     * @param rwadef4DataType the data type to which the examples are attached
     * @param oas3Examples the map of incoming examples (can be null)
     * @param oas3Example a single uncategorized example <b>[FURTHER NOTE]</b> If example and examples are declared and enabled, only examples is considered
     * @return the modified rwadef4DataType with the converted examples
     */
    private DataType<?> convertAndAttachDataTypeExamples(DataType<?> rwadef4DataType,
                                                         @Nullable Map<String, Example> oas3Examples,
                                                         @Nullable Object oas3Example) {
        // A non-null examples map, even an empty one, suppresses the single example.
        if (oas3Examples != null) {
            oas3Examples.forEach((name, anExample) -> convertAndAttachDataTypeOas3Example(rwadef4DataType, name, anExample));
        } else if (oas3Example != null) {
            // The single example becomes an unnamed example holding the raw value.
            com.obletix.definitions.rwadef4.examples.Example rwadef4Example = new com.obletix.definitions.rwadef4.examples.Example().value(oas3Example);
            rwadef4DataType.attachExample(rwadef4Example);
        }
        return rwadef4DataType;
    }

    /**
     * Receives an incoming OAS 3.0 example (or example reference) and converts it into a rwadef4 example before attaching it to the rwadef4DataType (previously converted from an OAS 3.0 object)
     * @param rwadef4DataType the type where the examples should be attached (can be referenced or not)
     * @param oas3ExampleName the name of the parsed example.
     *                        Either a custom defined name or the name of the component example.
     * @param anExample the example defined on the rwadef4DataType
     */
    private void convertAndAttachDataTypeOas3Example(DataType<?> rwadef4DataType,
                                                     String oas3ExampleName,
                                                     Example anExample) {
        // An example reference is attached as an ExampleReference named after its key and then
        // registered. Its listener later fills the type's examples map, or substitutes a fallback
        // example with a warning.
        Optional<String> exampleRef = getReference(anExample.get$ref(), anExample.getExtensions());
        if (exampleRef.isPresent()) {
            ExampleReference exampleReference = new ExampleReference()
                    .name(oas3ExampleName)
                    .reference(exampleRef.get());
            rwadef4DataType.attachExample(exampleReference);
            referenceRegistry.registerReferenceToResolve(exampleReference,
                                                         exampleReference.reference,
                                                         forMap(rwadef4DataType.examples,
                                                                ReferenceUtils::setExampleReference,
                                                                ReferenceUtils::createFallbackExample,
                                                                INVALID_EXAMPLE_REFERENCE_MESSAGES),
                                                         EXAMPLE);
        } else {
            convertAndAttachExample(oas3ExampleName,
                                    anExample,
                                    rwadef4DataType::attachExample,
                                    ExampleDefinitionLevel.NON_COMPONENT);
        }
    }

    /**
     * Convert the {@code oas3Example} and attach it through the {@code attachMethod}
     * @param exampleName the name of the example (used as component name at component level)
     * @param oas3Example the OAS 3.0 example defining the example information to be translated
     * @param attachMethod the method through which the example should be attached
     */
    private void convertAndAttachExample(String exampleName,
                                         Example oas3Example,
                                         Consumer<com.obletix.definitions.rwadef4.examples.Example> attachMethod,
                                         ExampleDefinitionLevel definitionLevel) {
        // The description falls back to the summary when absent. Example: summary "Small pet" with
        // no description gives the description "Small pet".
        com.obletix.definitions.rwadef4.examples.Example rwadef4Example = new com.obletix.definitions.rwadef4.examples.Example()
                .description(ofNullable(oas3Example.getDescription()).orElse(oas3Example.getSummary()))
                .value(oas3Example.getValue());
        // Component examples are identified by componentName and inline ones by name; the other
        // field stays unset.
        if (definitionLevel == ExampleDefinitionLevel.COMPONENT) {
            rwadef4Example.componentName(exampleName);
        } else {
            rwadef4Example.name(exampleName);
        }
        attachMethod.accept(rwadef4Example);
    }

    /**
     * Converts the entries of requestBodies that have the same schema reference into a single Reference DataType
     * @param requestBodies the bodies keyed by media type
     * @return a stream containing one {@link ReferenceDataType} per distinct schema reference
     */
    private Stream<ReferenceDataType> groupAndConvertBodiesWithSameReference(Map<String, MediaType> requestBodies) {
        // Builds one ReferenceDataType per distinct $ref string. Example: application/json and
        // application/xml bodies both pointing to the Pet schema yield a single reference with
        // both media types and the examples of both bodies. The HashMap imposes no order among
        // distinct references.
        Map<String, ReferenceDataType> references = new HashMap<>();

        // The filter drops bodies without a schema reference. Null bodies must already be removed
        // by the caller, because the predicate reads the schema.
        Maps.filterValues(requestBodies, BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE::test).forEach((mediaType, body) -> {
            String reference = body.getSchema().get$ref();
            references.computeIfAbsent(reference, key -> new ReferenceDataType().type(reference));
            ReferenceDataType referenceDataType = references.get(reference);
            referenceDataType.mediaTypes.add(mediaType);
            // Examples of every grouped body accumulate on the shared reference.
            convertAndAttachDataTypeExamples(referenceDataType, body.getExamples(), body.getExample());
        });
        // The references are not registered here; convertBodies' callers attach them with
        // attachDataTypeAndRegisterEventualReference.
        return references.values().stream();
    }

    private void convertComponents(Definition rwadef4Definition, Components oas3Components) {
        // Warnings for components are located under "components".
        ElementPath componentsFunctionalPath = new ElementPath("components");
        // Schemas are converted and attached to the contract types before any other component
        // kind.
        if (nonNull(oas3Components.getSchemas())) {
            convertComponentsSchemas(rwadef4Definition, oas3Components.getSchemas());
        }
        if (nonNull(oas3Components.getParameters())) {
            // The one parameter map is split by location into path, query and header, and each
            // part is converted as components into its own collection. Parameters at any other
            // location are not converted here.
            ElementPath componentsPathVariablesFunctionalPath = componentsFunctionalPath.resolve("pathVariables");
            ElementPath componentsQueryParametersFunctionalPath = componentsFunctionalPath.resolve("queryParameters");
            ElementPath componentsHeadersFunctionalPath = componentsFunctionalPath.resolve("headers");

            convertAndAttachReferencables(
                    componentsPathVariablesFunctionalPath,
                    Maps.filterValues(oas3Components.getParameters(),
                                   parameter -> Oas3ParameterType.PATH_VARIABLE.matches(oas3Definition, parameter)),
                    parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition,
                                                                  parameterEntry.getKey(),
                                                                  parameterEntry.getValue()),
                    rwadef4Definition.components.pathVariables,
                    DataTypeDefinitionLevel.COMPONENT);
            convertAndAttachReferencables(
                    componentsQueryParametersFunctionalPath,
                    Maps.filterValues(oas3Components.getParameters(),
                                   parameter -> Oas3ParameterType.QUERY_PARAMETER.matches(oas3Definition, parameter)),
                    parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition,
                                                                  parameterEntry.getKey(),
                                                                  parameterEntry.getValue()),
                    rwadef4Definition.components.queryParameters,
                    DataTypeDefinitionLevel.COMPONENT);
            convertAndAttachReferencables(
                    componentsHeadersFunctionalPath,
                    Maps.filterValues(oas3Components.getParameters(),
                                   parameter -> Oas3ParameterType.HEADER.matches(oas3Definition, parameter)),
                    parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition,
                                                                  parameterEntry.getKey(),
                                                                  parameterEntry.getValue()),
                    rwadef4Definition.components.headers,
                    DataTypeDefinitionLevel.COMPONENT);
        }
        // Response header components share components.headers with header parameter components, so
        // names already used by header parameters are removed first.
        if (nonNull(oas3Components.getHeaders())) {
            Map<String, Header> responseHeaderComponents = filterResponseHeaderComponentsWhichConflictParameterComponents(oas3Components);

            convertAndAttachReferencables(componentsFunctionalPath,
                                          responseHeaderComponents,
                                          headerEntry -> Oas3Header.wrapComponent(headerEntry.getKey(), headerEntry.getValue()),
                                          rwadef4Definition.components.headers,
                                          DataTypeDefinitionLevel.COMPONENT);
        }
        if (nonNull(oas3Components.getResponses())) {
            ElementPath componentsResponsesFunctionalPath = componentsFunctionalPath.resolve("responses");
            // Each response component is converted with its key as name and a null status, and is
            // also registered with the registry under that key for use when response references
            // are resolved.
            oas3Components.getResponses().forEach((name, response) -> {
                Response attachedResponse = convertAndAttachResponse(componentsResponsesFunctionalPath.resolve(name),
                                                     name,
                                                     null,
                                                     response,
                                                     rwadef4Definition.components::attachResponse);
                referenceRegistry.registerResponseMapping(name, attachedResponse);
            });
        }
        if (nonNull(oas3Components.getExamples())) {
            oas3Components.getExamples().forEach((name, example) -> {
                // A component example that is itself a reference only triggers a warning; it is
                // still converted from its own fields.
                warnOnComponentReference(example, OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH.resolve(name));
                convertAndAttachExample(name,
                                        example,
                                        rwadef4Definition.components::attachExample,
                                        ExampleDefinitionLevel.COMPONENT);
            });
        }
        if (nonNull(oas3Components.getRequestBodies())) {
            // Request body components are not converted; references to them are resolved against
            // the OpenAPI model and inlined where they are used.
            REQUEST_BODY_COMPONENTS_IGNORED.addMessage(this, componentsFunctionalPath, warning);
        }
        if (nonNull(oas3Components.getSecuritySchemes())) {
            // Each security scheme entry is converted with its key and attached to the contract.
            oas3Components.getSecuritySchemes().entrySet().stream()
                    .map(schemeEntry -> securityMapper.convertSecurityScheme(schemeEntry.getKey(), schemeEntry.getValue()))
                    .forEach(rwadef4Definition.contract::attachSecurityScheme);
        }
    }

    /**
     * This method will filter the response header components map and only keep the entries that will be added to the map and that are not conflicting with components defined
     * in {@link Components#getParameters()}.
     * @param oas3Components Defined components in the OpenAPI specification.
     * @return A map with response header components that don't conflict with the parameter components.
     */
    private Map<String, Header> filterResponseHeaderComponentsWhichConflictParameterComponents(Components oas3Components) {
        // Works on a copy so the OpenAPI model's headers map is not modified.
        Map<String, Header> responseHeaderComponents = new HashMap<>(oas3Components.getHeaders());
        // Keys of parameter components whose location is the header location.
        Set<String> headerParameterComponentNames = safeStream(oas3Components.getParameters())
                .filter(parameterEntry -> parameterEntry.getValue().getIn().equals(Oas3ParameterType.HEADER.location))
                .map(Map.Entry::getKey)
                .collect(toSet());
        Set<String> headerComponentNames = responseHeaderComponents.keySet();

        // For names found in both maps, the header parameter component wins and the response
        // header is removed. When the two are equivalent this happens silently. Otherwise the
        // registry records the name as ignored and a warning is added under
        // components/headers/<name>.
        Sets.intersection(headerParameterComponentNames, headerComponentNames)
                .forEach(nameInConflict -> {
                    responseHeaderComponents.remove(nameInConflict);
                    Header headerComponent = oas3Components.getHeaders().get(nameInConflict);
                    HeaderParameter parameterComponent = (HeaderParameter) oas3Components.getParameters().get(nameInConflict);
                    // If they are equivalent, the response header component will tacitly be ignored, no need for further checks.
                    boolean areHeaderAndParameterEquivalent = isHeaderEquivalentToParameter(nameInConflict, headerComponent, parameterComponent);
                    if (!areHeaderAndParameterEquivalent) {
                        referenceRegistry.registerResponseHeaderAsIgnoredSinceItConflictsWithParameterHeader(nameInConflict);
                        ElementPath responseHeaderComponentPath = new ElementPath().resolve("components").resolve("headers").resolve(nameInConflict);
                        RESPONSE_HEADER_COMPONENT_CONFLICTS_WITH_PARAMETER_HEADER_COMPONENT
                                .addMessage(translationResult,
                                            responseHeaderComponentPath,
                                            warning,
                                            nameInConflict,
                                            nameInConflict);
                    }
                });

        return responseHeaderComponents;
    }

    /**
     * Warn the user if a component example has a reference to another component example
     */
    private void warnOnComponentReference(Example oas3Example, ElementPath functionalPath) {
        // Only a $ref on the example triggers the warning.
        if (oas3Example.get$ref() != null) {
            EXAMPLE_REFERENCE_IN_COMPONENTS.addMessage(translationResult, functionalPath, warning);
        }
    }

    private void convertComponentsSchemas(Definition rwadef4Definition, Map<String, Schema> oas3Schemas) {
        // Schema warnings are located under the contract types' own functional path plus the
        // schema key.
        ElementPath schemasFunctionalPath = rwadef4Definition.contract.types.getFunctionalPath();
        oas3Schemas.forEach((schemaName, value) -> {
            ElementPath schemaFunctionalPath = schemasFunctionalPath.resolve(schemaName);
            // The schema's key becomes the type's name and component name, replacing any name the
            // schema conversion set.
            DataType<?> rwadef4Type = convertSchemaToUserDefinedDataType(value, schemaFunctionalPath).name(schemaName).componentName(schemaName);
            // A schema may carry a section extension, which linkSection then places just as it
            // does for resources and texts.
            Optional<String> elementSection = TalendExtensions.getElementSection(value.getExtensions());
            elementSection.ifPresent(rwadef4Type::section);
            // The type is attached to the contract types, and registered for resolution when it is
            // a reference.
            attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Definition.contract.types, rwadef4Type);
            linkSection(rwadef4Definition, rwadef4Type);
        });
    }

    private <T extends SectionElement> void linkSection(Definition rwadef4Definition, T element) {
        // Elements without a section go to the contract's unsorted element order.
        if (isNull(element.getSection())) {
            // Example: a schema without a section is appended to unsortedElementOrder by its json
            // reference.
            rwadef4Definition.contract.unsortedElementOrder.add(element.getJsonReference());
            return;
        }
        String sectionName = element.getSection();
        // Sections are matched by name, and a missing one is created and attached to the
        // contract's sections. Example: two resources with section "Users" and no declared section
        // share one new "Users" section.
        Section section = ReferenceUtils.getSectionByName(rwadef4Definition, sectionName)
                .orElseGet(() -> rwadef4Definition.contract.sections.attachChild(new Section().name(sectionName)));
        // The element's section value changes from a name to the section's json reference. The
        // element is then appended to the section's order, so elements appear in the order they
        // were linked.
        element.setSection(section.getJsonReference());
        section.elementOrder.add(element.getJsonReference());
    }

    private void ignoreTags(ElementPath parentFunctionalPath, List<Tag> tags) {
        // Tags are reported, not converted.
        if (!isNullOrEmpty(tags)) {
            UNSUPPORTED_TAGS_ELEMENT.addMessage(this, parentFunctionalPath, warning);
        }
    }

    private void ignoreLinks(ElementPath parentFunctionalPath, Map<String, Link> links) {
        // Links are reported, not converted.
        if (!isNullOrEmpty(links)) {
            UNSUPPORTED_LINKS_ELEMENT.addMessage(this, parentFunctionalPath, warning);
        }
    }
    private void ignoreCallbacks(ElementPath parentFunctionalPath, Map<String, Callback> callbacks) {
        // Callbacks are reported, not converted.
        if (!isNullOrEmpty(callbacks)) {
            UNSUPPORTED_CALLBACKS_ELEMENT.addMessage(this, parentFunctionalPath, warning);
        }
    }

    private void parseTalendExtensions(Definition rwadef4Definition, OpenAPI oas3Definition) {
        // Sections are attached before texts so each text's linkSection call finds its section.
        // Texts are attached to the contract and ordered the same way as resources.
        getSections(oas3Definition.getExtensions()).forEach(rwadef4Definition.contract::attachSection);
        getTexts(oas3Definition.getExtensions()).forEach(text -> {
            rwadef4Definition.contract.attachText(text);
            linkSection(rwadef4Definition, text);
        });
    }

    /**
     * Convert the incoming {@link OpenAPI} definition to a Restlet Definition held in the returned TranslationResult.<br/>
     * The conversion logic can be summarized in the following steps:
     * <ul>
     *     <li>convert the root oas3Definition</li>
     *     <li>inline the component example references of the resulting definition</li>
     * </ul>
     *
     * @param oas3Definition the definition that should be converted to a Restlet definition
     * @return a translation result holding the Restlet Definition
     */
    public static TranslationResult<Definition> convertOAS3IntoRwadef4(OpenAPI oas3Definition) {
        // A new converter for each call keeps the registry, the deferred encodings and the
        // translation result separate between conversions. The example inliner then runs on the
        // finished definition.
        return new Oas3ToRwadef4Converter(oas3Definition)
                .convertDefinition()
                .mapResult(apiDefinition -> new ExampleInliner().inlineComponentReferences(apiDefinition));
    }

    /**
     * REFERENCABLE lets an element with a reference become a ReferenceDataType. NON_REFERENCABLE
     * always converts its schema inline, as done for request and response bodies.
     */
    private enum DataTypeReferencableStatus {
        REFERENCABLE,
        NON_REFERENCABLE
    }

    /**
     * COMPONENT reads references from $ref only and names types by their map key. NON_COMPONENT
     * names the type after the element, and INLINE_BODY leaves it unnamed.
     */
    private enum DataTypeDefinitionLevel {
        COMPONENT,
        NON_COMPONENT,
        INLINE_BODY
    }

    /**
     * Selects whether a converted example gets a componentName or a name.
     */
    private enum ExampleDefinitionLevel {
        COMPONENT,
        NON_COMPONENT
    }
}
