/*
 * Builds one RWADEF definition from one Swagger 1.2 model; each converter instance is used once
 * and accumulates the definition, its contract and the resource names taken so far. convert fills
 * general information and security schemes from the listing, then warns about listed paths without
 * a declaration, then converts each declaration. fillApiDeclaration turns models into
 * representations and APIs into resources, with operations built by toOperation through
 * fillParameter, toPayLoad and toRwadefType. Messages go into the translationResult passed to
 * DefinitionConverter, and convert returns it with the definition set.
 */
package com.obletix.definitions.swagger12;

import com.obletix.definitions.rwadef.model.Contact;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.Endpoint;
import com.obletix.definitions.rwadef.model.FormParameter;
import com.obletix.definitions.rwadef.model.Header;
import com.obletix.definitions.rwadef.model.License;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.QueryParameter;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.Resource;
import com.obletix.definitions.rwadef.model.Response;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.rwadef.utils.conversion.ConversionUtils;
import com.obletix.definitions.swagger12.model.ApiDeclaration;
import com.obletix.definitions.swagger12.model.Authorization;
import com.obletix.definitions.swagger12.model.DataType;
import com.obletix.definitions.swagger12.model.Info;
import com.obletix.definitions.swagger12.model.Model;
import com.obletix.definitions.swagger12.model.ModelProperty;
import com.obletix.definitions.swagger12.model.Operation;
import com.obletix.definitions.swagger12.model.Parameter;
import com.obletix.definitions.swagger12.model.ResourceDeclaration;
import com.obletix.definitions.swagger12.model.ResourceListing;
import com.obletix.definitions.swagger12.model.ResponseMessage;
import com.obletix.definitions.swagger12.model.Scope;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import static com.obletix.common.validation.ValidationMessage.Type.error;
import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.swagger12.Swagger12ToRwadef20ConversionMessage.API_DECLARATIONS_MISSING;
import static com.obletix.definitions.swagger12.Swagger12ToRwadef20ConversionMessage.API_DECLARATIONS_NOT_MAPPED;
import static com.obletix.definitions.swagger12.Swagger12ToRwadef20ConversionMessage.UNABLE_TO_READ_API_DEFINITION;

/**
 * Converts a Swagger 1.2 model (a resource listing and its API declarations) into a RWADEF 2
 * definition. Each API declaration is converted as a whole: one that cannot be read is left out
 * with an error, and the others are kept.
 */
public class Swagger12ToRwadef20Converter extends DefinitionConverter<Swagger12Model, Definition> {

    /**
     * Operation type that means no response body; toPayLoad gives null for it.
     */
    private static final String VOID_TYPE = "void";

    private final Swagger12Model swagger12Model;
    /**
     * contract below is read from this definition at construction, so everything added through
     * contract ends up in this definition.
     */
    private final Definition definition = new Definition();
    private final Contract contract = definition.contract;
    /**
     * Names already given to resources by earlier declarations, in insertion order; grown only
     * after a whole declaration has converted, so names of a failed declaration are not reserved.
     */
    private final Set<String> resourceNames = new LinkedHashSet<>();

    /**
     * Private because the accumulated state allows only one conversion per instance; the fresh
     * TranslationResult handed to the superclass collects every message of that conversion.
     */
    private Swagger12ToRwadef20Converter(Swagger12Model swagger12Model) {
        super(new TranslationResult<>());
        this.swagger12Model = swagger12Model;
    }

    /**
     * A new converter per call, so nothing carries over from one model to the next.
     */
    public static TranslationResult<Definition> convertSwagger12IntoRwadef20(Swagger12Model swagger12Model) {
        return new Swagger12ToRwadef20Converter(swagger12Model).convert();
    }

    /**
     * Listing data comes first, then the mapping check, then the declarations, whose endpoints and
     * resources are appended in map order.
     */
    private TranslationResult<Definition> convert() {
        ResourceListing resourceListing = swagger12Model.resourceListing;
        fillGeneralInformation(resourceListing);
        // Schemes that toSecurityScheme returns null for are left out of the contract.
        resourceListing.authorizations.forEach((name, authorization) -> {
            SecurityScheme securityScheme = toSecurityScheme(authorization);
            if (securityScheme != null) {
                contract.addSecurityScheme(name, securityScheme);
            }
        });

        Map<String, ApiDeclaration> apiDeclarations = EvalUtils.safeNullMap(swagger12Model.apiDeclarations);
        // With no declarations at all, one global warning replaces the per-path warnings below.
        if (apiDeclarations.isEmpty()) {
            API_DECLARATIONS_MISSING.addGlobalMessage(translationResult, warning);
        } else {
            // A path of the listing whose declaration was not found has no key in the map.
            for (int i = 0; i < resourceListing.apis.size(); i++) {
                String apiPath = resourceListing.apis.get(i).path;
                if (!apiDeclarations.containsKey(apiPath)) {
                    // The warning points at the listing entry by index, for example apis[1] whose
                    // path "/store" has no declaration.
                    API_DECLARATIONS_NOT_MAPPED.addMessage(this, new ElementPath("apis", i), warning, apiPath);
                }
            }
        }

        ElementPath apiDeclarationsPath = new ElementPath("apiDeclarations");
        apiDeclarations.forEach((apiPath, apiDeclaration) -> {
            // A RuntimeException from one declaration becomes an error at
            // apiDeclarations/<apiPath> carrying the exception message, and the loop goes on with
            // the next declaration.
            try {
                fillApiDeclaration(apiDeclaration);
            } catch (RuntimeException e) {
                UNABLE_TO_READ_API_DEFINITION.addMessage(this, apiDeclarationsPath.resolve(apiPath), error, apiPath, e.getMessage());
            }
        });
        // The result is set even when errors were recorded; failed declarations are simply absent
        // from it.
        return translationResult.setResult(definition);
    }

    private void fillGeneralInformation(ResourceListing resourceListing) {
        // Set before the info check so the version is kept when the listing has no info.
        definition.version(resourceListing.apiVersion);
        Info info = resourceListing.info;
        if (info == null) {
            return;
        }
        contract.name(info.title).description(info.description);
        definition.termsOfService(info.termsOfServiceUrl);
        if (info.contact != null) {
            // The contact text is taken as an email address.
            definition.contact(new Contact().email(info.contact));
        }
        // A license is made when either its name or its URL is present; with both null there is
        // none.
        if (info.license != null || info.licenseUrl != null) {
            definition.license(new License().name(info.license).url(info.licenseUrl));
        }
    }

    private static SecurityScheme toSecurityScheme(Authorization authorization) {
        // String.valueOf turns a null type into "null", which reaches default instead of throwing
        // as a switch on a null String would.
        switch (String.valueOf(authorization.type)) {
            case Authorization.BASIC_AUTH:
                return SecurityScheme.basic(null);
            case Authorization.API_KEY:
                // Only passAs "query" gives a query key; any other value, null included, gives a
                // header key.
                return Parameter.QUERY.equals(authorization.passAs)
                        ? SecurityScheme.queryApiKey(authorization.keyname, null)
                        : SecurityScheme.headerApiKey(authorization.keyname, null);
            case Authorization.OAUTH2:
                Map<String, String> scopes = new LinkedHashMap<>();
                // Scope name to description, in order; a repeated scope name keeps its last
                // description.
                authorization.scopes.forEach(scope -> scopes.put(scope.scope, scope.description));
                Authorization.GrantTypes grantTypes = authorization.grantTypes;
                // When both grant types are present the implicit one is chosen.
                if (grantTypes != null && grantTypes.implicit != null) {
                    return SecurityScheme.oAuth2Implicit(url(grantTypes.implicit.loginEndpoint), scopes, null);
                }
                if (grantTypes != null && grantTypes.authorizationCode != null) {
                    return SecurityScheme.oAuth2AuthorizationCode(url(grantTypes.authorizationCode.tokenRequestEndpoint),
                            url(grantTypes.authorizationCode.tokenEndpoint), scopes, null);
                }
                // Without a usable grant type the OAuth2 scheme still carries its scopes.
                return new SecurityScheme(SecurityScheme.SchemeType.OAUTH2, null, null, null, null, null, null, scopes);
            default:
                // Swagger 1.2 knows no other kind of authorization.
                return null;
        }
    }

    private static String url(Authorization.OAuth2Endpoint endpoint) {
        // A missing endpoint gives a null URL instead of a NullPointerException.
        return endpoint == null ? null : endpoint.url;
    }

    /**
     * Scope names are gathered in a LinkedHashSet, so {"oauth": [read, write, read]} becomes oauth
     * with {read, write}.
     */
    private static Map<String, SecurityRequirement> toSecurityRequirements(Map<String, List<Scope>> authorizations) {
        Map<String, SecurityRequirement> securityRequirements = new LinkedHashMap<>();
        authorizations.forEach((name, scopes) -> securityRequirements.put(name, SecurityRequirement.forOAuth2(
                EvalUtils.safeNullList(scopes).stream().map(scope -> scope.scope).collect(Collectors.toCollection(LinkedHashSet::new)))));
        return securityRequirements;
    }

    /**
     * Everything is converted before anything is added to the definition, so a declaration that
     * fails leaves no part of it behind.
     */
    private void fillApiDeclaration(ApiDeclaration apiDeclaration) {
        // Representations are collected here and added to the contract only at the end.
        List<Representation> representations = new ArrayList<>();
        apiDeclaration.models.forEach((id, model) -> {
            // Declarations often repeat the models they share; the first one is kept.
            if (contract.getRepresentation(id) == null) {
                representations.add(toRepresentation(id, model));
            }
        });

        // A copy, so names taken by a declaration that fails later are discarded with it.
        Set<String> names = new LinkedHashSet<>(resourceNames);
        List<Resource> resources = new ArrayList<>();
        for (ResourceDeclaration api : apiDeclaration.apis) {
            // The declaration's authorizations are given to each of its resources.
            Resource resource = new Resource()
                    .name(ConversionUtils.generateUniqueName(ConversionUtils.generateResourceName(api.path), "_", names))
                    .description(api.description)
                    .resourcePath(api.path)
                    .securityRequirements(toSecurityRequirements(apiDeclaration.authorizations));
            // Added at once so the next API of the same declaration cannot get the same name.
            names.add(resource.name);
            for (Operation operation : api.operations) {
                // toOperation may add path variables to this resource.
                resource.operations.add(toOperation(resource, operation, apiDeclaration));
            }
            resources.add(resource);
        }

        // Only an absolute URL makes an endpoint; a base path relative to the listing does not.
        if (UrlUtils.isValidHttpUrl(apiDeclaration.basePath)) {
            Endpoint endpoint = new Endpoint(apiDeclaration.basePath);
            // Endpoints are compared by computed URL, so declarations sharing one base URL give
            // one endpoint.
            if (definition.endpoints.stream().noneMatch(known -> known.computeUrl().equals(endpoint.computeUrl()))) {
                definition.endpoints.add(endpoint);
            }
        }
        // Only reached when every step above succeeded.
        resourceNames.addAll(names);
        contract.representations.addAll(representations);
        contract.resources.addAll(resources);
    }

    private Representation toRepresentation(String id, Model model) {
        // The representation takes its id from the map key, not from model.id.
        Representation representation = new Representation(id).description(model.description);
        model.properties.forEach((name, modelProperty) -> representation.addProperty(toProperty(name, modelProperty,
                model.required.contains(name))));
        return representation;
    }

    private static Property toProperty(String name, ModelProperty modelProperty, boolean required) {
        // For an array the type comes from its items and the property is flagged as a list; type
        // "array" with items {$ref: "Pet"} gives a Pet reference with list true.
        boolean list = SwaggerType.isArrayType(modelProperty.type);
        Property property = new Property()
                .name(name)
                .description(modelProperty.description)
                .type(toRwadefType(list ? modelProperty.items : modelProperty))
                .defaultValue(modelProperty.defaultValue)
                .enumeration(new ArrayList<>(modelProperty.enumeration))
                .min(modelProperty.minimum)
                .max(modelProperty.maximum)
                .uniqueItems(Boolean.TRUE.equals(modelProperty.uniqueItems))
                .required(required);
        property.setList(list);
        return property;
    }

    private com.obletix.definitions.rwadef.model.Operation toOperation(Resource resource, Operation operation, ApiDeclaration apiDeclaration) {
        // Upper-casing with Locale.ROOT keeps "get" as "GET" whatever the default locale; an empty
        // produces or consumes list of the operation falls back to the declaration's list, and
        // either is copied.
        com.obletix.definitions.rwadef.model.Operation rwadefOperation = new com.obletix.definitions.rwadef.model.Operation()
                .method(operation.method.toUpperCase(Locale.ROOT))
                .name(operation.nickname)
                .summary(operation.summary)
                .description(operation.notes)
                .produces(new ArrayList<>(operation.produces.isEmpty() ? apiDeclaration.produces : operation.produces))
                .consumes(new ArrayList<>(operation.consumes.isEmpty() ? apiDeclaration.consumes : operation.consumes))
                .securityRequirements(toSecurityRequirements(operation.authorizations));

        for (Parameter parameter : operation.parameters) {
            // A null paramType throws NullPointerException here, which convert reports as an
            // unreadable declaration.
            switch (parameter.paramType) {
                case Parameter.PATH:
                    // Path variables belong to the resource and are shared by its operations, so
                    // petId used by GET and DELETE on the same path is added once.
                    if (resource.pathVariables.stream().noneMatch(known -> Objects.equals(known.name, parameter.name))) {
                        resource.addPathVariable(fillParameter(new PathVariable(), parameter));
                    }
                    break;
                case Parameter.QUERY:
                    rwadefOperation.addQueryParameter(fillParameter(new QueryParameter(), parameter));
                    break;
                case Parameter.HEADER:
                    rwadefOperation.addHeader(fillParameter(new Header(), parameter));
                    break;
                case Parameter.FORM:
                    // The first form parameter creates a "form" payload and later ones are added
                    // to it.
                    if (rwadefOperation.inputPayLoad == null) {
                        rwadefOperation.inputPayLoad(new PayLoad().type("form"));
                    }
                    rwadefOperation.inputPayLoad.addFormParameter(fillParameter(new FormParameter(), parameter));
                    break;
                case Parameter.BODY:
                    // A body parameter's payload takes its type from the parameter itself, through
                    // toPayLoad, with the parameter's description.
                    rwadefOperation.inputPayLoad(toPayLoad(parameter).description(parameter.description));
                    break;
                // Any other paramType is ignored.
                default:
                    break;
            }
        }

        for (ResponseMessage responseMessage : operation.responseMessages) {
            Response response = new Response(responseMessage.code, responseMessage.message);
            if (responseMessage.responseModel != null) {
                // A response model name becomes a reference to its representation.
                response.outputPayLoad(new PayLoad().type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(responseMessage.responseModel)));
            }
            rwadefOperation.addResponse(response);
        }
        // The type of the operation is the body of its success response.
        PayLoad returned = toPayLoad(operation);
        // Null when the operation type is "void" or absent; then responses stay as declared.
        if (returned != null) {
            // The first response with a 2xx code, in declared order, is the success response.
            Response success = rwadefOperation.responses.stream()
                    .filter(response -> response.code >= 200 && response.code < 300)
                    .findFirst()
                    .orElse(null);
            if (success == null) {
                // With only, say, a 404 declared and type "Pet", a 200 response carrying Pet is
                // added.
                rwadefOperation.addResponse(new Response(200, null).outputPayLoad(returned));
            } else if (success.outputPayLoad == null) {
                // A success response that already has a responseModel keeps it.
                success.outputPayLoad(returned);
            }
        }
        return rwadefOperation;
    }

    /**
     * Generic so callers get back the concrete subtype they passed in, ready for their add method.
     */
    private static <P extends com.obletix.definitions.rwadef.model.Parameter> P fillParameter(P rwadefParameter, Parameter parameter) {
        boolean array = SwaggerType.isArrayType(parameter.type);
        // For an array the items give the type and the parameter allows multiple values, for
        // example an array of integer items.
        String type = toRwadefType(array ? parameter.items : parameter);
        rwadefParameter
                .name(parameter.name)
                .description(parameter.description)
                // Parameters other than bodies hold primitive values only.
                .type(DefinitionType.isPrimitiveType(type) ? type : DefinitionType.STRING.getName())
                .required(Boolean.TRUE.equals(parameter.required))
                .allowMultiple(array || Boolean.TRUE.equals(parameter.allowMultiple))
                .defaultValue(parameter.defaultValue)
                .enumeration(new ArrayList<>(parameter.enumeration))
                .minimum(parameter.minimum)
                .maximum(parameter.maximum);
        return rwadefParameter;
    }

    /**
     * @return the payload of that type, an array one for "array", or null for none ("void")
     */
    private static PayLoad toPayLoad(DataType dataType) {
        // A $ref counts as a type even when type is null.
        if (dataType.ref == null && (dataType.type == null || VOID_TYPE.equals(dataType.type))) {
            return null;
        }
        boolean array = SwaggerType.isArrayType(dataType.type);
        // For an array the payload is typed by its items and flagged as an array.
        PayLoad payLoad = new PayLoad().type(toRwadefType(array ? dataType.items : dataType));
        payLoad.setArray(array);
        return payLoad;
    }

    /**
     * @return the primitive type name, or the reference to the representation of a model, of a
     * type that is not an array; null when it has no type
     */
    private static String toRwadefType(DataType dataType) {
        // A $ref wins over type.
        if (dataType.ref != null) {
            return Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(dataType.ref);
        }
        if (dataType.type == null) {
            return null;
        }
        // Type and format are looked up together, such as "integer" with "int64"; a result that is
        // not primitive, such as a model name "Pet", is turned into a reference.
        String type = SwaggerType.toDefinitionType(new SwaggerTypeFormat(dataType.type, dataType.format));
        return DefinitionType.isPrimitiveType(type) ? type : Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(type);
    }
}
