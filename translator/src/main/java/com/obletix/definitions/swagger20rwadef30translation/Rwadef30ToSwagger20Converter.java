/*
 * Translates an Rwadef 3.0 Definition into a Swagger 2.0 model, and records warnings in a
 * TranslationResult rather than failing on constructs Swagger cannot express. Each call to a
 * static entry point builds one converter instance. That instance reads the definition's contract
 * and fills a single Swagger object step by step: media types, endpoints, general information,
 * security, optional extension data, type definitions and finally paths with their operations.
 * Security definitions are written before any security requirement is converted, because
 * requirements naming a scheme that is absent from the Swagger definitions are dropped. Types,
 * parameters and properties are handed to Rwadef30Type and SwaggerPropertyType, and references are
 * resolved against the contract's type map.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Iterables;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.swagger20rwadef30translation.extensions.ModelExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.PathExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerSectionExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerTextExtension;
import com.obletix.definitions.swagger20rwadef30translation.utils.Rwadef30Type;
import com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20Rwadef30Mappers;
import com.obletix.definitions.swagger20rwadef30translation.utils.Swagger2Oauth2Flow;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerParameterType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerPropertyType;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.Pair;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.AbstractModel;
import io.swagger.models.Contact;
import io.swagger.models.License;
import io.swagger.models.Model;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Scheme;
import io.swagger.models.SecurityRequirement;
import io.swagger.models.Swagger;
import io.swagger.models.auth.ApiKeyAuthDefinition;
import io.swagger.models.auth.BasicAuthDefinition;
import io.swagger.models.auth.In;
import io.swagger.models.auth.OAuth2Definition;
import io.swagger.models.auth.SecuritySchemeDefinition;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.StringProperty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.obletix.definitions.rwadef.utils.conversion.ConversionUtils.generateResponseName;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedResourceMap;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedTextsMap;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedTypesMap;
import static com.obletix.definitions.swagger20.deserializer.Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.IGNORED_SECURITY_SCHEME;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.INVALID_API_KEY_SCHEME;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.INVALID_WEB_FORM_PAYLOAD;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.MISSING_BODY_MEDIATYPE;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.MISSING_SECURITY_SCHEME_TYPE;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.MULTIPLE_API_KEY_PARAMETERS;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.MULTIPLE_BODIES;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.NO_OAUTH2_GRANT;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.REQUIRED_OAUTH2_URL;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.TOO_MANY_OAUTH2_GRANTS;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.UNAUTHORIZED_TYPE;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES;
import static com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20ConversionMessage.WARNING_TEMPLATE_INVALID_URL;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getOrCreateModelExtension;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getOrCreatePathExtension;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getOrCreateSwaggerExtension;
import static com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerParameterType.FormParameter;
import static com.obletix.definitions.utils.utilitary.EvalUtils.firstNonEmpty;
import static com.obletix.definitions.utils.utilitary.EvalUtils.getOrElse;
import static com.obletix.definitions.utils.utilitary.EvalUtils.headAndTail;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.EvalUtils.validAndInvalid;
import static com.obletix.definitions.utils.utilitary.MediaType.JSON;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static java.util.Collections.emptyList;
import static java.util.Optional.empty;

/**
 * Single-use converter: the swagger model and the inherited translationResult belong to this
 * instance, so each conversion needs a new object, which the static factories provide.
 */
public class Rwadef30ToSwagger20Converter extends DefinitionConverter<Definition, Swagger> {

    /**
     * JSON mapper used only to turn request-body examples that are not strings into JSON text.
     */
    private static final ObjectMapper MAPPER = SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(JSON);

    /**
     * Media types treated as web forms; a body whose applied media types all fall in this list is
     * flattened into form parameters instead of one body parameter.
     */
    private static final List<String> ACCEPTED_WEB_FORMS_FORMATS = Arrays.asList("application/x-www-form-urlencoded", "multipart/form-data");
    /**
     * Grant used when an OAuth2 scheme lists none; a warning records the fallback.
     */
    private static final SecuritySchemeSettings.OAuth2Grant DEFAULT_OAUTH2_GRANT = SecuritySchemeSettings.OAuth2Grant.IMPLICIT;
    private final Definition definition;
    private final Contract contract;
    /**
     * Target model, mutated by every fill step and returned at the end.
     */
    private final Swagger swagger = new Swagger();
    /**
     * When false, sections, texts and section markers on models and paths are left out of the
     * output.
     */
    private boolean talendExtensions = false;

    /**
     * Property types kept as they are for response headers; any other type, for example object, is
     * replaced by a string property with a warning.
     */
    private static final Set<String> ALLOWED_HEADER_TYPES = new HashSet<>(Arrays.asList("string", "number", "integer", "boolean", "array"));


    /**
     * Caches the contract because almost every step reads from it.
     */
    private Rwadef30ToSwagger20Converter(Definition definition) {
        super(new TranslationResult());
        this.definition = definition;
        this.contract = definition.contract;
    }


    /**
     * Plain conversion without extension data.
     */
    public static TranslationResult<Swagger> convertRwadef30IntoSwagger20(Definition definition) {
        return new Rwadef30ToSwagger20Converter(definition).convertRwadef30IntoSwagger20();
    }

    /**
     * Same conversion, with sections, texts and section markers added as extension data.
     */
    public static TranslationResult<Swagger> convertRwadef30IntoSwagger20WithTalendExtensions(Definition definition) {
        return new Rwadef30ToSwagger20Converter(definition).talendExtensions(true).convertRwadef30IntoSwagger20();
    }

    /**
     * Must be called before conversion starts, because each fill step reads the flag as it runs;
     * returns this for chaining.
     */
    public Rwadef30ToSwagger20Converter talendExtensions(boolean talendExtensions) {
        this.talendExtensions = talendExtensions;
        return this;
    }

    /**
     * Order matters: fillSecurityDefinitions must run before fillSecurityRequirements and
     * fillResources, since both filter requirements against the definitions already present in
     * swagger.
     */
    private TranslationResult<Swagger> convertRwadef30IntoSwagger20() {
        //pass global mediaType preprocessing
        fillGlobalMediaTypes();

        //Endpoints
        fillEndpoints();

        //Metadata
        fillGeneralInformation();

        //Security
        fillSecurityDefinitions();

        //Security parameters
        fillSecurityRequirements();

        //Sections
        fillSections();

        //Texts
        fillTexts();

        //Types
        fillTypes();

        //Resources
        fillResources();

        // The result carries the completed model even when warnings were raised along the way.
        return translationResult.setResult(swagger);
    }

    /**
     * Add the global media headers of the definition. Equivalent of add mediatype headers of each operation
     */
    private void fillGlobalMediaTypes() {
        // Each global media type is added as both consumed and produced, because the contract
        // gives one list for both directions.
        contract.mediaTypes.forEach(mediaType -> {
            swagger.addConsumes(mediaType);
            swagger.addProduces(mediaType);
        });
    }
    //region Authentication
    //--------------------------------------------------------------------------------
    // AUTHENTICATION
    //--------------------------------------------------------------------------------

    private void fillSecurityRequirements() {
        // Top-level requirements; nothing is written when the contract's securedBy is null or
        // empty.
        convertSecurityRequirements(contract.securedBy)
                .ifPresent(securityRequirements -> securityRequirements.forEach(swagger::security));
    }

    private void fillSecurityOperationRequirements(List<SecuredBy> securedBy, Operation operation) {
        // Swagger operations store bare name-to-scopes maps, so each converted requirement is
        // unwrapped with getRequirements before being set.
        convertSecurityRequirements(securedBy)
                .map(securityRequirements -> securityRequirements.stream()
                        .map(SecurityRequirement::getRequirements)
                        .collect(Collectors.toList())
                ).ifPresent(operation::setSecurity);

    }

    /**
     * Converts one requirement that isSupportedSecurityRequirement has already accepted.
     */
    private SecurityRequirement convertSecurityRequirement(SecuredBy securedBy) {

        // A string reference becomes a requirement naming that scheme alone.
        if (securedBy instanceof SecuredByStringWrapper) {
            String security = ((SecuredByStringWrapper) securedBy).getValue();
            return new SecurityRequirement().requirement(security);

        } else if (securedBy instanceof SecuredByObjectWrapper) {
            //OAuth2
            SecuredByObjectWrapper oauth2SecuredBy = ((SecuredByObjectWrapper) securedBy);

            // The object form carries a scheme name together with the scopes it needs; for
            // example, key oauth with scopes [read] yields a requirement of oauth with read.
            return new SecurityRequirement().requirement(
                    oauth2SecuredBy.getKey(),
                    oauth2SecuredBy.getValue().scopes
            );

        } else if (securedBy instanceof NoAuthenticationSecuredBy) {
            // An empty requirement, produced for null entries in the securedBy list.
            return new SecurityRequirement();

        } else {
            // Any other SecuredBy implementation is rejected outright rather than skipped.
            throw new RuntimeException("Unsupported type " + securedBy);
        }
    }

    /**
     * False while no security definitions have been added, so the answer depends on
     * fillSecurityDefinitions having run first.
     */
    private boolean doesSecurityDefinitionExist(String securityDefinitionName) {
        return Optional.ofNullable(swagger.getSecurityDefinitions())
                //Define: isSpecified
                .map(stringSecuritySchemeDefinitionMap -> stringSecuritySchemeDefinitionMap.containsKey(securityDefinitionName))
                //Define: isSpecifiedElseDefault
                .orElse(false);
    }

    /**
     * Returns empty for a null or empty list so callers can leave security unset; a non-empty list
     * may still yield an empty result after filtering.
     */
    private Optional<List<SecurityRequirement>> convertSecurityRequirements(List<SecuredBy> securityRequirements) {

        //If not specified => nothing specified in operation...
        if (securityRequirements == null || securityRequirements.isEmpty()) {
            return empty();
        }

        // Null entries become NoAuthenticationSecuredBy so they survive as empty requirements; for
        // example, [null, api_key] yields an empty requirement followed by one for api_key if
        // api_key is defined, or only the empty requirement if api_key was skipped.
        return Optional.of(
                securityRequirements.stream()
                        .map(securityRequirement ->
                                Optional.ofNullable(securityRequirement).orElse(new NoAuthenticationSecuredBy())
                        )
                        .filter(this::isSupportedSecurityRequirement)
                        .map(this::convertSecurityRequirement)
                        .collect(Collectors.toList())
        );
    }

    // Eliminates any references to security requirements (definition or value) that do not have an associated security definition
    private boolean isSupportedSecurityRequirement(SecuredBy securedBy) {
        // Both wrapper forms are kept only when their scheme name matches a definition already in
        // swagger, so a scheme that was skipped, such as one of DIGEST type, quietly disappears
        // from every requirement list.
        if (securedBy instanceof SecuredByStringWrapper) {
            String securityName = ((SecuredByStringWrapper) securedBy).getValue();
            return doesSecurityDefinitionExist(securityName);

        } else if (securedBy instanceof SecuredByObjectWrapper) {
            //OAuth2
            SecuredByObjectWrapper oauth2SecuredBy = ((SecuredByObjectWrapper) securedBy);
            String securityName = oauth2SecuredBy.getKey();

            return doesSecurityDefinitionExist(securityName);

        } else if (securedBy instanceof NoAuthenticationSecuredBy) {
            // The no-authentication marker never refers to a definition, so it is always kept.
            return true;

        } else {
            throw new RuntimeException("Unsupported type " + securedBy);
        }
    }

    /**
     * Only the first endpoint sets host and base path; the other endpoints contribute only
     * schemes, and only when they share that host and path.
     */
    private void fillEndpoints() {
        if (!definition.contract.endpoints.isEmpty()) {
            // The first key in the endpoints map's iteration order is taken as the reference URL.
            String firstEndpointUrl = definition.contract.endpoints.keySet().iterator().next();

            String host;
            String basePath;

            URL urlValue;
            try {
                urlValue = new URL(firstEndpointUrl);
                // getPort returns -1 when the URL has no explicit port, so the port suffix is
                // appended only when one is written; a URL with host h, port 8443 and path /v1
                // gives host h:8443 and basePath /v1.
                host = urlValue.getHost() + (urlValue.getPort() == -1 ? "" : ":" + urlValue.getPort());
                basePath = urlValue.getPath();
            } catch (MalformedURLException e) {
                // An unparseable first endpoint ends the whole step, leaving host, basePath and
                // schemes unset.
                WARNING_TEMPLATE_INVALID_URL.addMessage(translationResult, new ElementPath("endpoint"), ValidationMessage.Type.warning, firstEndpointUrl);
                return;
            }

            // URLs with other protocols, for example ftp ones that URL still parses, stop here
            // before anything is written.
            Pattern pattern = Pattern.compile("(http|https)://(.*)");
            Matcher matcher = pattern.matcher(firstEndpointUrl.toLowerCase());
            if (!matcher.matches()) {
                return;
            }

            // An empty host or path, such as a URL that ends right after the host, is not written.
            if (!isNullOrEmpty(host)) {
                swagger.host(host);
            }
            if (!isNullOrEmpty(basePath)) {
                swagger.basePath(basePath);
            }

            // group(2) is everything after the protocol, lowercased. Each endpoint equal to it
            // under http or https adds that scheme, so endpoints for both protocols on the same
            // host and path give both schemes, while endpoints on other hosts add nothing.
            String hostAndBasePath = matcher.group(2);
            for (String uri : definition.contract.endpoints.keySet()) {
                if (uri.equalsIgnoreCase("http://" + hostAndBasePath)) swagger.addScheme(Scheme.HTTP);
                if (uri.equalsIgnoreCase("https://" + hostAndBasePath)) swagger.addScheme(Scheme.HTTPS);
            }
        }
    }

    //endregion

    //region General information
    //--------------------------------------------------------------------------------
    // GENERAL INFORMATION
    //--------------------------------------------------------------------------------

    private void fillGeneralInformation() {

        // Skipped entirely when the definition has no info; a missing version becomes an empty
        // string, while other missing fields stay null.
        Optional.ofNullable(definition.info).ifPresent(safeInfo ->
                swagger.info(
                        new io.swagger.models.Info()
                                .title(safeInfo.name)
                                .description(safeInfo.description)
                                .termsOfService(safeInfo.termsOfService)
                                .version(safeInfo.version == null ? "" : safeInfo.version)
                                .contact(
                                        convertContact(safeInfo.contact)
                                )
                                .license(
                                        convertLicense(safeInfo.license)
                                )
                )
        );
    }

    private Contact convertContact(com.obletix.definitions.rwadef30.model.Contact contact) {
        // A null contact yields null, so Info.contact is set to null.
        return Optional.ofNullable(contact).map(safeContact ->
                new Contact()
                        .name(safeContact.name)
                        .email(safeContact.email)
                        .url(safeContact.url)
        ).orElse(null);
    }

    private License convertLicense(com.obletix.definitions.rwadef30.model.License license) {
        // A license without a name is dropped as a whole, even when a URL is given.
        if (license == null || license.name == null) {
            return null;
        }

        return new License()
                .name(license.name)
                .url(license.url);
    }

    //endregion

    //region Security definitions
    //--------------------------------------------------------------------------------
    // SECURITY DEFINITIONS
    //--------------------------------------------------------------------------------

    private void fillSecurityDefinitions() {
        // Each scheme is stored under its contract key; schemes that cannot be converted are left
        // out and reported by convertSecurityScheme.
        definition.contract.securitySchemes.entrySet().forEach(entry ->
                convertSecurityScheme(
                        new ElementPath("security definitions").resolve(entry.getKey()),
                        entry.getKey(),
                        entry.getValue()
                ).ifPresent(securityDefinition -> swagger.addSecurityDefinition(entry.getKey(), securityDefinition))
        );
    }

    /**
     * Returns a Swagger definition for BASIC, CUSTOM and OAUTH2 schemes, and empty with a warning
     * for a missing type, an unusable custom scheme or a type Swagger 2.0 lacks.
     */
    private Optional<SecuritySchemeDefinition> convertSecurityScheme(ElementPath securityDefinitionPath, String securitySchemeName, SecurityScheme securityScheme) {
        if (securityScheme.type == null) {
            // The warning lists every known scheme type value to show what could have been used.
            List<String> allSchemeTypes = Arrays.stream(SecurityScheme.SchemeType.values())
                    .map(SecurityScheme.SchemeType::getValue)
                    .collect(Collectors.toList());
            MISSING_SECURITY_SCHEME_TYPE.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, allSchemeTypes);
            return empty();
        }
        switch (securityScheme.type) {
            case BASIC: {
                BasicAuthDefinition basic = new BasicAuthDefinition();
                basic.setDescription(securityScheme.description);
                return Optional.of(basic);
            }
            case CUSTOM: {
                // Custom schemes map to an API key, which in Swagger 2.0 names only a single
                // header or query parameter.
                ApiKeyAuthDefinition apiKey = new ApiKeyAuthDefinition();
                apiKey.setDescription(securityScheme.description);

                SecuritySchemeDescribedBy describedBy = securityScheme.describedBy;
                if (describedBy == null) {
                    INVALID_API_KEY_SCHEME.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, securitySchemeName);
                    // A custom scheme without describedBy has no parameter to name, so it is
                    // skipped with a warning.
                    return empty();
                }

                // Header and query parameters are counted together; zero means there is nothing to
                // use as the key.
                int parametersCount = securityScheme.describedBy.headers.size() + describedBy.queryParameters.size();

                if (parametersCount == 0) {
                    INVALID_API_KEY_SCHEME.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, securitySchemeName);
                    return empty();
                }

                // Headers are placed before query parameters, so a header is chosen whenever both
                // exist.
                List<String> allParameterNames = Stream
                        .concat(describedBy.headers.keySet().stream(), describedBy.queryParameters.keySet().stream())
                        .collect(Collectors.toList());

                // Example: headers {X-Key} and query {token} keep X-Key and report token as
                // discarded.
                String firstParameterName = Iterables.get(allParameterNames, 0);
                if (parametersCount > 1) {
                    MULTIPLE_API_KEY_PARAMETERS.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning,
                            firstParameterName,
                            allParameterNames.stream().skip(1).collect(Collectors.toList()));
                }

                // The location follows whether any header was declared, which matches where
                // firstParameterName was taken from.
                apiKey.setIn(isNullOrEmpty(describedBy.headers) ? In.QUERY : In.HEADER);
                apiKey.setName(firstParameterName);
                return Optional.of(apiKey);
            }
            case OAUTH2: {

                OAuth2Definition oauth2 = new OAuth2Definition();

                oauth2.setDescription(securityScheme.description);

                // Missing settings are replaced by default settings, so the grant, URL and scope
                // lookups below read from a non-null object.
                SecuritySchemeSettings oauth2Settings = Optional.ofNullable(securityScheme.settings).orElse(new SecuritySchemeSettings());

                //select the only oauth2 grant. If multiple grant types are supplied, only keep the first one, discard the others (with a warning).
                Pair<Optional<SecuritySchemeSettings.OAuth2Grant>, List<SecuritySchemeSettings.OAuth2Grant>> grantsHeadAndTail =
                        headAndTail(oauth2Settings.authorizationGrants);

                Optional<SecuritySchemeSettings.OAuth2Grant> head = grantsHeadAndTail.getKey();
                List<SecuritySchemeSettings.OAuth2Grant> tail = grantsHeadAndTail.getValue();

                // Only the first grant is kept; the remaining grants are named in a warning next
                // to the kept one.
                if (!tail.isEmpty()) {
                    List<String> rejectedGrants = tail.stream().map(SecuritySchemeSettings.OAuth2Grant::getValue).collect(Collectors.toList());
                    TOO_MANY_OAUTH2_GRANTS.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, head.get().getValue(), rejectedGrants);
                }

                // With no grant at all, DEFAULT_OAUTH2_GRANT is used and the handler emits
                // NO_OAUTH2_GRANT naming it.
                SecuritySchemeSettings.OAuth2Grant grant = getOrElse(head, DEFAULT_OAUTH2_GRANT, fallback ->
                        NO_OAUTH2_GRANT.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, fallback.getValue())
                );

                // The mapping goes from Swagger flows to Rwadef grants, so its inverse view turns
                // the chosen grant back into its flow.
                Swagger2Oauth2Flow flow = Swagger20Rwadef30Mappers.SWAGGER_2_FLOWS_TO_RWADEF_3_GRANTS.inverse().get(grant);

                oauth2.setFlow(flow.swaggerName);

                // The URL is set only for flows that require it. A missing URL is replaced by the
                // fallback, which within this branch is always the empty string, and the handler,
                // which reacts only to a non-null fallback, then warns about it.
                if (flow.isAuthorizationUrlRequired) {
                    oauth2.setAuthorizationUrl(getOrElse(
                            Optional.ofNullable(oauth2Settings.authorizationUri),
                            flow.isAuthorizationUrlRequired ? "" : null,
                            getMissingOauth2UrlHandler(securityDefinitionPath, "Authorization", grant)
                    ));
                }

                // Same handling for the token URL, reported under the label Access token.
                if (flow.isAccessTokenUrlRequired) {
                    oauth2.setTokenUrl(getOrElse(
                            Optional.ofNullable(oauth2Settings.accessTokenUri),
                            flow.isAccessTokenUrlRequired ? "" : null,
                            getMissingOauth2UrlHandler(securityDefinitionPath, "Access token", grant)
                    ));
                }

                // Scopes are passed through as the settings give them.
                oauth2.setScopes(oauth2Settings.scopes);
                return Optional.of(oauth2);
            }
            // These types have no Swagger 2.0 counterpart; they are reported and left out, which
            // also removes any securedBy reference to them.
            case PASS_THROUGH:
            case DIGEST:
            case OAUTH1:
                // These security definitions are not supported by Swagger2.0
                // We must ignore them.
                IGNORED_SECURITY_SCHEME.addMessage(this.translationResult, new ElementPath("security definition"), ValidationMessage.Type.warning, securityScheme.type.getValue());
                return Optional.empty();
            default:
                // Reached only for a scheme type value not handled above.
                throw new IllegalArgumentException(String.format("Unknown security scheme type %s", securityScheme.type));
        }

    }

    /**
     * Builds the consumer passed to getOrElse; it warns with the URL label and the grant value, so
     * one factory serves both the authorization URL and the token URL.
     */
    private Consumer<String> getMissingOauth2UrlHandler(ElementPath securityDefinitionPath, String urlName, SecuritySchemeSettings.OAuth2Grant grant) {
        return fallback -> {
            if (fallback != null) {
                REQUIRED_OAUTH2_URL.addMessage(this, securityDefinitionPath, ValidationMessage.Type.warning, urlName, grant.getValue());
            }
        };
    }

    //endregion

    //region Texts
    //--------------------------------------------------------------------------------
    // TEXTS
    //--------------------------------------------------------------------------------
    private void fillTexts() {
        // Texts are written only as extension data, so nothing happens without the flag or when
        // there are no texts.
        if (!talendExtensions || definition.contract.texts.isEmpty()) {
            return;
        }

        SwaggerExtension swaggerExtension = getOrCreateSwaggerExtension(this.swagger);
        // getOrderedTextsMap fixes the output order; each text keeps its title, section and
        // content.
        getOrderedTextsMap(definition).forEach((name, text) ->
                swaggerExtension.texts.put(name, new SwaggerTextExtension()
                        .title(text.title)
                        .section(text.section)
                        .content(text.content)
                )
        );
    }

    //endregion

    //region Sections
    //--------------------------------------------------------------------------------
    // SECTIONS
    //--------------------------------------------------------------------------------
    private void fillSections() {
        // Same guard as fillTexts; sections are copied in the contract map's own order, with only
        // their description.
        if (!talendExtensions || definition.contract.sections.isEmpty()) {
            return;
        }

        SwaggerExtension swaggerExtension = getOrCreateSwaggerExtension(this.swagger);
        contract.sections.forEach((name, section) ->
                swaggerExtension.sections.put(name, new SwaggerSectionExtension(section.description))
        );
    }

    //endregion

    //region Types
    //--------------------------------------------------------------------------------
    // TYPES
    //--------------------------------------------------------------------------------
    private void fillTypes() {
        // The ordered type map is collected into a LinkedHashMap first, so definitions are added
        // to swagger in that same order.
        getOrderedTypesMap(definition).entrySet()
                .stream()
                .collect(toLinkedHashMap(
                        Map.Entry::getKey,
                        entry -> convertUserType(new ElementPath("types").resolve(entry.getKey()), entry.getValue())
                ))
                .entrySet().forEach(entry -> swagger.addDefinition(entry.getKey(), entry.getValue()));
    }

    private Model convertUserType(ElementPath typePath, DataType<?> userType) {
        // The conversion strategy is chosen from both the runtime class and the declared type
        // string of the type.
        Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(userType.getClass(), userType.type);
        Model model = rwadef30Type.toSwagger20Model(this, typePath, userType, contract.types);

        // Section markers can be attached only to AbstractModel instances, so other Model kinds
        // lose the section even with the flag on.
        if (talendExtensions && userType.section != null && model instanceof AbstractModel) {
            ModelExtension modelExtension = getOrCreateModelExtension((AbstractModel) model);
            modelExtension.section = userType.section;
        }

        return model;
    }

    //endregion

    //region Resources
    //--------------------------------------------------------------------------------
    // RESOURCES
    //--------------------------------------------------------------------------------
    private void fillResources() {

        //instantiate the paths attribute
        this.swagger.paths(new LinkedHashMap<>());

        // Paths were reset to an empty LinkedHashMap just above, so the output has a paths object
        // even with no resources and keeps the order given by getOrderedResourceMap; the resource
        // key serves both as the path key and as the root of each element path.
        getOrderedResourceMap(definition).entrySet().stream()
                .map(resourceEntry -> new Pair<>(resourceEntry.getKey(),
                        convertResource(new ElementPath(resourceEntry.getKey()), resourceEntry.getValue())))
                .forEach(resourcePair -> this.swagger.path(resourcePair.getKey(), resourcePair.getValue()));

    }

    /**
     * Builds one Swagger Path per resource: path variables become parameters shared by all its
     * operations, and each operation is stored under its method enum's name.
     */
    private Path convertResource(ElementPath resourcePath, Resource resource) {
        Path path = new Path();

        //region Path variables
        resource.pathVariables.entrySet().stream()
                .map(pathVariableEntry ->
                        convertParameter(
                                resourcePath.resolve(pathVariableEntry.getKey()),
                                pathVariableEntry.getKey(),
                                pathVariableEntry.getValue(),
                                SwaggerParameterType.PathParameter)
                )
                .forEach(path::addParameter);
        //endregion

        //region Operations
        resource.operations.entrySet().forEach(operationEntry -> {
            // The element path is extended with the method name, so warnings raised inside the
            // operation identify which method they came from.
            Operation swaggerOperation = convertOperation(resourcePath.resolve(operationEntry.getKey().name()), operationEntry.getValue(), resource);
            path.set(operationEntry.getKey().name(), swaggerOperation);
        });
        //endregion

        if (talendExtensions && resource.section != null) {
            // The section is stored only with the flag on, and only when the resource declares
            // one.
            PathExtension pathExtension = getOrCreatePathExtension(path);
            pathExtension.section = resource.section;
        }

        return path;
    }

    /**
     * Fills description, id and summary, then parameters, body, responses, tags and security in
     * that order; the summary is taken from the operation's name.
     */
    private Operation convertOperation(ElementPath operationPath, com.obletix.definitions.rwadef30.model.Operation operation, Resource resource) {
        Operation swaggerOperation = new Operation();

        swaggerOperation.setDescription(operation.description);
        swaggerOperation.setOperationId(operation.operationId);
        swaggerOperation.setSummary(operation.name);

        //region Query parameters
        operation.queryParameters.entrySet().forEach(operationEntry ->
                swaggerOperation.parameter(
                        convertParameter(
                                operationPath.resolve(operationEntry.getKey()),
                                operationEntry.getKey(),
                                operationEntry.getValue(),
                                SwaggerParameterType.QueryParameter)
                )
        );
        //endregion

        //region Headers
        operation.headers.entrySet().forEach(safeEntry ->
                swaggerOperation.parameter(
                        convertParameter(
                                operationPath.resolve(safeEntry.getKey()),
                                safeEntry.getKey(),
                                safeEntry.getValue(),
                                SwaggerParameterType.HeaderParameter)
                )
        );
        //endregion

        //region Body
        ElementPath bodyPath = operationPath.resolve("body");
        // Only the first body is converted; extra bodies are counted and reported after it.
        Pair<Optional<DataType<?>>, List<DataType<?>>> bodiesHeadAndTail = headAndTail(operation.bodies);
        Optional<DataType<?>> firstBody = bodiesHeadAndTail.getKey();
        List<DataType<?>> otherBodies = bodiesHeadAndTail.getValue();

        //If there's at least one body
        firstBody.ifPresent(
                body -> {
                    // Applied media types come from the body itself or, when it declares none,
                    // from the contract.
                    List<String> appliedBodyMediaTypes = getBodyMediaTypes(body);

                    //Case 1: No declared mediatype.
                    if (appliedBodyMediaTypes.isEmpty()) {
                        // Without any media type the body is still sent as a schema parameter, but
                        // consumes is set to an empty list.
                        MISSING_BODY_MEDIATYPE.addMessage(this, bodyPath, ValidationMessage.Type.warning);
                        swaggerOperation.parameter(
                                convertRequestBody(bodyPath, body)
                        ).consumes(emptyList());

                        //Case 2: ALL declared mediatypes are web forms media types. Allowed transformations:
                        //  - add one body parameter for each rwadef property
                    } else if (appliedBodyMediaTypes.stream().allMatch(ACCEPTED_WEB_FORMS_FORMATS::contains)) {
                        // Each property of the object body, after its reference is resolved,
                        // becomes a form parameter; for example, a body with name and file
                        // properties gives two form parameters.
                        convertWebForm(bodyPath, body).forEach(swaggerOperation::parameter);
                        swaggerOperation.consumes(body.mediaTypes);

                        //Case 3: At least one media type is not a web form media type.
                    } else {
                        // Mixed lists are split into web-form and other types; the warning is
                        // raised only when at least one web-form type is present, since a list
                        // with no form types is the ordinary case.
                        Pair<List<String>, List<String>> validAndInvalidWebFormMediaTypes =
                                validAndInvalid(appliedBodyMediaTypes, ACCEPTED_WEB_FORMS_FORMATS::contains);

                        List<String> validWebFormMediaTypes = validAndInvalidWebFormMediaTypes.getKey();
                        if (!validWebFormMediaTypes.isEmpty()) {
                            VALID_AND_INVALID_WEB_FORM_MEDIA_TYPES.addMessage(this, bodyPath, ValidationMessage.Type.warning,
                                    validWebFormMediaTypes, validAndInvalidWebFormMediaTypes.getValue());
                        }

                        BodyParameter requestBody = convertRequestBody(bodyPath, body);
                        // The example is keyed by the first applied media type; for example,
                        // [application/json, application/xml] places it under application/json
                        // only.
                        convertRequestBodyExamples(body, appliedBodyMediaTypes.get(0), requestBody, bodyPath);
                        swaggerOperation.parameter(requestBody)
                                .consumes(body.mediaTypes);
                    }

                }
        );

        if (!otherBodies.isEmpty()) {
            // Extra bodies are dropped; the warning carries how many there were.
            MULTIPLE_BODIES.addMessage(this, bodyPath, ValidationMessage.Type.warning, otherBodies.size());
        }
        //endregion

        //region Responses
        if (operation.responses.isEmpty()) {
            // Swagger 2.0 needs at least one response, so an operation without any gets a
            // placeholder 200.
            swaggerOperation.response(200, new Response()
                    .description("Status 200"));

        } else {

            //Add mediatypes to header if defined globally and not (fully) defined locally:
            if (!contract.mediaTypes.isEmpty()) {

                // One flag per response that has bodies: true when its first body declares no
                // media types.
                List<Boolean> bodiesMediaTypesEmptyStatus = operation.responses.values().stream()
                        //keep only ones that have at least one body
                        .map(response -> response.bodies)
                        .filter(bodies -> !isNullOrEmpty(bodies))
                        //consider the first one for the status calculation (can't do anything)
                        .map(bodies -> bodies.get(0))
                        //True if the body didn't defined its media type
                        .map(body -> body.mediaTypes.isEmpty())
                        .collect(Collectors.toList());

                // Example: a 200 body with application/json and a 404 body with none give [false,
                // true], so produces becomes a copy of the global list, while all-true or
                // all-false leaves produces unset here. A copy is needed because convertResponse
                // later appends to this list in place.
                if (bodiesMediaTypesEmptyStatus.contains(true) && bodiesMediaTypesEmptyStatus.contains(false)) {
                    //Mixed  empty/not empty mediatypes in response bodies => we will use the global media types
                    swaggerOperation.produces(new ArrayList<>(contract.mediaTypes));
                }
            }

            // Each response is converted under responses and its status code, and convertResponse
            // may extend the operation's produces as a side effect.
            operation.responses.entrySet().forEach(safeEntry ->

                    swaggerOperation.response(
                            safeEntry.getKey(),
                            convertResponse(operationPath.resolve("responses").resolve(safeEntry.getKey().toString()), swaggerOperation, safeEntry.getKey(), safeEntry.getValue())
                    )
            );
        }
        //endregion

        //region Tags
        operation.tags.forEach(swaggerOperation::tag);
        //endregion

        //region Security parameters
        // Operation securedBy definitions override Resource securedBy definitions
        if (!operation.securedBy.isEmpty()) {
            // Operation-level securedBy wins over the resource's; when both are empty no operation
            // security is set, so only the top-level requirements remain.
            fillSecurityOperationRequirements(operation.securedBy, swaggerOperation);
        } else if (!resource.securedBy.isEmpty()) {
            fillSecurityOperationRequirements(resource.securedBy, swaggerOperation);
        }

        //endregion
        return swaggerOperation;
    }

    /**
     * Returns the body's own media types if non-empty, otherwise the contract's, otherwise an
     * empty list.
     */
    private List<String> getBodyMediaTypes(DataType<?> body) {
        return firstNonEmpty(body.mediaTypes, contract.mediaTypes)
                .orElse(Collections.emptyList());
    }

    /**
     * Add examples for the specified properties for 1st media type applied to the body.
     * Should be called for the 1st media type only! For additional media types we cannot provide any.
     */
    private void convertRequestBodyExamples(DataType<?> body, String firstAppliedBodyMediaType, BodyParameter requestBody, ElementPath bodyPath) {
        // Only the first example is used; any others are ignored.
        Optional<Object> firstExampleValueOptional =
                body.examples.stream().findFirst().map(example -> example.value());

        if (firstExampleValueOptional.isPresent()) {
            Object firstExampleValue = firstExampleValueOptional.get();
            String firstExampleValueAsString;
            if (firstExampleValue instanceof String) {
                firstExampleValueAsString = (String) firstExampleValue;
            } else {
                try {
                    // Values that are not strings, such as maps, are serialized to JSON text; a
                    // serialization failure aborts the whole conversion, with the body's element
                    // path in the message.
                    firstExampleValueAsString = MAPPER.writeValueAsString(firstExampleValue);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException("Error while writing example of request body " + bodyPath.toString(), e);
                }
            }
            // The example is moved onto the parameter, so the schema's copy is cleared to avoid
            // showing it twice.
            requestBody.example(firstAppliedBodyMediaType, firstExampleValueAsString);
            //if we just set the example, we must remove it from the schema
            requestBody.getSchema().setExample(null);
        }
    }

    private List<Parameter> convertWebForm(ElementPath bodyPath, DataType<?> body) {
        // Only object bodies can become form parameters; any other type gets
        // INVALID_WEB_FORM_PAYLOAD and no parameters.
        if (body instanceof ObjectDataType) {
            // References are followed so the properties come from the referenced type.
            DataType<?> safeBody = resolveReferences(body);

            // A null properties map gives an empty parameter list without a warning.
            return Optional.ofNullable(((ObjectDataType) safeBody).properties)
                    .map(properties ->
                            properties.entrySet().stream()
                                    .map(entry ->
                                            convertParameter(bodyPath.resolve(entry.getKey()), entry.getKey(), entry.getValue(), FormParameter)
                                    ).collect(Collectors.toList())
                    ).orElse(Collections.emptyList());

        }

        INVALID_WEB_FORM_PAYLOAD.addMessage(this, bodyPath, ValidationMessage.Type.warning, body.type);
        return Collections.emptyList();
    }

    /**
     * Follows reference chains through contract.types until a type that is not a reference is
     * reached; for example, A referring to B, where B is an object, returns B's object type. A
     * null input, or a name missing from contract.types, resolves to a new empty ObjectDataType.
     */
    private DataType<?> resolveReferences(DataType<?> input) {
        return (DataType<?>) Optional.ofNullable(input).map(safeInput -> {
            if (Rwadef3ReferenceHelper.isReferenceType(safeInput.type)) {
                return resolveReferences(contract.types.get(Rwadef3ReferenceHelper.getTypeNameFromJsonReference(safeInput.type)));
            } else {
                return safeInput;
            }
        }).orElse(new ObjectDataType());
    }

    /**
     * Builds one Swagger response: headers, the first body as the schema together with its
     * example, and a description that falls back to generateResponseName for the status code.
     */
    private Response convertResponse(ElementPath responsePath, Operation swaggerOperation, Integer statusCode, com.obletix.definitions.rwadef30.model.Response response) {
        Response swaggerResponse = new Response();

        // Headers are converted with references inlined and with types limited to
        // ALLOWED_HEADER_TYPES.
        response.headers.entrySet().forEach(entry ->
                swaggerResponse.header(entry.getKey(), convertResponseHeader(responsePath.resolve("headers").resolve(entry.getKey()), entry.getValue()))
        );

        ElementPath bodyPath = responsePath.resolve("body");
        Pair<Optional<DataType<?>>, List<DataType<?>>> bodiesHeadAndTail = headAndTail(response.bodies);
        Optional<DataType<?>> firstBody = bodiesHeadAndTail.getKey();
        List<DataType<?>> otherBodies = bodiesHeadAndTail.getValue();

        Property responseSchema = null;
        if (firstBody.isPresent()) {
            DataType<?> body = firstBody.get();

            // Update operation produced mediaTypes
            addMediaTypesToOperationProduces(swaggerOperation, body.mediaTypes);

            // The body's own media types have just been appended to produces; the schema is then
            // built from the body through SwaggerPropertyType.
            responseSchema = SwaggerPropertyType.toSwagger20Property(this, bodyPath, body, contract.types);

            // The example's media type uses the same body-or-contract fallback as request bodies.
            Optional<String> responseFirstAppliedMediaType = getBodyMediaTypes(body).stream().findFirst();
            convertResponseExample(swaggerResponse, body, responseSchema, responseFirstAppliedMediaType);
        }

        if (!otherBodies.isEmpty()) {
            MULTIPLE_BODIES.addMessage(this, bodyPath, ValidationMessage.Type.warning, otherBodies.size());
        }

        // With no body, the schema stays null.
        return swaggerResponse
                .description(response.description == null ? generateResponseName(statusCode) : response.description)
                .schema(responseSchema);
    }

    /**
     * Unlike request bodies, the example value is stored unserialized, and only when some media
     * type applies; without one, the schema keeps its own example.
     */
    private void convertResponseExample(Response swaggerResponse, DataType<?> body, Property responseSchema, Optional<String> responseFirstAppliedMediaType) {

        if (responseFirstAppliedMediaType.isPresent()) {

            Optional<Object> firstExampleValue = body.examples.stream().findFirst().map(example -> example.value());
            if (firstExampleValue.isPresent()) {
                swaggerResponse.example(responseFirstAppliedMediaType.get(), firstExampleValue.get());
                //if we just set the example, we must remove it from the schema
                responseSchema.setExample((Object) null);
            }
        }
    }

    private void addMediaTypesToOperationProduces(Operation swaggerOperation, List<String> mediaTypes) {
        // Null or empty media types leave produces as it is, including unset.
        if (isNullOrEmpty(mediaTypes)) {
            return;
        }

        // Appends in place to the existing produces list when there is one, so earlier types keep
        // their position.
        List<String> operationProduces = swaggerOperation.getProduces() != null ? swaggerOperation.getProduces() : new ArrayList<>();
        // Example: produces [a] and incoming [a, b, b] give [a, b]; the filter removes types
        // already present, and distinct removes repeats within the input.
        operationProduces.addAll(
                mediaTypes.stream()
                        .filter(mediaType -> !operationProduces.contains(mediaType))
                        .distinct()
                        .collect(Collectors.toList())
        );

        swaggerOperation.produces(operationProduces);
    }

    private BodyParameter convertRequestBody(ElementPath bodyPath, DataType<?> body) {
        // The schema is built the same way as a top-level type, so a section marker may also be
        // attached when the flag is on.
        BodyParameter bodyParameter = new BodyParameter().schema(convertUserType(bodyPath, body));
        // Every body parameter gets the same fixed name and is marked required.
        bodyParameter.setName("body");
        bodyParameter.setRequired(true);

        return bodyParameter;
    }

    private Parameter convertParameter(ElementPath parameterPath, String parameterName, DataType<?> parameter, SwaggerParameterType swaggerParameterType) {

        // The parameter kind decides which Swagger class is instantiated; each one is handled as a
        // serializable parameter.
        AbstractSerializableParameter<?> swaggerParameter = (AbstractSerializableParameter<?>) swaggerParameterType.instanceSupplier.get();
        swaggerParameter.setName(parameterName);

        Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(parameter.getClass(), parameter.type);

        // For references, the resolved type's strategy completes the parameter and receives both
        // the original declaration and the resolved one; otherwise the parameter's own strategy
        // runs with no referenced type.
        if (rwadef30Type == Rwadef30Type.ReferenceDataType) {
            DataType<?> referencedParameter = resolveReferences(parameter);
            Rwadef30Type referencedRwadef30Type = Rwadef30Type.dataTypeForClass(referencedParameter.getClass(), referencedParameter.type);

            AbstractSerializableParameter<?> referencedSwaggerParameter = referencedRwadef30Type.completeSwagger20Parameter(this, parameterPath, swaggerParameter, parameter, Optional.of(referencedParameter), contract.types);

            return referencedSwaggerParameter;
        } else {
            return rwadef30Type.completeSwagger20Parameter(this, parameterPath, swaggerParameter, parameter, Optional.empty(), contract.types);
        }

    }

    private Property convertResponseHeader(ElementPath headerPath, DataType<?> header) {
        Property propertyWithInlinedReference = getPropertyWithInlinedReference(headerPath, header);
        Object example = propertyWithInlinedReference.getExample();

        // Example: an integer header with example 5 keeps its type and moves 5 into the x-example
        // vendor extension, while an object header becomes a string property that keeps only the
        // description.
        if (ALLOWED_HEADER_TYPES.contains(propertyWithInlinedReference.getType())) {
            if (example != null) {
                propertyWithInlinedReference.getVendorExtensions().put("x-example", example);
                propertyWithInlinedReference.setExample(null);
            }

            return propertyWithInlinedReference;
        } else {
            UNAUTHORIZED_TYPE.addMessage(this, headerPath, ValidationMessage.Type.warning, propertyWithInlinedReference.getType(), "string");
            return new StringProperty().description(propertyWithInlinedReference.getDescription());
        }
    }

    /**
     * References are resolved first, so the header property is built from the referenced type
     * itself.
     */
    private Property getPropertyWithInlinedReference(ElementPath headerPath, DataType<?> header) {
        Rwadef30Type rwadef30Type = Rwadef30Type.dataTypeForClass(header.getClass(), header.type);

        if (rwadef30Type == Rwadef30Type.ReferenceDataType) {
            DataType<?> referencedType = resolveReferences(header);
            return SwaggerPropertyType.toSwagger20Property(this, headerPath, referencedType, contract.types);
        } else {
            return SwaggerPropertyType.toSwagger20Property(this, headerPath, header, contract.types);
        }
    }
    //endregion

    //region Inner-classes
    //--------------------------------------------------------------------------------
    // INNER-CLASSES
    //--------------------------------------------------------------------------------

    private static class NoAuthenticationSecuredBy implements SecuredBy {
    }

    //endregion
}
