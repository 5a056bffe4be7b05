/*
 * Converts an Rwadef 3.0 Definition into a RAML 1.0 RamlDefinition and returns it inside a
 * TranslationResult. Each static entry point builds a private single-use instance that holds the
 * source definition, the RamlDefinition being filled and an annotation flag, then runs
 * convertRwadef30IntoRaml10 once. That method copies info and contract fields, then walks the
 * security schemes, secured-by entries, ordered types and ordered resources. Resources descend
 * into operations, bodies and responses, and data types recurse through array items and object
 * properties. Enum values are mapped by switches that throw RuntimeException on an unmatched
 * constant, and the finished result goes through cleanAndValidate before it is returned.
 */
package com.obletix.definitions.raml10.writer;

import com.google.common.base.MoreObjects;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.raml10.writer.model.RamlMethod;
import com.obletix.definitions.raml10.writer.model.RamlOperation;
import com.obletix.definitions.raml10.writer.model.RamlResource;
import com.obletix.definitions.raml10.writer.model.RamlResponse;
import com.obletix.definitions.raml10.writer.model.body.RamlBody;
import com.obletix.definitions.raml10.writer.model.body.RamlBodyMap;
import com.obletix.definitions.raml10.writer.model.body.RamlBodyValue;
import com.obletix.definitions.raml10.writer.model.example.RamlExample;
import com.obletix.definitions.raml10.writer.model.example.RamlFullExample;
import com.obletix.definitions.raml10.writer.model.example.RamlStrictValueExample;
import com.obletix.definitions.raml10.writer.model.extensions.RamlDataTypeAnnotation;
import com.obletix.definitions.raml10.writer.model.extensions.RamlDefinitionAnnotation;
import com.obletix.definitions.raml10.writer.model.extensions.RamlDefinitionAnnotationSection;
import com.obletix.definitions.raml10.writer.model.extensions.RamlDefinitionAnnotationText;
import com.obletix.definitions.raml10.writer.model.extensions.RamlResourceAnnotation;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredBy;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredByObjectContent;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredByObjectWrapper;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuredByStringWrapper;
import com.obletix.definitions.raml10.writer.model.security.RamlSecurityScheme;
import com.obletix.definitions.raml10.writer.model.security.RamlSecurityScheme.RamlSchemeType;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuritySchemeDescribedBy;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuritySchemeSettings;
import com.obletix.definitions.raml10.writer.model.security.RamlSecuritySchemeSettings.RamlOAuth2Grant;
import com.obletix.definitions.raml10.writer.model.types.RamlArrayDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlBooleanDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDateDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDatetimeDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlFileDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlIntegerDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlNumberDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlObjectDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlStringDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlTimeDataType;
import com.obletix.definitions.raml10.writer.model.utils.RamlDatetimeFormat;
import com.obletix.definitions.raml10.writer.model.utils.RamlNumberFormat;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.Response;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.Text;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DateDataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;
import com.obletix.definitions.rwadef30.model.utils.DatetimeFormat;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.google.common.base.Strings.nullToEmpty;
import static com.obletix.definitions.raml10.writer.model.utils.ExampleNamingConvertorStrategy.toUniqueName;
import static com.obletix.definitions.raml10.writer.model.utils.ExampleValidator.isRamlExampleStrict;
import static com.obletix.definitions.raml10.writer.model.utils.Raml10Cleaner.cleanAndValidate;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.getTypeNameFromJsonReference;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isReferenceType;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedResourceMap;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedTypesMap;
import static com.obletix.definitions.utils.utilitary.EvalUtils.ifNotNull;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeEval;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeNullList;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeNullMap;
import static com.obletix.definitions.utils.utilitary.StreamUtils.safeMapList;
import static com.obletix.definitions.utils.utilitary.StreamUtils.safeMapMap;
import static com.obletix.definitions.utils.utilitary.StreamUtils.safeMapMapValue;
import static com.obletix.definitions.utils.utilitary.StreamUtils.safeNewList;
import static java.lang.Boolean.FALSE;

/**
 * Holds per-conversion state, so an instance is meant to convert one definition once; the private
 * constructor leaves the static methods as the only way to get one.
 */
public class Rwadef30ToRaml10Converter extends DefinitionConverter<Definition, RamlDefinition> {

    /**
     * Source model read by nearly every conversion method, including toRamlBody for the
     * contract-level media type fallback and toRamlDefinitionAnnotation for sections and texts.
     */
    private final Definition definition;

    /**
     * Target model that convertRwadef30IntoRaml10 fills in place and then hands to the translation
     * result.
     */
    private final RamlDefinition ramlDefinition = new RamlDefinition();

    /**
     * Read by the top-level, resource and data type conversions, so it must be set before
     * convertRwadef30IntoRaml10 runs; with false no annotation or annotation type is written
     * anywhere.
     */
    private boolean talendAnnotations = false;

    private Rwadef30ToRaml10Converter(final Definition definition) {
        // Each conversion starts from a fresh TranslationResult, so results from separate calls
        // never mix.
        super(new TranslationResult());
        this.definition = definition;
    }

    /**
     * Converts a Rwadef 3.0 definition into RAML 1.0.
     *
     * @param definition Rwadef 3.0 to convert (must not be null).
     *
     * @return The RAML 1.0 definition containing the converted definition.
     */
    public static TranslationResult<RamlDefinition> convertRwadef30IntoRaml10(final Definition definition) {
        // A new instance per call keeps ramlDefinition and the annotation flag from carrying over
        // between conversions.
        return new Rwadef30ToRaml10Converter(definition).convertRwadef30IntoRaml10();
    }

    /**
     * Same conversion with the annotation flag turned on before the run, so resources, data types
     * and the top level may carry the extra annotation.
     */
    public static TranslationResult<RamlDefinition> convertRwadef30IntoRaml10WithTalendAnnotations(final Definition definition) {
        return new Rwadef30ToRaml10Converter(definition).talendAnnotations(true).convertRwadef30IntoRaml10();
    }

    /**
     * Fluent setter that returns this so it can be chained ahead of the conversion call.
     */
    public Rwadef30ToRaml10Converter talendAnnotations(final boolean talendAnnotations) {
        this.talendAnnotations = talendAnnotations;
        return this;
    }

    private TranslationResult<RamlDefinition> convertRwadef30IntoRaml10() {

        // Precondition: definition.info and definition.contract are dereferenced directly, so both
        // must be non-null.
        final Info info = definition.info;
        final Contract contract = definition.contract;
        // Fills the target in one builder chain: the base URI and protocols both come from the
        // endpoint keys, and types and resources are taken from the ordered-map helpers rather
        // than straight from the model maps.
        ramlDefinition
                .title(info.name).description(info.description).version(info.version)
                .mediaTypes(safeNewList(contract.mediaTypes))
                .baseUri(toRamlBaseUri(contract.endpoints)).protocols(toRamlProtocols(contract.endpoints))

                .securitySchemes(safeMapMapValue(contract.securitySchemes, this::toRamlSecurityScheme))
                .securedBy(safeMapList(contract.securedBy, this::toRamlSecuredBy))
                .types(toRamlDataTypes(getOrderedTypesMap(definition)))
                .resources(safeMapMapValue(getOrderedResourceMap(definition), this::toRamlResource));

        // Writes the top-level annotation only when it has at least one section or text, so an
        // empty annotation is never emitted.
        if (talendAnnotations) {
            final RamlDefinitionAnnotation ramlDefinitionAnnotation = toRamlDefinitionAnnotation();
            if (!ramlDefinitionAnnotation.sections.isEmpty() || !ramlDefinitionAnnotation.texts.isEmpty()) {
                // RAML 1.0 requires every annotation used to be declared under annotationTypes;
                // the type is declared as "any" because the annotation content has no declared
                // schema.
                ramlDefinition.annotationTypes.put("x-talend", "any");
                ramlDefinition.annotations.put("(x-talend)", ramlDefinitionAnnotation); // Annotation names are written in parentheses
            }
        }

        // The result is set before cleanAndValidate so the cleaner works on the filled definition.
        translationResult.setResult(ramlDefinition);
        cleanAndValidate(translationResult);
        return translationResult;
    }

    private String toRamlBaseUri(final Map<String, Endpoint> endpoints) {
        // Uses the first key in the endpoint map's iteration order as the base URI; an empty map
        // yields null. The map itself must not be null.
        return endpoints.isEmpty() ? null : endpoints.keySet().iterator().next();
    }

    private List<String> toRamlProtocols(final Map<String, Endpoint> endpoints) {

        // The protocols are derived from the same first endpoint key, so this method agrees with
        // toRamlBaseUri.
        final String ramlBaseUri = toRamlBaseUri(endpoints);
        if (ramlBaseUri == null) return null;

        List<String> ramlProtocols = new ArrayList<>();

        // Group 2 captures everything after the scheme separator. Because the base URI is
        // lowercased first, an uppercase scheme still matches.
        Pattern p = Pattern.compile("(http|https)://(.*)");
        Matcher m = p.matcher(ramlBaseUri.toLowerCase());
        // A base URI whose scheme is neither http nor https gives no protocols at all (null), not
        // an empty list.
        if(!m.matches()) return null;
        String basePath = m.group(2);

        for (String uri : endpoints.keySet()) {
            if (uri.equalsIgnoreCase("http://" + basePath)) ramlProtocols.add("HTTP");
            if (uri.equalsIgnoreCase("https://" + basePath)) ramlProtocols.add("HTTPS");
        }

        return ramlProtocols;
    }

    /**
     * OAuth 1.0 schemes always get settings, even when the source has none, through
     * toRamlOAuth1Settings. Every other scheme type copies settings only when present and
     * otherwise leaves them null.
     */
    private RamlSecurityScheme toRamlSecurityScheme(final SecurityScheme securityScheme) {
        return new RamlSecurityScheme()
                /*type*/.type(toRamlSecuritySchemeType(securityScheme.type))
                /*description*/.description(securityScheme.description)
                /*describedBy*/.describedBy(ifNotNull(securityScheme.describedBy, this::toRamlSecuritySchemeDescribedBy))
                /*settings*/.settings(securityScheme.type == SchemeType.OAUTH1
                        ? toRamlOAuth1Settings(securityScheme.settings)
                        : ifNotNull(securityScheme.settings, this::toRamlSecuritySchemeSettings));
    }

    /**
     * RAML 1.0 requires the three OAuth 1.0 URIs, which RWADEF 3 holds only as the authorization
     * and access token URIs: like the OAuth 2.0 URIs below, a missing one is written empty.
     */
    private RamlSecuritySchemeSettings toRamlOAuth1Settings(final SecuritySchemeSettings settings) {
        // requestTokenUri is always written as an empty string, while the other two URIs fall back
        // to empty when the settings object or the field is null.
        return new RamlSecuritySchemeSettings()
                .requestTokenUri("")
                .authorizationUri(nullToEmpty(ifNotNull(settings, s -> s.authorizationUri)))
                .tokenCredentialsUri(nullToEmpty(ifNotNull(settings, s -> s.accessTokenUri)));
    }

    /**
     * Maps scheme types one to one. CUSTOM becomes the literal "x-custom" instead of a
     * RamlSchemeType value, and any other constant throws.
     */
    private String toRamlSecuritySchemeType(final SchemeType type) {
        switch (type) {
            case BASIC: return RamlSchemeType.BASIC.value;
            case DIGEST: return RamlSchemeType.DIGEST.value;
            case OAUTH1: return RamlSchemeType.OAUTH1.value;
            case OAUTH2: return RamlSchemeType.OAUTH2.value;
            case PASS_THROUGH: return RamlSchemeType.PASS_THROUGH.value;
            case CUSTOM: return "x-custom";
            default: throw new RuntimeException("Unknown type " + type);
        }
    }

    /**
     * Headers and query parameters are converted only when present and are otherwise left null on
     * the RAML side.
     */
    private RamlSecuritySchemeDescribedBy toRamlSecuritySchemeDescribedBy(final SecuritySchemeDescribedBy describedBy) {
        return new RamlSecuritySchemeDescribedBy()
                /*headers*/.headers(ifNotNull(describedBy.headers, this::toRamlDataTypes))
                /*queryParameters*/.queryParameters(ifNotNull(describedBy.queryParameters, this::toRamlDataTypes));
    }

    /**
     * Handles settings for every non-OAuth-1.0 scheme. settings must be non-null here because the
     * caller wraps this in ifNotNull.
     */
    private RamlSecuritySchemeSettings toRamlSecuritySchemeSettings(SecuritySchemeSettings settings) {
        List<RamlOAuth2Grant> ramlOAuth2Grants = safeMapList(settings.authorizationGrants, this::toRamlOAuth2Grant);

        // safeNullList guards the stream when the grant list is absent, so no grants means neither
        // URI is required.
        boolean requiresAuthorizationUrl = safeNullList(ramlOAuth2Grants).stream().map(RamlOAuth2Grant::requiresAuthorizationUrl).anyMatch(b -> b);
        boolean requiresTokenUrl = safeNullList(ramlOAuth2Grants).stream().map(RamlOAuth2Grant::requiresTokenUrl).anyMatch(b -> b);
        // A required URI that is missing becomes an empty string, while a URI no grant requires
        // keeps its null. Example: if a grant needs a token URL and accessTokenUri is null, "" is
        // written; with no such grant, null stays null.
        return new RamlSecuritySchemeSettings()
                .authorizationUri(requiresAuthorizationUrl ? nullToEmpty(settings.authorizationUri) : settings.authorizationUri)
                .accessTokenUri(requiresTokenUrl ? nullToEmpty(settings.accessTokenUri) : settings.accessTokenUri)
                .authorizationGrants(ramlOAuth2Grants)
                .scopes(safeNewList(safeNullMap(settings.scopes).keySet()));
    }

    /**
     * One-to-one grant mapping that throws on any constant not listed.
     */
    private RamlOAuth2Grant toRamlOAuth2Grant(OAuth2Grant grant) {
        switch (grant) {
            case AUTHORIZATION_CODE: return RamlOAuth2Grant.AUTHORIZATION_CODE;
            case CLIENT_CREDENTIALS: return RamlOAuth2Grant.CLIENT_CREDENTIALS;
            case IMPLICIT: return RamlOAuth2Grant.IMPLICIT;
            case PASSWORD: return RamlOAuth2Grant.PASSWORD;
            default: throw new RuntimeException("Unknown grant " + grant);
        }
    }

    /**
     * Null input returns null. Only the string and object wrapper forms are supported, and any
     * other SecuredBy subtype throws.
     */
    private RamlSecuredBy toRamlSecuredBy(final SecuredBy securedBy) {
        if (securedBy == null) return null;
        if (securedBy instanceof SecuredByStringWrapper) return new RamlSecuredByStringWrapper(((SecuredByStringWrapper)securedBy).value);
        if (securedBy instanceof SecuredByObjectWrapper) {
            SecuredByObjectWrapper securedByObjectWrapper = (SecuredByObjectWrapper) securedBy;
            // The object form keeps its single key and copies only the scopes list from the
            // wrapped content.
            return new RamlSecuredByObjectWrapper().set(
                    securedByObjectWrapper.getKey(),
                    new RamlSecuredByObjectContent().scopes(safeNewList(securedByObjectWrapper.getValue().scopes))
            );
        }
        throw new RuntimeException("Unknown securedBy " + securedBy);
    }

    private RamlResource toRamlResource(final Resource resource) {
        // Operations are converted on both key (HTTP method) and value, and path variables become
        // RAML uriParameters.
        final RamlResource ramlResource = new RamlResource()
                .description(resource.description).displayName(resource.name)
                .operations(safeMapMap(resource.operations, this::toRamlMethod, this::toRamlOperation))
                .uriParameters(toRamlDataTypes(resource.pathVariables))
                .securedBy(safeMapList(resource.securedBy, this::toRamlSecuredBy));
        // The resource annotation is added only when the flag is on and the resource has a
        // section, so resources without one carry no annotation.
        if (talendAnnotations && resource.section != null) {
            ramlResource.annotations.put("(x-talend)", toRamlResourceAnnotation(resource));
        }
        return ramlResource;
    }

    private RamlResourceAnnotation toRamlResourceAnnotation(final Resource resource) {
        return new RamlResourceAnnotation()
                .section(resource.section);
    }

    /**
     * One-to-one mapping of the seven HTTP methods, throwing on any other constant.
     */
    private RamlMethod toRamlMethod(final Method method) {
        switch (method) {
            case get: return RamlMethod.get;
            case post: return RamlMethod.post;
            case put: return RamlMethod.put;
            case delete: return RamlMethod.delete;
            case patch: return RamlMethod.patch;
            case options: return RamlMethod.options;
            case head: return RamlMethod.head;
            default: throw new RuntimeException("Unknown method " + method);
        }
    }

    private RamlOperation toRamlOperation(final Operation operation) {
        // Query parameters, headers, body and responses reuse the same data type and body
        // conversions used for resources and responses.
        return new RamlOperation()
                .displayName(operation.name).description(operation.description)
                .queryParameters(toRamlDataTypes(operation.queryParameters))
                .headers(toRamlDataTypes(operation.headers))
                .body(toRamlBody(operation.bodies))
                .responses(safeMapMapValue(operation.responses, this::toRamlResponse))
                .securedBy(safeMapList(operation.securedBy, this::toRamlSecuredBy));
    }

    /**
     * Chooses between a bare body and a media-type map. A single body without media types becomes
     * a RamlBodyValue, and a single body with media types is registered once per media type. The
     * single-body branch does not fall back to the contract media types.
     */
    private RamlBody toRamlBody(final List<DataType<?>> bodies) {
        if (bodies.size() == 1) {
            final DataType<?> body = bodies.get(0);
            final RamlDataType<?> ramlBody = toRamlDataType(body);
            if (body.mediaTypes.isEmpty()) {
                return new RamlBodyValue(ramlBody);
            } else {
                final Map<String, RamlDataType<?>> ramlBodies = new LinkedHashMap<>();
                // The same converted RamlDataType instance is shared by every media type key, not
                // copied.
                body.mediaTypes.forEach(mediaType -> ramlBodies.put(mediaType, ramlBody));
                return new RamlBodyMap(ramlBodies);
            }
        } else {
            // Zero or several bodies always produce a map keyed by media type. An empty body list
            // leaves the map empty and returns null.
            Map<String, RamlDataType<?>> ramlBodies = new LinkedHashMap<>();
            bodies.forEach(body -> {
                final RamlDataType<?> ramlBody = toRamlDataType(body);
                // A body without its own media types falls back to the contract-level list.
                // Example: body A with none and body B with application/xml, under a contract
                // listing application/json, gives {application/json: A, application/xml: B}.
                final List<String> mediaTypes = !isNullOrEmpty(body.mediaTypes) ? body.mediaTypes : definition.contract.mediaTypes;
                if (!mediaTypes.isEmpty()) {
                    // A later body with the same media type replaces an earlier one, and a body
                    // with no media types of its own and none at contract level is dropped.
                    mediaTypes.forEach(mediaType -> ramlBodies.put(mediaType, ramlBody));
                }
            });
            return ramlBodies.isEmpty() ? null : new RamlBodyMap(ramlBodies);
        }
    }

    /**
     * Responses reuse toRamlBody, so the single-body and media-type fallback rules apply to
     * response bodies too.
     */
    private RamlResponse toRamlResponse(final Response response) {
        return new RamlResponse()
                .description(response.description)
                .headers(toRamlDataTypes(response.headers))
                .body(toRamlBody(response.bodies));
    }

    /**
     * Value-only mapping: keys are kept as-is and each value goes through toRamlDataType.
     */
    private Map<String, RamlDataType<?>> toRamlDataTypes(Map<String, DataType<?>> dataTypes) {
        return safeMapMapValue(dataTypes, this::toRamlDataType);
    }

    /**
     * Builds the kind-specific part first through an instanceof chain where the first matching
     * branch wins, then applies the fields shared by all kinds. An unrecognised subtype throws.
     */
    private RamlDataType<?> toRamlDataType(final DataType<?> dataType) {
        final RamlDataType<?> ramlDataType;
        if (dataType instanceof IntegerDataType) {
            final IntegerDataType dt = (IntegerDataType) dataType;
            ramlDataType = new RamlIntegerDataType()
                    .minimum(dt.minimum).maximum(dt.maximum).format(safeEval(dt.format, this::toRamlNumberFormat))
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof NumberDataType) {
            final NumberDataType dt = (NumberDataType) dataType;
            ramlDataType = new RamlNumberDataType()
                    .minimum(dt.minimum).maximum(dt.maximum).format(safeEval(dt.format, this::toRamlNumberFormat))
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof BooleanDataType) {
            final BooleanDataType dt = (BooleanDataType) dataType;
            ramlDataType = new RamlBooleanDataType()
                    .defaultValue(dt.defaultValue);
        } else if (dataType instanceof DateDataType) {
            final DateDataType dt = (DateDataType) dataType;
            ramlDataType = new RamlDateDataType()
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof TimeDataType) {
            final TimeDataType dt = (TimeDataType) dataType;
            ramlDataType = new RamlTimeDataType()
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof DatetimeDataType) {
            final DatetimeDataType dt = (DatetimeDataType) dataType;
            ramlDataType = new RamlDatetimeDataType()
                    .format(safeEval(dt.format, this::toRamlDatetimeFormat))
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof FileDataType) {
            final FileDataType dt = (FileDataType) dataType;
            ramlDataType = new RamlFileDataType()
                    .fileTypes(dt.fileTypes).minLength(dt.minLength).maxLength(dt.maxLength);
        } else if (dataType instanceof StringDataType) {
            final StringDataType dt = (StringDataType) dataType;
            ramlDataType = new RamlStringDataType()
                    .pattern(dt.pattern).minLength(dt.minLength).maxLength(dt.maxLength)
                    .defaultValue(dt.defaultValue)
                    .enumeration(safeNewList(dt.enumeration));
        } else if (dataType instanceof ArrayDataType) {
            final ArrayDataType dt = (ArrayDataType) dataType;
            ramlDataType = new RamlArrayDataType()
                    .uniqueItems(dt.uniqueItems).minItems(dt.minItems).maxItems(dt.maxItems)
                    .items(safeEval(dt.items, this::toRamlDataType));
        } else if (dataType instanceof ObjectDataType) {
            final ObjectDataType dt = (ObjectDataType) dataType;

            ramlDataType = new RamlObjectDataType()
                    .additionalProperties(dt.additionalProperties).properties(safeMapMapValue(dt.properties, this::toRamlDataType));

        } else {
            throw new RuntimeException("Unknown dataType " + dataType);
        }

        // A reference type is written as the type name taken from the JSON reference, so the
        // output points to a named type.
        if (isReferenceType(dataType.type)) {
            ramlDataType.type(getTypeNameFromJsonReference(dataType.type));
        }

        // A missing required flag is written as false rather than left unset.
        ramlDataType.description(dataType.description).required(MoreObjects.firstNonNull(dataType.required, FALSE));

        if (!dataType.examples.isEmpty()) {
            // One example is written under "example" with its name kept. Several go under
            // "examples" as a named map, where each name becomes a map key instead of a
            // displayName.
            if (dataType.examples.size() == 1) {
                ramlDataType.example(toRamlExample(dataType.examples.get(0), ramlDataType, true));
            } else {
                ramlDataType.examples(toRamlExamples(dataType.examples, ramlDataType));
            }
        }
        // As with resources, the annotation is written only when the flag is on and the data type
        // has a section.
        if (talendAnnotations && dataType.section != null) {
            ramlDataType.annotations.put("(x-talend)", toRamlDataTypeAnnotation(dataType));
        }
        return ramlDataType;
    }

    private RamlDataTypeAnnotation toRamlDataTypeAnnotation(final DataType<?> dataType) {
        return new RamlDataTypeAnnotation()
                .section(dataType.section);
    }

    /**
     * isRamlExampleStrict checks the value against the converted type. Only a strict example with
     * no name to show and no description is written in the short bare-value form. Anything else
     * uses the full form and carries the strict flag, so a value that fails the check is still
     * written but marked non-strict.
     */
    private RamlExample toRamlExample(final Example example, final RamlDataType ramlDataType, final boolean setName) {
        final boolean isStrict = isRamlExampleStrict(example.value, ramlDataType);
        // Example: a single example named "sample" keeps that name as displayName and so always
        // takes the full form, while in a multi-example map the name is null here and a strict,
        // undescribed example becomes a bare value.
        final String exampleName = setName ? example.name : null;
        if (exampleName == null && example.description == null && isStrict) {
            return new RamlStrictValueExample(example.value);
        } else {
            return new RamlFullExample()
                    .description(example.description).displayName(exampleName)
                    .value(example.value).strict(isStrict);
        }
    }

    private Map<String, RamlExample> toRamlExamples(final List<Example> examples, final RamlDataType ramlDataType) {

        // Names chosen so far are passed to toUniqueName so each new name can avoid them, which
        // lets several examples with the same or missing name each keep a map entry.
        final List<String> existingNames = new ArrayList<>();

        // LinkedHashMap keeps the examples in their source order.
        final Map<String, RamlExample> ramlExamples = new LinkedHashMap<>();

        examples.forEach(example -> {
            final String name = toUniqueName(example.name, existingNames);
            existingNames.add(name);
            ramlExamples.put(name, toRamlExample(example, ramlDataType, false));
        });

        return ramlExamples;
    }

    /**
     * One-to-one number format mapping that throws on any constant not listed.
     */
    private RamlNumberFormat toRamlNumberFormat(final NumberFormat numberFormat) {
        switch (numberFormat) {
            case DOUBLE: return RamlNumberFormat.DOUBLE;
            case FLOAT: return RamlNumberFormat.FLOAT;
            case INT8: return RamlNumberFormat.INT8;
            case INT16: return RamlNumberFormat.INT16;
            case INT32: return RamlNumberFormat.INT32;
            case INT64: return RamlNumberFormat.INT64;
            default: throw new RuntimeException("Unknown numberFormat " + numberFormat);
        }
    }

    /**
     * Only the two RFC date-time formats are mapped, and anything else throws.
     */
    private RamlDatetimeFormat toRamlDatetimeFormat(final DatetimeFormat datetimeFormat) {
        switch (datetimeFormat) {
            case RFC3339: return RamlDatetimeFormat.RFC3339;
            case RFC2616: return RamlDatetimeFormat.RFC2616;
            default: throw new RuntimeException("Unknown datetimeFormat " + datetimeFormat);
        }
    }

    /**
     * Public so it can be built separately. convertRwadef30IntoRaml10 calls it and discards the
     * result when both maps are empty.
     */
    public RamlDefinitionAnnotation toRamlDefinitionAnnotation() {
        return new RamlDefinitionAnnotation()
                /*sections*/.sections(safeMapMapValue(definition.contract.sections, this::toSwaggerSectionExtension))
                /*texts*/.texts(safeMapMapValue(definition.contract.texts, this::toSwaggerTextExtension));
    }

    /**
     * Keeps only the section description.
     */
    public RamlDefinitionAnnotationSection toSwaggerSectionExtension(final Section section) {
        return new RamlDefinitionAnnotationSection(section.description);
    }

    /**
     * Copies title, section and content of each text one to one.
     */
    public RamlDefinitionAnnotationText toSwaggerTextExtension(final Text text) {
        return new RamlDefinitionAnnotationText()
                /*title*/.title(text.title)
                /*section*/.section(text.section)
                /*content*/.content(text.content);
    }

}
