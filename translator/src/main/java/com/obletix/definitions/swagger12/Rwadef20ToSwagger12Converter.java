/*
 * Runs one conversion through shared state. convert fills the resource listing's general fields
 * and authorizations, builds the models map, groups resources into API declarations, and then
 * gives each declaration the models it reaches. The order matters: toAuthorizations keeps only
 * schemes already in resourceListing.authorizations, and modelsUsedBy reads the finished models
 * map. Operations, parameters and model properties all share the DataType shape, so setType writes
 * their types, refs and items the same way, and modelsUsedBy walks them all alike.
 */
package com.obletix.definitions.swagger12;

import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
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
import com.obletix.definitions.swagger12.model.ResourceListingApi;
import com.obletix.definitions.swagger12.model.ResponseMessage;
import com.obletix.definitions.swagger12.model.Scope;
import com.obletix.definitions.swagger12.model.Swagger12Model;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts a RWADEF 2 definition into a Swagger 1.2 model. Resources are grouped into one API
 * declaration per first path segment ("/pets" and "/pets/{id}" under "/pets"); each declaration
 * holds the models its operations use, and the first one also those that no operation uses.
 * Security schemes that Swagger 1.2 cannot express (digest, OAuth 1.0, custom...) are left out,
 * with the requirements that name them.
 */
public class Rwadef20ToSwagger12Converter extends DefinitionConverter<Definition, Swagger12Model> {

    private static final String SWAGGER_VERSION = "1.2";
    private static final String ARRAY_TYPE = "array";
    private static final String VOID_TYPE = "void";
    /**
     * A security requirement under this name is never turned into an authorization, even when a
     * scheme of that name exists.
     */
    private static final String NO_SECURITY = "_NONE";

    private final Definition definition;
    private final Contract contract;
    // The models of the representations and of their composite properties, by id.
    private final Map<String, Model> models = new LinkedHashMap<>();
    /**
     * Filled by convert and read back by toAuthorizations, whose output depends on which schemes
     * were already put here.
     */
    private final ResourceListing resourceListing = new ResourceListing();

    /**
     * State is kept per definition, so the public entry point makes a fresh converter for each
     * conversion.
     */
    private Rwadef20ToSwagger12Converter(Definition definition) {
        super(new TranslationResult<>());
        this.definition = definition;
        this.contract = definition.contract;
    }

    public static TranslationResult<Swagger12Model> convertRwadef20IntoSwagger12(Definition definition) {
        return new Rwadef20ToSwagger12Converter(definition).convert();
    }

    private TranslationResult<Swagger12Model> convert() {
        fillGeneralInformation();
        // toAuthorization gives null for schemes Swagger 1.2 cannot express. Leaving those out of
        // the listing is what later makes toAuthorizations drop requirements that name them, so
        // this loop must run before any API declaration is made.
        contract.securitySchemes.forEach((name, securityScheme) -> {
            Authorization authorization = toAuthorization(securityScheme);
            if (authorization != null) {
                resourceListing.authorizations.put(name, authorization);
            }
        });

        // Names are taken first, so the models made for composite properties never take one.
        contract.representations.forEach(representation -> models.put(representation.name, null));
        // Putting a model over its reserved null keeps the representation's place in the
        // LinkedHashMap, so models lists the representations in contract order, followed by nested
        // models in the order they were made.
        contract.representations.forEach(representation -> models.put(representation.name,
                toModel(representation.name, representation.description, representation.properties)));

        Map<String, ApiDeclaration> apiDeclarations = new LinkedHashMap<>();
        for (Resource resource : contract.resources) {
            // For "/pets/{id}" the split gives "", "pets" and "{id}", so the group is "/pets". "/"
            // splits into no segments and "pets" into one, and both fall back to the generated
            // resource name.
            String[] segments = resource.resourcePath.split("/");
            String apiPath = "/" + (segments.length > 1 ? segments[1] : ConversionUtils.generateResourceName("/"));
            // computeIfAbsent calls newApiDeclaration only for the first resource of each group,
            // so the listing gets one entry per group, in the order the groups first appear.
            apiDeclarations.computeIfAbsent(apiPath, this::newApiDeclaration).apis.add(toResourceDeclaration(resource));
        }

        Set<String> unusedModels = new LinkedHashSet<>(models.keySet());
        // A model used by several declarations is put into each of them as the same object, in
        // models order.
        apiDeclarations.values().forEach(apiDeclaration -> {
            Set<String> usedModels = modelsUsedBy(apiDeclaration);
            models.forEach((id, model) -> {
                if (usedModels.contains(id)) {
                    apiDeclaration.models.put(id, model);
                }
            });
            unusedModels.removeAll(usedModels);
        });
        // Models reached by no operation go to the first declaration only. With no resources there
        // is no declaration, and these models are not written.
        apiDeclarations.values().stream().findFirst().ifPresent(first -> unusedModels.forEach(id -> first.models.put(id, models.get(id))));

        return translationResult.setResult(Swagger12Model.fromResourceListingAndApiDeclarations(resourceListing, apiDeclarations));
    }

    /**
     * Only the contact's email and the license's name and URL are carried over, each only when
     * that object is present.
     */
    private void fillGeneralInformation() {
        resourceListing.swaggerVersion = SWAGGER_VERSION;
        resourceListing.apiVersion = definition.version;
        Info info = new Info();
        info.title = contract.name;
        info.description = contract.description;
        info.termsOfServiceUrl = definition.termsOfService;
        if (definition.contact != null) {
            info.contact = definition.contact.email;
        }
        if (definition.license != null) {
            info.license = definition.license.name;
            info.licenseUrl = definition.license.url;
        }
        resourceListing.info = info;
    }

    /**
     * Returns null for any scheme type other than basic, API key and OAuth 2. An API key not
     * placed in the query is passed as a header.
     */
    private static Authorization toAuthorization(SecurityScheme securityScheme) {
        Authorization authorization = new Authorization();
        switch (securityScheme.type) {
            case BASIC:
                authorization.type = Authorization.BASIC_AUTH;
                return authorization;
            case API_KEY:
                authorization.type = Authorization.API_KEY;
                authorization.passAs = securityScheme.placement == SecurityScheme.ApiKeyPlacement.QUERY ? Parameter.QUERY : Parameter.HEADER;
                authorization.keyname = securityScheme.name;
                return authorization;
            case OAUTH2:
                authorization.type = Authorization.OAUTH2;
                securityScheme.scopes.forEach((scope, description) -> authorization.scopes.add(new Scope(scope, description)));
                // Only the implicit and authorization code grants get grant types; any other grant
                // keeps the scopes but leaves grantTypes unset.
                if (securityScheme.grant == SecurityScheme.OAuth2Grant.IMPLICIT) {
                    authorization.grantTypes = new Authorization.GrantTypes();
                    authorization.grantTypes.implicit = new Authorization.ImplicitGrant();
                    authorization.grantTypes.implicit.loginEndpoint = new Authorization.OAuth2Endpoint(securityScheme.authorizationUrl);
                } else if (securityScheme.grant == SecurityScheme.OAuth2Grant.AUTHORIZATION_CODE) {
                    authorization.grantTypes = new Authorization.GrantTypes();
                    authorization.grantTypes.authorizationCode = new Authorization.AuthorizationCodeGrant();
                    // The token request endpoint takes the authorization URL, and the token
                    // endpoint takes the token URL.
                    authorization.grantTypes.authorizationCode.tokenRequestEndpoint = new Authorization.OAuth2Endpoint(securityScheme.authorizationUrl);
                    authorization.grantTypes.authorizationCode.tokenEndpoint = new Authorization.OAuth2Endpoint(securityScheme.tokenUrl);
                }
                return authorization;
            default:
                return null;
        }
    }

    /**
     * "_NONE" and the schemes Swagger 1.2 cannot express are left out.
     */
    private Map<String, List<Scope>> toAuthorizations(Map<String, SecurityRequirement> securityRequirements) {
        Map<String, List<Scope>> authorizations = new LinkedHashMap<>();
        securityRequirements.forEach((name, securityRequirement) -> {
            if (!NO_SECURITY.equals(name) && resourceListing.authorizations.containsKey(name)) {
                List<Scope> scopes = new ArrayList<>();
                // A null requirement still keeps the scheme, with an empty scope list; each scope
                // is written without a description.
                if (securityRequirement != null) {
                    securityRequirement.scopes.forEach(scope -> scopes.add(new Scope(scope, null)));
                }
                authorizations.put(name, scopes);
            }
        });
        return authorizations;
    }

    /**
     * The listing entry is added here, and computeIfAbsent calls this once per path, so the
     * listing and the declarations stay in step.
     */
    private ApiDeclaration newApiDeclaration(String apiPath) {
        resourceListing.apis.add(new ResourceListingApi(apiPath, null));
        ApiDeclaration apiDeclaration = new ApiDeclaration();
        apiDeclaration.swaggerVersion = SWAGGER_VERSION;
        apiDeclaration.apiVersion = definition.version;
        // Only the first endpoint is used as the base path; with no endpoints the base path stays
        // null.
        apiDeclaration.basePath = definition.endpoints.isEmpty() ? null : definition.endpoints.get(0).computeUrl();
        apiDeclaration.resourcePath = apiPath;
        // Declarations carry the contract-level requirements; each operation gets its own
        // requirements or its resource's in toOperation.
        apiDeclaration.authorizations = toAuthorizations(contract.securityRequirements);
        return apiDeclaration;
    }

    private Model toModel(String id, String description, List<Property> properties) {
        Model model = new Model();
        model.id = id;
        model.description = description;
        // toModelProperty may add nested models to models while this loop runs; the parent keeps
        // the place it reserved earlier.
        for (Property property : properties) {
            model.properties.put(property.name, toModelProperty(id, property));
            if (property.isRequired()) {
                model.required.add(property.name);
            }
        }
        return model;
    }

    /**
     * A composite property becomes a model of its own, named after the model and the property.
     */
    private ModelProperty toModelProperty(String modelId, Property property) {
        ModelProperty modelProperty = new ModelProperty();
        modelProperty.description = property.description;
        String type = property.type;
        if (DefinitionType.isCompositeType(type)) {
            // The name builds on the parent id, so nesting chains: the "address" property of the
            // "owner" property of "Pet" starts from "Pet_owner_address", made unique against every
            // id taken so far.
            String id = ConversionUtils.generateUniqueName(modelId + "_" + property.name, "_", models.keySet());
            // Reserving the id before building the nested model keeps that model's own composite
            // properties from taking the same id.
            models.put(id, null);
            models.put(id, toModel(id, property.description, property.properties));
            // The property now points at the new model, and setType with modelAsRef true writes it
            // as ref, or as items ref when the property is a list.
            type = Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(id);
        }
        setType(modelProperty, type, property.isList(), true);
        // uniqueItems is set only for lists, and only when true.
        if (property.isList() && property.uniqueItems) {
            modelProperty.uniqueItems = true;
        }
        modelProperty.defaultValue = property.defaultValue;
        // The RWADEF 3 to RWADEF 2 converter leaves a list without values null.
        if (property.enumeration != null) {
            modelProperty.enumeration.addAll(property.enumeration);
        }
        modelProperty.minimum = property.min;
        modelProperty.maximum = property.max;
        return modelProperty;
    }

    private ResourceDeclaration toResourceDeclaration(Resource resource) {
        ResourceDeclaration resourceDeclaration = new ResourceDeclaration();
        resourceDeclaration.path = resource.resourcePath;
        resourceDeclaration.description = resource.description;
        for (com.obletix.definitions.rwadef.model.Operation rwadefOperation : resource.operations) {
            resourceDeclaration.operations.add(toOperation(resource, rwadefOperation));
        }
        return resourceDeclaration;
    }

    private Operation toOperation(Resource resource, com.obletix.definitions.rwadef.model.Operation rwadefOperation) {
        Operation operation = new Operation();
        operation.method = rwadefOperation.method;
        operation.nickname = rwadefOperation.name;
        operation.summary = rwadefOperation.summary;
        operation.notes = rwadefOperation.description;
        operation.produces.addAll(rwadefOperation.produces);
        operation.consumes.addAll(rwadefOperation.consumes);
        // The requirements of the operation replace those of its resource.
        operation.authorizations = toAuthorizations(rwadefOperation.securityRequirements.isEmpty()
                ? resource.securityRequirements : rwadefOperation.securityRequirements);

        // Parameters are listed path variables first, then query parameters and headers, and last
        // the form parameters or the body.
        resource.pathVariables.forEach(pathVariable -> operation.parameters.add(toParameter(Parameter.PATH, pathVariable)));
        rwadefOperation.queryParameters.forEach(queryParameter -> operation.parameters.add(toParameter(Parameter.QUERY, queryParameter)));
        rwadefOperation.headers.forEach(header -> operation.parameters.add(toParameter(Parameter.HEADER, header)));
        PayLoad inputPayLoad = rwadefOperation.inputPayLoad;
        // A "form" payload becomes one form parameter per form field and no body. Any other
        // payload becomes a single required body parameter whose name is also the BODY constant.
        if (inputPayLoad != null && "form".equals(inputPayLoad.type)) {
            inputPayLoad.formParameters.forEach(formParameter -> operation.parameters.add(toParameter(Parameter.FORM, formParameter)));
        } else if (inputPayLoad != null) {
            Parameter body = new Parameter();
            body.paramType = Parameter.BODY;
            body.name = Parameter.BODY;
            body.description = inputPayLoad.description;
            body.required = true;
            // With modelAsRef false, a model body names its model in type; an array body still
            // refers to its item model by ref.
            setType(body, inputPayLoad.type, inputPayLoad.array, false);
            operation.parameters.add(body);
        }

        PayLoad returned = null;
        for (Response response : rwadefOperation.responses) {
            ResponseMessage responseMessage = new ResponseMessage();
            responseMessage.code = response.code;
            // The message falls back to the response name when there is no description.
            responseMessage.message = response.description != null ? response.description : response.getName();
            PayLoad outputPayLoad = response.outputPayLoad;
            // Only a single, non-array reference payload is named as the response model; arrays
            // and primitive payloads leave it unset.
            if (outputPayLoad != null && !outputPayLoad.array && Rwadef2ReferenceHelper.isReferenceType(outputPayLoad.type)) {
                responseMessage.responseModel = Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(outputPayLoad.type);
            }
            // The first 2xx response with a payload sets the operation type. If a 404 with a
            // payload is followed by a 201 and then a 200, the 201 payload wins.
            if (returned == null && outputPayLoad != null && response.code >= 200 && response.code < 300) {
                returned = outputPayLoad;
            }
            operation.responseMessages.add(responseMessage);
        }
        // Payloads on non-2xx responses never reach the operation type, which is then "void".
        if (returned == null) {
            operation.type = VOID_TYPE;
        } else {
            setType(operation, returned.type, returned.array, false);
        }
        return operation;
    }

    private static Parameter toParameter(String paramType, com.obletix.definitions.rwadef.model.Parameter rwadefParameter) {
        Parameter parameter = new Parameter();
        parameter.paramType = paramType;
        parameter.name = rwadefParameter.name;
        parameter.description = rwadefParameter.description;
        // A path parameter is always required.
        parameter.required = rwadefParameter.required || Parameter.PATH.equals(paramType);
        // allowMultiple is set only when true, leaving the default otherwise.
        if (rwadefParameter.allowMultiple) {
            parameter.allowMultiple = true;
        }
        // Parameters are never typed as arrays here: array false is passed whatever the source
        // parameter holds.
        setType(parameter, rwadefParameter.type, false, false);
        parameter.defaultValue = rwadefParameter.defaultValue;
        if (rwadefParameter.enumeration != null) {
            parameter.enumeration.addAll(rwadefParameter.enumeration);
        }
        // Bounds are written as the text of their values; a missing bound stays null.
        parameter.minimum = rwadefParameter.minimum == null ? null : rwadefParameter.minimum.toString();
        parameter.maximum = rwadefParameter.maximum == null ? null : rwadefParameter.maximum.toString();
        return parameter;
    }

    /**
     * Sets the type of a RWADEF 2 type name or reference. A model is named by the type, or by $ref
     * in properties and items; array items always use $ref. An untyped value is a string.
     */
    private static void setType(DataType dataType, String type, boolean array, boolean modelAsRef) {
        // An array becomes type "array", with its items typed by a recursive call that always uses
        // ref for models. A list of a model reference therefore gets items ref set to the
        // reference name without its prefix.
        if (array) {
            dataType.type = ARRAY_TYPE;
            dataType.items = new DataType();
            setType(dataType.items, type, false, true);
        } else if (Rwadef2ReferenceHelper.isReferenceType(type)) {
            String modelId = Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(type);
            if (modelAsRef) {
                dataType.ref = modelId;
            } else {
                dataType.type = modelId;
            }
        } else {
            // Any other type goes through SwaggerType to get a type and format; a null type is
            // treated as the RWADEF string type.
            SwaggerTypeFormat swaggerTypeFormat = SwaggerType.toSwaggerType(type == null ? DefinitionType.STRING.getName() : type);
            dataType.type = swaggerTypeFormat.getType();
            dataType.format = swaggerTypeFormat.getFormat();
        }
    }

    /**
     * @return the ids of the models that the operations of the declaration use, and of the models
     * these use in turn
     */
    private Set<String> modelsUsedBy(ApiDeclaration apiDeclaration) {
        // add appends and pop takes from the front, so the walk is breadth-first.
        Deque<DataType> toVisit = new ArrayDeque<>();
        Set<String> used = new LinkedHashSet<>();
        for (ResourceDeclaration api : apiDeclaration.apis) {
            for (Operation operation : api.operations) {
                // An operation is itself a DataType, so its result type is visited like any
                // parameter.
                toVisit.add(operation);
                toVisit.addAll(operation.parameters);
                operation.responseMessages.forEach(responseMessage -> {
                    // A response model id is wrapped in a DataType so it is checked like any other
                    // type.
                    DataType responseModel = new DataType();
                    responseModel.type = responseMessage.responseModel;
                    toVisit.add(responseModel);
                });
            }
        }
        while (!toVisit.isEmpty()) {
            DataType dataType = toVisit.pop();
            if (dataType.items != null) {
                toVisit.add(dataType.items);
            }
            // Both type and ref are checked, because setType puts a model id in either one
            // depending on modelAsRef.
            for (String id : new String[]{dataType.type, dataType.ref}) {
                // Primitive types are not model ids.
                if (models.containsKey(id) && used.add(id)) {
                    // used.add returns false for a model already reached, so models that refer to
                    // each other are visited once and the loop ends. Every reserved null has been
                    // replaced by this point, so get returns a model.
                    toVisit.addAll(models.get(id).properties.values());
                }
            }
        }
        return used;
    }
}
