/*
 * Translates a parsed rwadef 3.0 definition model into a new rwadef 4 definition and returns it
 * inside a translation result that also carries any messages produced on the way. The static entry
 * point builds a converter and runs convertDefinition, which copies the info block, walks the
 * contract tree (endpoints, sections, types, security schemes, resources with their operations and
 * responses, texts), and only then resolves the references collected during that walk. Each data
 * type is handed to the inherited dataTypeMapper with an ElementPath that places it in the source
 * tree, and its messages are merged into the inherited translationResult. Links to sections,
 * security schemes and scopes are written as reference strings from Rwadef3References and
 * registered with the inherited referenceMapper for that final resolution step.
 */
package com.obletix.definitions.rwadef3rwadef4translation;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef3rwadef4translation.references.Rwadef3References;
import com.obletix.definitions.rwadef3rwadef4translation.utils.RWADef3FunctionalPath;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Contact;
import com.obletix.definitions.rwadef4.Contract;
import com.obletix.definitions.rwadef4.License;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.validation.RwaDef4Validator;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Instances are created only through the private constructor by convertRwadef30IntoRwadef4, which
 * makes a new one for each call; every conversion method writes into the state inherited from the
 * base converter.
 */
public class Rwadef30ToRwadef4Converter extends BaseRwadef3Rwadef4Converter<Definition, com.obletix.definitions.rwadef4.Definition> {

    private Rwadef30ToRwadef4Converter() {
    }

    /**
     * Reference resolution runs after info and contract conversion because every reference
     * registered while building the contract must already be recorded and its target element
     * created. The object returned is the inherited translationResult, now holding the definition
     * and all messages collected by the nested conversions.
     */
    private TranslationResult<com.obletix.definitions.rwadef4.Definition> convertDefinition(Definition rwadef3Definition) {
        com.obletix.definitions.rwadef4.Definition definition = com.obletix.definitions.rwadef4.Definition.newDefinition();

        convertInfo(definition, rwadef3Definition.info);
        convertContract(definition, rwadef3Definition);

        // Reads the source definition as well as the new one, so references can be resolved
        // against both models.
        referenceMapper.resolveAndConvertRegisteredReferences(translationResult, rwadef3Definition, definition);

        translationResult.setResult(definition);
        // Cleaning runs last, after resolution, on the definition already placed in the result.
        RwaDef4Validator.cleanAfterImport(definition);
        return translationResult;
    }

    /**
     * Fills the info object that the new definition already holds, using its chained setters. A
     * missing license or contact stays null instead of being passed to its converter.
     */
    private void convertInfo(com.obletix.definitions.rwadef4.Definition rwadef4Definition, Info rwadef3Info) {
        rwadef4Definition.info.name(rwadef3Info.name)
                .description(rwadef3Info.description)
                .version(rwadef3Info.version)
                .license(Optional.ofNullable(rwadef3Info.license).map(this::convertLicense).orElse(null))
                .contact(Optional.ofNullable(rwadef3Info.contact).map(this::convertContact).orElse(null))
                .termsOfService(rwadef3Info.termsOfService);
    }

    /**
     * Copies only the license name and URL.
     */
    private License convertLicense(com.obletix.definitions.rwadef30.model.License rwadef3Licence) {
        return new License()
                .name(rwadef3Licence.name)
                .url(rwadef3Licence.url);
    }

    /**
     * Copies the contact email, name and URL field for field.
     */
    private Contact convertContact(com.obletix.definitions.rwadef30.model.Contact rwadef3Contact) {
        return new Contact()
                .email(rwadef3Contact.email)
                .name(rwadef3Contact.name)
                .url(rwadef3Contact.url);
    }

    /**
     * Builds the rwadef 4 contract in place from each keyed collection of the source contract. Map
     * keys become element names or URLs, and each converted element is attached to the contract.
     */
    private void convertContract(com.obletix.definitions.rwadef4.Definition rwadef4Definition, Definition rwadef3Definition) {
        Contract rwadef4Contract = rwadef4Definition.contract;
        com.obletix.definitions.rwadef30.model.Contract rwadef3Contract = rwadef3Definition.contract;
        // Root path for contract types; each type is placed at this path resolved with its own map
        // key.
        ElementPath typesFunctionalPath = new ElementPath(RWADef3FunctionalPath.TYPES);
        // Each endpoint's map key becomes the base URL string.
        rwadef3Contract.endpoints.entrySet().stream().map(entry -> convertEndpoint(entry.getKey(), entry.getValue())).forEach(rwadef4Contract::attachBaseUrl);
        rwadef4Contract.mediaTypes(rwadef3Contract.mediaTypes);
        rwadef3Contract.sections.entrySet().stream().map(entry -> convertSection(entry.getKey(), entry.getValue())).forEach(rwadef4Contract::attachSection);
        // The type's map key serves both as its path segment and as its name.
        rwadef3Contract.types.entrySet().stream().map(entry -> dataTypeMapper.mapToRwadef4(typesFunctionalPath.resolve(entry.getKey()), rwadef3Definition, entry.getKey(), entry.getValue()))
                .forEach(result -> {
                    // Messages are merged before the type is attached, so mapper warnings reach
                    // the shared result.
                    translationResult.addMessages(result.getMessages());
                    // Contract types are reusable: they are known by their component name too.
                    rwadef4Contract.types.attachChild(result.getResult().componentName(result.getResult().name));
                });
        // The copy is the list registered for reference rewriting and stored on the rwadef 4
        // contract, so the source contract's list is left untouched.
        List<String> rwadef4UnsortedElementOrder = new ArrayList<>(rwadef3Contract.unsortedElementOrder);
        referenceMapper.registerRwadef3ListOfStringReferences(rwadef4UnsortedElementOrder, rwadef4Contract);
        rwadef4Contract.unsortedElementOrder(rwadef4UnsortedElementOrder);
        // Each scheme gets its own path under the security schemes root, built in
        // convertSecurityScheme.
        rwadef3Contract.securitySchemes.entrySet().stream().map(entry -> convertSecurityScheme(rwadef3Definition, entry.getKey(), entry.getValue()))
                .forEach(rwadef4Contract::attachSecurityScheme);
        // Contract-level securedBy entries register their references with the contract as their
        // parent.
        rwadef4Contract.securedBy(convertSecuredByList(rwadef4Contract, rwadef3Contract.securedBy));
        rwadef3Contract.resources.entrySet().stream().map(entry -> convertResource(rwadef3Definition, entry.getKey(), entry.getValue()))
                .forEach(rwadef4Contract::attachResource);
        // Only the text values are converted; the map keys are not carried over.
        rwadef3Contract.texts.values().stream().map(this::convertText).forEach(rwadef4Contract::attachText);
        // An empty Optional from cloning becomes a null vendorExtensions value.
        rwadef4Contract.vendorExtensions(cloneVendorExtensions(rwadef3Contract.vendorExtensions).orElse(null));
    }

    /**
     * Every converted endpoint is marked as published, whatever the source model says.
     */
    private BaseUrl convertEndpoint(String url, Endpoint rwadef3Endpoint) {
        return new BaseUrl()
                .url(url)
                .description(rwadef3Endpoint.description)
                .isPublished(true);
    }

    /**
     * Uses the same copy-and-register pattern as the contract's element order, so the section's
     * list can be rewritten during resolution without touching the source section.
     */
    private Section convertSection(String sectionName, com.obletix.definitions.rwadef30.model.Section rwadef3Section) {
        Section section = new Section()
                .name(sectionName)
                .description(rwadef3Section.description);
        List<String> rwadef4ElementOrder = new ArrayList<>(rwadef3Section.elementOrder);
        referenceMapper.registerRwadef3ListOfStringReferences(rwadef4ElementOrder, section);
        section.elementOrder(rwadef4ElementOrder);
        return section;
    }

    /**
     * The scheme's path is the security schemes root resolved with the scheme name. Its
     * describedBy data types are placed under that path. A null type or settings in the source
     * stays null rather than being converted.
     */
    private SecurityScheme convertSecurityScheme(Definition rwadef3Definition, String schemeName,
                                                 com.obletix.definitions.rwadef30.model.security.SecurityScheme rwadef3SecurityScheme) {
        final ElementPath securitySchemeFunctionalPath = new ElementPath(RWADef3FunctionalPath.SECURITY_SCHEMES)
                .resolve(schemeName);
        SecurityScheme securityScheme = new SecurityScheme()
                .name(schemeName)
                .type(Optional.ofNullable(rwadef3SecurityScheme.type).map(this::convertSecuritySchemeType).orElse(null))
                .description(rwadef3SecurityScheme.description)
                .settings(Optional.ofNullable(rwadef3SecurityScheme.settings).map(this::convertSecuritySchemeSettings).orElse(null));
        // describedBy is optional, so nothing is attached when the source has none.
        if (rwadef3SecurityScheme.describedBy != null) {
            securityScheme.attachDescribedBy(convertSecuritySchemeDescribedBy(securitySchemeFunctionalPath, rwadef3Definition, rwadef3SecurityScheme.describedBy));
        }
        return securityScheme;
    }

    /**
     * Matches on the source enum's string value, not on its constant name.
     */
    private SchemeType convertSecuritySchemeType(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType rwadef3SchemeType) {
        return SchemeType.fromValue(rwadef3SchemeType.value);
    }

    /**
     * Query parameters and headers are converted into two separate collections, each under its own
     * segment of the scheme's path.
     */
    private SecuritySchemeDescribedBy convertSecuritySchemeDescribedBy(ElementPath securitySchemeFunctionalPath, Definition rwadef3Definition,
                                                                       com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy rwadef3DescribedBy) {
        SecuritySchemeDescribedBy securitySchemeDescribedBy = new SecuritySchemeDescribedBy();
        convertDataTypes(securitySchemeFunctionalPath.resolve(RWADef3FunctionalPath.QUERY_PARAMETERS), rwadef3Definition, rwadef3DescribedBy.queryParameters, securitySchemeDescribedBy::attachQueryParameter);
        convertDataTypes(securitySchemeFunctionalPath.resolve(RWADef3FunctionalPath.HEADERS), rwadef3Definition, rwadef3DescribedBy.headers, securitySchemeDescribedBy::attachHeader);
        return securitySchemeDescribedBy;
    }

    /**
     * Grant values are mapped one to one into a new list. Each scope map entry becomes a Scope,
     * with the key as its name and the value as its description.
     */
    private SecuritySchemeSettings convertSecuritySchemeSettings(com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings rwadef3SchemeSettings) {
        SecuritySchemeSettings schemeSettings = new SecuritySchemeSettings()
                .accessTokenUri(rwadef3SchemeSettings.accessTokenUri)
                .authorizationUri(rwadef3SchemeSettings.authorizationUri)
                .authorizationGrants(rwadef3SchemeSettings.authorizationGrants.stream().map(this::convertOAuth2Grant).collect(Collectors.toList()));
        rwadef3SchemeSettings.scopes.entrySet().stream().map(entry -> new Scope().name(entry.getKey()).description(entry.getValue()))
                .forEach(schemeSettings::attachScope);
        return schemeSettings;
    }

    /**
     * Like scheme types, grants are matched on their string value.
     */
    private OAuth2Grant convertOAuth2Grant(com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant rwadef3Grant) {
        return OAuth2Grant.fromValue(rwadef3Grant.value);
    }

    /**
     * A null entry stays null at the same index, so the result has the same length and order as
     * the source list.
     */
    private List<com.obletix.definitions.rwadef4.security.SecuredBy> convertSecuredByList(DefinitionElementChild referencableParent, List<SecuredBy> rwadef3SecuredByList) {
        List<com.obletix.definitions.rwadef4.security.SecuredBy> securedByList = new ArrayList<>();
        rwadef3SecuredByList.forEach(rwadef3SecuredBy -> {
            if (rwadef3SecuredBy == null) {
                securedByList.add(null);
            } else {
                securedByList.add(convertSecuredBy(referencableParent, rwadef3SecuredBy));
            }
        });
        return securedByList;
    }

    /**
     * Handles the two source shapes of securedBy. A string wrapper holds only a scheme name, so
     * the scope list stays empty. Any other entry is cast to an object wrapper, whose key is the
     * scheme name and whose content lists the scopes; a different subtype would make that cast
     * throw ClassCastException. For example, an object entry keyed "oauth" with scopes [read,
     * write] yields one scheme reference for oauth and two scope references, each built from oauth
     * and one scope name.
     */
    private com.obletix.definitions.rwadef4.security.SecuredBy convertSecuredBy(DefinitionElementChild referenceableParent, SecuredBy rwadef3SecuredBy) {
        com.obletix.definitions.rwadef4.security.SecuredBy securedBy = new com.obletix.definitions.rwadef4.security.SecuredBy();
        List<String> scopeReferences = new ArrayList<>();
        String schemeName;
        if (rwadef3SecuredBy instanceof SecuredByStringWrapper) {
            SecuredByStringWrapper securedByStringWrapper = (SecuredByStringWrapper) rwadef3SecuredBy;
            schemeName = securedByStringWrapper.value;
        } else {
            SecuredByObjectWrapper securedByObjectWrapper = (SecuredByObjectWrapper) rwadef3SecuredBy;
            schemeName = securedByObjectWrapper.getKey();
            ((SecuredByObjectContent) securedByObjectWrapper.getValue()).scopes.forEach(scopeName -> {
                String scopeReference = Rwadef3References.newSecuritySchemeScopeReference(schemeName, scopeName);
                scopeReferences.add(scopeReference);
            });
        }
        final String schemeReference = Rwadef3References.newSecuritySchemeReference(schemeName);
        securedBy.scheme(schemeReference)
                .scopes(scopeReferences);
        // The scheme reference is registered against this securedBy's property named scheme, with
        // the enclosing element as the referencing parent, so resolution can find and update it
        // later.
        referenceMapper.registerRwadef3StringReference(securedBy, "scheme", schemeReference, referenceableParent);
        // The scope references are registered as a list under the same parent.
        referenceMapper.registerRwadef3ListOfStringReferences(scopeReferences, referenceableParent);
        return securedBy;
    }

    /**
     * The resource path is used both as the path value and as the root of the functional path for
     * everything nested in the resource. For example, /users becomes the base for its path
     * variables and for each operation.
     */
    private Resource convertResource(Definition rwadef3Definition, String resourcePath, com.obletix.definitions.rwadef30.model.Resource rwadef3Resource) {
        final ElementPath resourceFunctionalPath = new ElementPath(resourcePath);
        Resource resource = new Resource()
                .name(rwadef3Resource.name)
                .path(resourcePath)
                .description(rwadef3Resource.description);
        // Passing the new resource as parent ties its securedBy references to this resource, not
        // to the contract.
        resource.securedBy(convertSecuredByList(resource, rwadef3Resource.securedBy));
        // A section link is written and registered only when the source resource names a section.
        if (rwadef3Resource.section != null) {
            String sectionReference = Rwadef3References.newSectionReference(rwadef3Resource.section);
            referenceMapper.registerRwadef3StringReference(resource, "section", sectionReference);
            resource.section(sectionReference);
        }
        convertDataTypes(resourceFunctionalPath.resolve(RWADef3FunctionalPath.PATH_VARIABLES), rwadef3Definition, rwadef3Resource.pathVariables, resource::attachPathVariable);
        // Each operation is placed under the resource path resolved with its lower-cased method
        // name.
        rwadef3Resource.operations.entrySet().stream().map(entry -> convertOperation(resourceFunctionalPath, rwadef3Definition, entry.getKey(), entry.getValue()))
                .forEach(resource::attachOperation);
        return resource;
    }

    private Operation convertOperation(ElementPath resourceFunctionalPath, Definition rwadef3Definition, Method operationMethod,
                                       com.obletix.definitions.rwadef30.model.Operation rwadef3Operation) {
        // For example, method GET on /users gives the path /users resolved with get; headers,
        // query parameters, bodies and responses all hang below it.
        final ElementPath operationFunctionalPath = resourceFunctionalPath.resolve(operationMethod.name().toLowerCase());
        Operation operation = new Operation()
                .method(convertOperationMethod(operationMethod))
                .name(rwadef3Operation.name)
                .description(rwadef3Operation.description)
                .operationId(rwadef3Operation.operationId)
                .tags(rwadef3Operation.tags);
        operation.securedBy(convertSecuredByList(operation, rwadef3Operation.securedBy));
        convertDataTypes(operationFunctionalPath.resolve(RWADef3FunctionalPath.HEADERS), rwadef3Definition, rwadef3Operation.headers, operation::attachHeader);
        convertDataTypes(operationFunctionalPath.resolve(RWADef3FunctionalPath.QUERY_PARAMETERS), rwadef3Definition, rwadef3Operation.queryParameters, operation::attachQueryParameter);
        convertBodiesDataTypes(operationFunctionalPath, rwadef3Definition, rwadef3Operation.bodies, operation::attachBody);
        rwadef3Operation.responses.entrySet().stream()
                .map(entry -> convertResponse(operationFunctionalPath.resolve(RWADef3FunctionalPath.RESPONSES), rwadef3Definition, entry.getKey(), entry.getValue())).
                forEach(operation::attachResponse);
        return operation;
    }

    /**
     * Converts by upper-cased constant name, so the rwadef 4 Method enum must declare a constant
     * with the same name; otherwise valueOf throws IllegalArgumentException.
     */
    private com.obletix.definitions.rwadef4.utils.Method convertOperationMethod(Method rwadef3Method) {
        return com.obletix.definitions.rwadef4.utils.Method.valueOf(rwadef3Method.name().toUpperCase());
    }

    /**
     * The integer status becomes a string both as a path segment and as the response status. For
     * example, 404 becomes 404 under the responses segment of the operation path.
     */
    private Response convertResponse(ElementPath parentFunctionalPath, Definition rwadef3Definition, int responseStatus, com.obletix.definitions.rwadef30.model.Response rwadef3Response) {
        final ElementPath responseFunctionalPath = parentFunctionalPath.resolve(String.valueOf(responseStatus));
        Response response = new Response().status(String.valueOf(responseStatus)).description(rwadef3Response.description);
        // Bodies come before headers, and each body is placed under the response path by its
        // position in the list.
        convertBodiesDataTypes(responseFunctionalPath, rwadef3Definition, rwadef3Response.bodies, response::attachBody);
        convertDataTypes(responseFunctionalPath.resolve(RWADef3FunctionalPath.HEADERS), rwadef3Definition, rwadef3Response.headers, response::attachHeader);
        return response;
    }

    /**
     * Title and content are copied as they are. A section reference is built and registered only
     * when the text names a section; otherwise the text has no section.
     */
    private com.obletix.definitions.rwadef4.Text convertText(com.obletix.definitions.rwadef30.model.Text rwadef3Text) {
        Text text = new Text().title(rwadef3Text.title).content(rwadef3Text.content);
        Optional.ofNullable(rwadef3Text.section)
                .map(section -> Rwadef3References.newSectionReference(rwadef3Text.section))
                .ifPresent(sectionReference -> {
                    referenceMapper.registerRwadef3StringReference(text, "section", sectionReference);
                    text.section(sectionReference);
                });
        return text;
    }

    /**
     * Bodies are a list, not a map, so each one is placed at the BODIES segment plus its index and
     * is mapped with a null name. For example, the second body sits at BODIES with index 1.
     */
    private void convertBodiesDataTypes(ElementPath parentFunctionalPath, Definition rwadef3Definition, List<DataType<?>> rwadef3Datatypes,
                                        Consumer<com.obletix.definitions.rwadef4.types.DataType<?>> attachMethod) {
        for (int i = 0; i < rwadef3Datatypes.size(); i++) {
            final ElementPath bodyFunctionalPath = parentFunctionalPath.resolve(RWADef3FunctionalPath.BODIES, i);
            attachDataTypeAndHandleMessages(dataTypeMapper.mapToRwadef4(bodyFunctionalPath, rwadef3Definition, null, rwadef3Datatypes.get(i)), attachMethod);
        }
    }

    /**
     * For keyed collections such as headers, query parameters and path variables, each map key
     * serves both as the data type's name and as its path segment under the parent path.
     */
    private void convertDataTypes(ElementPath parentFunctionalPath, Definition rwadef3Definition, Map<String, DataType<?>> rwadef3DataTypeMap,
                                  Consumer<com.obletix.definitions.rwadef4.types.DataType<?>> attachMethod) {
        rwadef3DataTypeMap.entrySet().stream()
                .map(entry -> dataTypeMapper.mapToRwadef4(parentFunctionalPath.resolve(entry.getKey()), rwadef3Definition, entry.getKey(), entry.getValue()))
                .forEach(result -> attachDataTypeAndHandleMessages(result, attachMethod));
    }

    /**
     * Every mapped data type passes through here: its messages are merged into the shared result
     * first, and the converted type is then given to the caller's attach method.
     */
    private void attachDataTypeAndHandleMessages(TranslationResult<com.obletix.definitions.rwadef4.types.DataType> result, Consumer<com.obletix.definitions.rwadef4.types.DataType<?>> attachMethod) {
        translationResult.addMessages(result.getMessages());
        attachMethod.accept(result.getResult());
    }

    /**
     * Public entry point: each call converts one source definition with a new converter instance.
     */
    public static TranslationResult<com.obletix.definitions.rwadef4.Definition> convertRwadef30IntoRwadef4(Definition rwadef3Definition) {
        return new Rwadef30ToRwadef4Converter().convertDefinition(rwadef3Definition);
    }
}
