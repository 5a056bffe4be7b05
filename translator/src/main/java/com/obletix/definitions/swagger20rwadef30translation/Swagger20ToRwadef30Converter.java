/*
 * Translates a parsed Swagger 2.0 model into a new rwadef30 Definition, filling its info,
 * endpoints, media types, security schemes, sections, texts, data types and resources from the
 * matching Swagger parts. The static entry point builds a converter whose fields hold the source
 * model, the definition being built and lookup tables for global parameters and model definitions.
 * It then runs the fill steps in a fixed order and returns the shared TranslationResult after a
 * cleanup pass. Most problems that cannot be carried over are not thrown but added to that result
 * as warnings tied to an ElementPath, and the offending piece is dropped, truncated or kept as is.
 * Every parameter list goes through one resolve-and-filter helper that swaps references for global
 * parameters, keeps one parameter class at a time and reports repeated names. Operation-level
 * lists are merged ahead of path-level ones, so the operation wins on name clashes.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.Text;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.utils.Rwadef30Cleaner;
import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerSectionExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerTextExtension;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerModelType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerParameterType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerPropertyToSwaggerHeaderParameter;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerPropertyType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerSecurityDefinitionType;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.obletix.definitions.utils.validation.WebFormMediaType;

import io.swagger.models.AbstractModel;
import io.swagger.models.ComposedModel;
import io.swagger.models.HttpMethod;
import io.swagger.models.Info;
import io.swagger.models.Model;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.SecurityRequirement;
import io.swagger.models.Swagger;
import io.swagger.models.auth.SecuritySchemeDefinition;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.MapProperty;
import io.swagger.models.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.google.common.collect.Lists.newArrayList;
import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.rwadef30.model.Definition.newDefinition;
import static com.obletix.definitions.rwadef30.serializer.RequiredSerialisation.SHOW_REQUIRED_ATTRIBUTE;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.ADDITIONAL_PROPERTIES;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.FORM_AND_BODY;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.INVALID_PARAMETER;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.MALFORMED_TYPE_REFERENCE;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.PARAMETER_DUPLICATES;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.PATH_DUPLICATES;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.PATH_PARAMETER_OVERRIDING;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.SECURITY_COMPOSITION;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.STATUS_CODE_OUT_OF_BOUND;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.TOO_MANY_BODY_PARAMETERS;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.UNRECOGNISED_STATUS_CODE;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.UNSUPPORTED_COMPOSED_MODELS;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.WEB_FORMS_FORMATS;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20ReferenceUtils.getTargetModelName;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getModelExtension;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getPathExtension;
import static com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils.getSwaggerExtension;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.StreamUtils.distinctByKey;
import static com.obletix.definitions.utils.utilitary.StreamUtils.safeMapMapValue;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonList;
import static java.util.function.Function.identity;

/**
 * Each instance converts exactly one Swagger model: the constructor is private and only the static
 * method creates an instance, so the mutable definition and the accumulated messages belong to a
 * single conversion.
 */
public class Swagger20ToRwadef30Converter extends DefinitionConverter<Swagger, Definition> {

    /**
     * The definition under construction; every fill step writes into it, and it becomes the result
     * value at the end of the conversion.
     */
    private final Definition definition = newDefinition();

    /**
     * Alias of the definition's contract, so writes through this field and through
     * definition.contract land in the same object.
     */
    private final Contract contract = definition.contract;

    private final Swagger swagger;
    /**
     * Global parameters keyed by name, used to resolve RefParameter entries; a name missing from
     * this map gives null, and the reference is then dropped by the parameter filter.
     */
    private final Map<String, Parameter> globalParameters;
    /**
     * Model definitions handed to the type and parameter converters so that references to models
     * can be followed; empty when the Swagger model defines none.
     */
    private final Map<String, Model> definitions;
    /**
     * Global produces followed by global consumes, with duplicates removed and first-seen order
     * kept; used as the contract media types and as the fallback candidates for form bodies.
     */
    private final List<String> globalMediaTypes;

    private Swagger20ToRwadef30Converter(Swagger swagger) {
        super(new TranslationResult());
        this.swagger = swagger;
        // firstNonNull keeps later lookups free of null checks: a Swagger model without global
        // parameters yields an empty map.
        this.globalParameters = MoreObjects.firstNonNull(swagger.getParameters(), new HashMap<>());
        // The same for the definitions that references point to.
        this.definitions = MoreObjects.firstNonNull(swagger.getDefinitions(), new HashMap<>());
        // Example: produces [A, B] and consumes [B, C] give [A, B, C], since distinct keeps the
        // first occurrence in stream order.
        globalMediaTypes = Stream.of(EvalUtils.safeNullList(swagger.getProduces())
                , EvalUtils.safeNullList(swagger.getConsumes()))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * The Swagger model must be non-null, because the constructor calls its getters immediately.
     */
    public static TranslationResult<Definition> convertSwagger20IntoRwadef30(Swagger swagger) {
        return new Swagger20ToRwadef30Converter(swagger).convertSwagger20IntoRwadef30();
    }

    /**
     * The duplicate-path removal must come before fillResources, because it deletes entries from
     * the Swagger paths map that fillResources then iterates; the other steps write separate parts
     * of the definition.
     */
    private TranslationResult<Definition> convertSwagger20IntoRwadef30() {
        fillEndpoints();
        fillGeneralInformation();
        fillMediaTypes();
        fillSecurityDefinitions();
        fillSectionsAndText();
        fillDataTypes(new ElementPath("types"));
        fillContractSecurityRequirements();
        checkAndDeleteResourcesDuplicates();
        fillResources(new ElementPath("paths"));

        // translationResult is the inherited field created by the constructor's super call; by now
        // it holds every warning added during the fill steps.
        final TranslationResult<Definition> translationResult = this.translationResult.setResult(definition);

        // Cleanup runs on the finished result, only after every part has been filled.
        Rwadef30Cleaner.cleanAfterImport(translationResult);
        return translationResult;
    }

    /**
     * Contract media types are exactly the merged global produces and consumes computed in the
     * constructor.
     */
    private void fillMediaTypes() {
        definition.contract.mediaTypes(globalMediaTypes);
    }


    private void fillEndpoints() {
        Optional.ofNullable(swagger.getHost()).ifPresent(host -> definition
                .contract
                .endpoints(MoreObjects.<List<?>>firstNonNull(swagger.getSchemes(), newArrayList("http"))
                        .stream()
                        .map(scheme -> String.format("%s://%s%s", scheme.toString()
                                        .toLowerCase(),
                                host,
                                MoreObjects.firstNonNull(swagger.getBasePath(), "")))
                        .collect(toLinkedHashMap(identity(),
                                whatever -> new Endpoint()))));
    }

    /**
     * Does nothing when the Swagger model has no info block; otherwise copies description, title
     * as name, version and terms of service, then the contact and license when present.
     */
    private void fillGeneralInformation() {
        Optional.ofNullable(swagger.getInfo())
                .ifPresent(info -> {
                    definition.info.description(info.getDescription());
                    definition.info.name(info.getTitle());
                    definition.info.version(info.getVersion());
                    definition.info.termsOfService(info.getTermsOfService());

                    fillContact(info);

                    fillLicense(info);
                });
    }

    /**
     * A contact is only created when the Swagger info has one, so an absent contact leaves the
     * definition's contact untouched.
     */
    private void fillContact(Info info) {
        Optional.ofNullable(info.getContact())
                .ifPresent(contact -> definition.info.contact(new com.obletix.definitions.rwadef30.model.Contact()
                        .email(contact.getEmail())
                        .name(contact.getName())
                        .url(contact.getUrl())));
    }

    /**
     * Same rule as the contact: the license is only set when the Swagger info carries one.
     */
    private void fillLicense(Info info) {
        Optional.ofNullable(info.getLicense())
                .ifPresent(license -> definition.info.license(new com.obletix.definitions.rwadef30.model.License()
                        .name(license.getName())
                        .url(license.getUrl())));
    }

    /**
     * Each named Swagger security definition becomes a contract security scheme under the same
     * name, with securityDefinitions/<name> as the path for any warnings.
     */
    private void fillSecurityDefinitions() {
        final ElementPath securityDefinitionsPath = new ElementPath("securityDefinitions");
        Optional.ofNullable(swagger.getSecurityDefinitions())
                .ifPresent(securityDefinitions -> securityDefinitions.forEach((name, securitySchemeDefinition) ->
                        contract.securitySchemes.put(name, translateSecurityScheme(securityDefinitionsPath.resolve(name), securitySchemeDefinition))));
    }

    /**
     * Dispatches on the simple name of the definition's runtime class through the
     * SwaggerSecurityDefinitionType enum; Enum.valueOf throws IllegalArgumentException for a name
     * with no matching constant, and nothing here catches it.
     */
    private SecurityScheme translateSecurityScheme(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition) {
        final SwaggerSecurityDefinitionType swaggerSecurityType = SwaggerSecurityDefinitionType.valueOf(securitySchemeDefinition.getClass().getSimpleName());

        return swaggerSecurityType.toRwadef30(securityDefinitionPath, securitySchemeDefinition, translationResult);
    }

    /**
     * A missing top-level security list is treated as empty, which leaves the contract with no
     * securedBy entries.
     */
    private void fillContractSecurityRequirements() {
        final List<SecurityRequirement> securityRequirements = MoreObjects.<List<SecurityRequirement>>firstNonNull(swagger.getSecurity(), emptyList());
        contract.securedBy(convertSecurityRequirementsWithoutOverride(
                new ElementPath("security"),
                securityRequirements.stream()
                        .map(SecurityRequirement::getRequirements)
                        .collect(Collectors.toList())));
    }

    /**
     * Contract-level variant: null and empty both mean no requirement, so an empty list is
     * returned instead of the null marker produced by the override variant.
     */
    private List<SecuredBy> convertSecurityRequirementsWithoutOverride(ElementPath elementPath, List<Map<String, List<String>>> securityRequirements) {
        if (securityRequirements == null || securityRequirements.isEmpty()) {
            return emptyList();
        }

        return convertSecurityRequirementsWithOverride(elementPath, securityRequirements);
    }

    /**
     * Operation-level variant with three cases: null means the operation sets nothing and gets an
     * empty list; an empty list means the operation explicitly clears security; otherwise one
     * SecuredBy is produced per requirement map, in order.
     */
    private List<SecuredBy> convertSecurityRequirementsWithOverride(ElementPath elementPath, List<Map<String, List<String>>> securityRequirements) {
        if (securityRequirements == null) {
            return emptyList();
        }
        if (securityRequirements.isEmpty()) {
            // The single null element marks an explicit empty requirement; returning an empty list
            // here would make it indistinguishable from the null case.
            return Collections.singletonList(null);
        }

        List<SecuredBy> convertedRequirements = new ArrayList<>();
        for (Map<String, List<String>> requirement : securityRequirements) {
            //If there's several entries, it means that they are complexly composed in swagger. We can't convert it so a warning is raised.
            if (requirement.entrySet().size() > 1) {
                SECURITY_COMPOSITION.addMessage(this, elementPath, warning);
            }
            // A requirement map with several schemes still yields only one entry, because
            // convertSecurityRequirement keeps just the first.
            convertedRequirements.add(convertSecurityRequirement(requirement));
        }

        return convertedRequirements;
    }

    /**
     * An empty map yields null; otherwise only the first entry in the map's iteration order is
     * used. A scheme with no scopes becomes a string wrapper holding the scheme name, and one with
     * scopes becomes an object wrapper mapping the name to its scope list. Example: {oauth: [read,
     * write]} yields an object wrapper for oauth with scopes read and write, while {apiKey: []}
     * yields the string apiKey.
     */
    private SecuredBy convertSecurityRequirement(Map<String, List<String>> requirement) {
        if (requirement.entrySet().isEmpty()) {
            return null;
        }

        return requirement.entrySet()
                .stream()
                .map(entry -> {
                    if (isNullOrEmpty(entry.getValue())) {
                        return new SecuredByStringWrapper(entry.getKey());
                    } else {
                        return new SecuredByObjectWrapper().set(entry.getKey(), new SecuredByObjectContent().scopes(entry.getValue()));
                    }
                })
                .findFirst()
                .get();
    }

    /**
     * The root Swagger extension is looked up once with an empty path; when present, its sections
     * and texts maps are converted value by value with toSection and toText.
     */
    private void fillSectionsAndText() {
        final Optional<SwaggerExtension> optionalSwaggerExtension = getSwaggerExtension(swagger, new ElementPath(), this);
        optionalSwaggerExtension
                .ifPresent(swaggerExtension -> contract.sections(safeMapMapValue(swaggerExtension.sections, this::toSection)));
        optionalSwaggerExtension.ifPresent(swaggerExtension -> contract.texts(safeMapMapValue(swaggerExtension.texts, this::toText)));
    }

    private Section toSection(SwaggerSectionExtension swaggerSectionExtension) {
        return new Section()
                .description(swaggerSectionExtension.description);
    }

    private Text toText(SwaggerTextExtension swaggerTextExtension) {
        return new Text()
                .title(swaggerTextExtension.title)
                .content(swaggerTextExtension.content)
                .section(swaggerTextExtension.section);
    }

    /**
     * Each Swagger model definition becomes a contract data type under the same name, keeping the
     * definitions map's iteration order, with types/<name> as its element path.
     */
    private void fillDataTypes(ElementPath dataTypesPath) {
        Optional.ofNullable(swagger.getDefinitions())
                .ifPresent(definitions -> contract.types(definitions.entrySet()
                        .stream()
                        .collect(toLinkedHashMap(Entry::getKey,
                                entry -> fillDataType(dataTypesPath.resolve(entry.getKey()), entry.getValue())))));
    }

    /**
     * Composed models only add a warning here; they are still passed to the type converter chosen
     * by the model's runtime class. For models extending AbstractModel, a model extension, when
     * present, sets the data type's section.
     */
    private DataType<?> fillDataType(ElementPath modelPath, Model model) {
        if (model instanceof ComposedModel) {
            UNSUPPORTED_COMPOSED_MODELS.addMessage(translationResult, modelPath, warning);
        }
        final SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
        final DataType<?> dataType = swaggerModelType.toRwadef30DataType(this, modelPath, definitions, model);
        if (model instanceof AbstractModel) {
            getModelExtension((AbstractModel) model, modelPath, this)
                    .ifPresent(swaggerExtension -> dataType.section(swaggerExtension.section));
        }

        return dataType;
    }

    //Removes from the swagger paths those that only differ from a previous one by their path variable names
    private void checkAndDeleteResourcesDuplicates() {
        if (swagger.getPaths() == null) {
            return; //No paths present !
        }

        // Maps each original path to a normalized form in which braced variables are replaced by
        // the token PATH_VARIABLE; the LinkedHashMap keeps the paths' iteration order, so each
        // group lists its members in that order.
        final LinkedHashMap<String, String> uniformedPaths = new LinkedHashMap<>();

        // The pattern matches an opening brace, at least one character, then any run without
        // slashes up to a closing brace. Example: /users/{id} and /users/{userId} both become
        // /users/PATH_VARIABLE and fall into one group.
        swagger.getPaths().forEach((key, value) -> uniformedPaths.put(key, key.replaceAll("\\{.[^/]*\\}", "PATH_VARIABLE")));
        // groupingBy keeps each group's list in stream order, so the first member of a group is
        // the path that appeared first.
        final Map<String, List<Entry<String, String>>> uniformedPathsGroups = uniformedPaths.entrySet()
                .stream()
                .collect(Collectors.groupingBy(Entry::getValue));

        // Only groups with more than one path are touched; a path with no look-alike stays as it
        // is.
        uniformedPathsGroups.entrySet().stream()
                .filter(pathsGroup -> pathsGroup.getValue().size() > 1)
                .forEach(item -> removeResourcesDuplicates(item.getValue()));
    }

    /**
     * Keeps the first path of the group and removes every later one from the Swagger paths map
     * itself, so fillResources never sees them. The warning is attached to the kept path and lists
     * the removed ones. Example: for [/a/{x}, /a/{y}, /a/{z}], /a/{y} and /a/{z} are removed.
     */
    private void removeResourcesDuplicates(List<Entry<String, String>> originalPaths) {
        final ElementPath elementPath = new ElementPath(originalPaths.get(0).getKey());
        final List<String> duplicates = originalPaths.stream()
                .skip(1)
                .map(Entry::getKey)
                .collect(Collectors.toList());

        PATH_DUPLICATES.addMessage(this, elementPath, warning, elementPath, duplicates);

        duplicates.forEach(duplicate -> swagger.getPaths()
                .remove(duplicate));
    }

    /**
     * Converts each remaining path into a resource under its original key, with paths/<key> as the
     * element path.
     */
    private void fillResources(ElementPath pathsPath) {
        Optional.ofNullable(swagger.getPaths())
                .ifPresent(paths -> contract.resources(paths.entrySet()
                        .stream()
                        .collect(toLinkedHashMap(Entry::getKey,
                                entry -> fillResource(pathsPath.resolve(entry.getKey()), entry.getValue())))));
    }

    /**
     * A null Path value still yields an entry, mapped to an empty Resource. Otherwise path
     * variables come from convertPathParameters, operations from convertOperations, and a path
     * extension, if present, sets the section.
     */
    private Resource fillResource(ElementPath resourcePath, Path path) {
        return Optional.ofNullable(path)
                .map(safePath -> {
                    final Map<String, DataType<?>> pathVariables = convertPathParameters(resourcePath, safePath.getOperationMap(), safePath.getParameters());
                    final Resource resource = new Resource()
                            .pathVariables(pathVariables)
                            .operations(convertOperations(resourcePath, safePath.getOperationMap(), safePath.getParameters()));
                    getPathExtension(safePath, resourcePath, this)
                            .ifPresent(swaggerExtension -> resource.section(swaggerExtension.section));
                    return resource;
                })
                .orElse(new Resource());
    }

    private Map<Method, com.obletix.definitions.rwadef30.model.Operation> convertOperations(ElementPath resourcePath, Map<HttpMethod, Operation> operations,
                                                                                            List<Parameter> resourceParameters) {
        // Null or empty operations give an empty map, so the resource is always handed a non-null
        // operations map.
        if (isNullOrEmpty(operations)) {
            return new HashMap<>();
        }

        // Each HTTP method name is lower-cased before Method.valueOf, so the lower-cased name must
        // match a Method constant exactly or valueOf throws; the element path uses the method's
        // toString unchanged.
        return operations.entrySet()
                .stream()
                .collect(toLinkedHashMap(entry -> Method.valueOf(entry.getKey()
                                .toString()
                                .toLowerCase()),
                        entry -> convertOperation(resourcePath.resolve(entry.getKey()
                                        .toString()),
                                entry.getValue(),
                                resourceParameters)));
    }

    private com.obletix.definitions.rwadef30.model.Operation convertOperation(ElementPath operationPath, Operation operation,
                                                                              List<Parameter> resourceParameters) {
        final ElementPath parametersPath = operationPath.resolve("parameters");
        // Names of the path-level path parameters, with references resolved; repeated names in
        // that list are not reported again here, since convertPathParameters already reports them.
        final List<String> resourcePathParameterNames = resolveAndFilterParameters(parametersPath,
                resourceParameters,
                SwaggerParameterType.PathParameter.filterClass).stream()
                .map(Parameter::getName)
                .collect(Collectors.toList());
        // Operation path parameters whose names also appear at path level; repeated names among
        // the operation's own path parameters are reported, and any redefined names produce one
        // warning listing them.
        final List<String> overridingPathParameters = resolveAndFilterParameters(parametersPath,
                operation.getParameters(),
                SwaggerParameterType.PathParameter.filterClass,
                duplicateParametersHandler(parametersPath, SwaggerParameterType.PathParameter)).stream()
                .map(Parameter::getName)
                .filter(resourcePathParameterNames::contains)
                .collect(Collectors.toList());

        if (!isNullOrEmpty(overridingPathParameters)) {
            PATH_PARAMETER_OVERRIDING.addMessage(this, operationPath, warning, overridingPathParameters);
        }

        // Query parameters and headers merge the operation's list with the path-level list,
        // operation first; bodies follow the operation's consumes; responses use the operation's
        // produces only; security uses the override variant so an explicit empty list clears it.
        return new com.obletix.definitions.rwadef30.model.Operation()
                .description(operation.getDescription())
                .operationId(operation.getOperationId())
                .name(operation.getSummary())
                .tags(operation.getTags())
                .queryParameters(convertParameters(operationPath, operation.getParameters(), resourceParameters, SwaggerParameterType.QueryParameter))
                .headers(convertParameters(operationPath, operation.getParameters(), resourceParameters, SwaggerParameterType.HeaderParameter))
                .bodies(convertBodies(operationPath, operation.getConsumes(), operation.getParameters(), resourceParameters))
                .responses(convertResponses(operationPath.resolve("responses"), operation.getProduces(), operation.getResponses()))
                .securedBy(convertSecurityRequirementsWithOverride(operationPath.resolve("security"), operation.getSecurity()));
    }

    /**
     * Path variables are the path-level path parameters plus, from the first operation in the
     * operation map's iteration order only, those path parameters whose names are not already
     * defined at path level. Path parameters declared only by later operations are not included.
     * Example: path level declares id, and if GET comes first declaring id and version while POST
     * declares extra, the result holds id from path level and version from GET.
     */
    private Map<String, DataType<?>> convertPathParameters(ElementPath resourcePath, Map<HttpMethod, Operation> operations, List<Parameter> parameters) {
        final ElementPath parametersPath = resourcePath.resolve("parameters");
        final List<Parameter> filteredResourcePathParameters = resolveAndFilterParameters(parametersPath,
                parameters,
                SwaggerParameterType.PathParameter.filterClass,
                duplicateParametersHandler(parametersPath, SwaggerParameterType.PathParameter));
        final List<String> filteredResourceParametersNames = filteredResourcePathParameters.stream()
                .map(Parameter::getName)
                .collect(Collectors.toList());

        final List<Parameter> allPathParameters = new ArrayList<>(filteredResourcePathParameters);

        //We add the path parameter of the first operation encountered
        if (!operations.isEmpty()) {
            final Entry<HttpMethod, Operation> firstOperationEntry = operations.entrySet().iterator().next();
            final Operation firstOperation = firstOperationEntry.getValue();
            final List<Parameter> filteredFirstOperationPathParameters = resolveAndFilterParameters(parametersPath,
                    firstOperation.getParameters(),
                    SwaggerParameterType.PathParameter.filterClass)
                    .stream()
                    .filter(operationParameter -> !filteredResourceParametersNames.contains(operationParameter.getName()))
                    .collect(Collectors.toList());

            allPathParameters.addAll(filteredFirstOperationPathParameters);
        }

        // An empty parent list is passed because the merge with the first operation was already
        // done above.
        return convertParameters(resourcePath,
                allPathParameters,
                Collections.emptyList(),
                SwaggerParameterType.PathParameter);
    }

    /**
     * Builds a handler that reports the repeated names of one parameter kind as a single warning
     * at the given path.
     */
    private Consumer<Set<String>> duplicateParametersHandler(ElementPath elementPath, SwaggerParameterType elementType) {
        return duplicates -> PARAMETER_DUPLICATES.addMessage(this, elementPath, warning, elementType.displayName, duplicates);
    }

    /**
     * Merges two parameter lists of one kind into a name-keyed map of data types. Both are
     * resolved and filtered to the kind's class, and the child list comes first, so on a name
     * clash the child's parameter is kept and the parent's is dropped. Repeated names inside the
     * child list are reported; inside the parent list they are filtered without a warning.
     * Example: a path-level query parameter limit and an operation query parameter limit leave
     * only the operation's limit.
     */
    private Map<String, DataType<?>> convertParameters(ElementPath parentElementPath, List<Parameter> parameters,
                                                       List<Parameter> parentParameters, SwaggerParameterType type) {
        final ElementPath parametersPath = parentElementPath.resolve("parameters");
        final List<Parameter> filteredParentParameters = resolveAndFilterParameters(parametersPath,
                parentParameters,
                type.filterClass);
        final List<Parameter> filteredParameters = resolveAndFilterParameters(parametersPath,
                parameters,
                type.filterClass,
                duplicateParametersHandler(parametersPath, type));


        filteredParameters.addAll(filteredParentParameters);

        return filteredParameters.stream()
                .filter(distinctByKey(Parameter::getName))
                .collect(toLinkedHashMap(Parameter::getName,
                        parameter -> type.toRwadef30Parameter(parametersPath,
                                this,
                                definitions,
                                parameter)));
    }

    /**
     * Produces at most one body data type. Body parameters win over form parameters: if both exist
     * a warning is added and the form parameters are ignored. Media types come from the
     * operation's consumes with duplicates removed, and a null consumes list gives an empty list
     * rather than the global types.
     */
    private List<DataType<?>> convertBodies(ElementPath parentElementPath, List<String> consumes,
                                            List<Parameter> parameters, List<Parameter> parentParameters) {
        final ElementPath parametersPath = parentElementPath.resolve("parameters");

        final List<Parameter> bodies = convertBodyParameters(parametersPath, parameters, parentParameters, SwaggerParameterType.BodyParameter);
        final List<Parameter> formBodies = convertBodyParameters(parametersPath, parameters, parentParameters, SwaggerParameterType.FormParameter);

        if (bodies.isEmpty() && formBodies.isEmpty()) {
            return emptyList();
        }
        if (!bodies.isEmpty() && !formBodies.isEmpty()) {
            FORM_AND_BODY.addMessage(this, parametersPath, warning);
        }

        List<String> uniqueBodyConsumes =
                MoreObjects.<List<String>>firstNonNull(consumes, emptyList()).stream()
                        .distinct()
                        .collect(Collectors.toList());

        // With several body parameters only the first, after operation-first merging, is
        // converted, and all their names are listed in a warning. Example: operation bodies a and
        // b plus a path-level body c give a warning naming a, b and c and a data type built from
        // a.
        if (bodies.size() >= 1) {
            if (bodies.size() > 1) {
                final List<String> bodiesNames = bodies.stream()
                        .map(Parameter::getName)
                        .collect(Collectors.toList());

                TOO_MANY_BODY_PARAMETERS.addMessage(this, parametersPath, warning, bodiesNames);
            }

            return singletonList(SwaggerParameterType.BodyParameter.toRwadef30Parameter(parametersPath,
                    this,
                    definitions,
                    Iterables.get(bodies, 0))
                    .mediaTypes(uniqueBodyConsumes));
        }

        // Only form parameters remain at this point; they are gathered into one object type.
        return convertFormParameters(parentElementPath, parametersPath, formBodies, uniqueBodyConsumes);
    }

    /**
     * Same merge rule as convertParameters, operation list first and filtered by name, but it
     * returns the resolved Swagger parameters so the caller can count and name them before
     * converting.
     */
    private List<Parameter> convertBodyParameters(ElementPath parametersPath, List<Parameter> parameters, List<Parameter> parentParameters,
                                                  SwaggerParameterType type) {
        final Class<? extends Parameter> bodyFilterClass = type.filterClass;
        final List<Parameter> filteredBodyParentParameters = resolveAndFilterParameters(parametersPath,
                parentParameters,
                bodyFilterClass);
        final List<Parameter> filteredBodyParameters = resolveAndFilterParameters(parametersPath,
                parameters,
                bodyFilterClass,
                duplicateParametersHandler(parametersPath, type));

        filteredBodyParameters.addAll(filteredBodyParentParameters);

        return filteredBodyParameters.stream()
                .filter(distinctByKey(Parameter::getName))
                .collect(Collectors.toList());
    }

    /**
     * Packs all form parameters into one object data type whose properties are keyed by parameter
     * name. Candidate media types are picked by EvalUtils.firstNonEmpty from the operation's
     * consumes and then the global media types. Any candidate that WebFormMediaType does not
     * accept is collected and reported once, together with the list of accepted types.
     */
    private List<DataType<?>> convertFormParameters(ElementPath parentElementPath, ElementPath parametersPath,
                                                    List<Parameter> formBodies,
                                                    List<String> uniqueBodyConsumes) {
        final List<String> allMediaTypes = EvalUtils.firstNonEmpty(uniqueBodyConsumes, globalMediaTypes)
                .orElse(emptyList());

        final Map<String, DataType<?>> formParameters = formBodies.stream()
                .collect(toLinkedHashMap(Parameter::getName,
                        parameter -> SwaggerParameterType.FormParameter.toRwadef30Parameter(parametersPath,
                                this,
                                definitions,
                                parameter)));

        // A LinkedHashSet keeps the rejected types distinct and in the order they were met, for
        // the warning text.
        final Set<String> wrongFormats = new LinkedHashSet<>();
        final List<String> filteredMediaTypes = allMediaTypes.stream()
                .filter(format -> {
                    if (WebFormMediaType.isWebFormMediaType(format)) {
                        return true;
                    }

                    wrongFormats.add(format);

                    return false;
                }).collect(Collectors.toList());

        final ObjectDataType formParamDataType = new ObjectDataType()
                .properties(formParameters);

        // When a candidate was rejected only the accepted candidates become the media types;
        // otherwise the operation's deduplicated consumes list is set.
        if (!wrongFormats.isEmpty()) {
            WEB_FORMS_FORMATS.addMessage(this, parentElementPath, warning, wrongFormats, WebFormMediaType.listWebFormMediaType());
            formParamDataType.mediaTypes(filteredMediaTypes);
        } else {
            formParamDataType.mediaTypes(uniqueBodyConsumes);

        }

        return singletonList(formParamDataType);
    }

    /**
     * Example: keys 200, 404, default and 700 keep 200 and 404; default gets an unrecognised-code
     * warning and 700 an out-of-bound one. Because the filter runs first, parseInt in the key
     * mapper only sees keys that already parsed.
     */
    private Map<Integer, com.obletix.definitions.rwadef30.model.Response> convertResponses(ElementPath responsesPath, List<String> produces,
                                                                                           Map<String, Response> responses) {
        if (EvalUtils.isNullOrEmpty(responses)) {
            return emptyMap();
        }

        return responses.entrySet()
                .stream()
                .filter(validateStatusCode(responsesPath))
                .collect(toLinkedHashMap(entry -> Integer.parseInt(entry.getKey()),
                        entry -> convertResponse(responsesPath.resolve(entry.getKey()), entry.getValue(), produces)));
    }

    /**
     * Each header property is turned into a header parameter; a failing conversion adds a warning
     * at headers/<name> and that header is skipped. The surviving parameters then go through
     * convertParameters with no parent list, giving a name-keyed map of header types.
     */
    private com.obletix.definitions.rwadef30.model.Response convertResponse(ElementPath responsePath, Response response, List<String> produces) {
        final List<Parameter> headers = new ArrayList<>(MoreObjects.<Map<String, Property>>firstNonNull(response.getHeaders(),
                Collections.emptyMap())
                .entrySet()
                .stream()
                .map(entry -> {
                    try {
                        return SwaggerPropertyToSwaggerHeaderParameter.toSwaggerHeaderParameter(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        INVALID_PARAMETER.addMessage(this,
                                responsePath.resolve("headers")
                                        .resolve(entry.getKey()),
                                warning);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(toLinkedHashMap(Parameter::getName,
                        identity()))
                .values());
        final List<String> uniqueProduces = MoreObjects.<List<String>>firstNonNull(produces, Collections.emptyList()).stream()
                .distinct()
                .collect(Collectors.toList());
        // Without a schema the body stays null and is still passed to addBody. With one, the
        // converter is picked from the schema's runtime class, the produces list with duplicates
        // removed becomes its media types, and every example value, whatever its key, is wrapped
        // as an Example.
        final DataType<?> body = Optional.ofNullable(response.getSchema())
                .map(schema -> {
                    final SwaggerPropertyType swaggerBodyType = SwaggerPropertyType.propertyTypeForClass(schema.getClass());

                    // A map schema that carries an additionalProperties value adds a warning at
                    // the response's body path; conversion still goes on.
                    if ((swaggerBodyType == SwaggerPropertyType.MapProperty) && (((MapProperty) schema).getAdditionalProperties() != null)) {
                        final ElementPath resolvedResponsePath = responsePath.resolve("body");
                        ADDITIONAL_PROPERTIES.addMessage(translationResult, resolvedResponsePath, warning, resolvedResponsePath.toString());
                    }

                    final DataType<?> rwadef3Body = swaggerBodyType.toRwadef30Property(this, responsePath, definitions, schema, SHOW_REQUIRED_ATTRIBUTE).mediaTypes(uniqueProduces);
                    if ((response.getExamples() != null) && (!response.getExamples().isEmpty())) {
                        final List<Example> examples = response.getExamples().values().stream().map(value -> new Example().value(value)).collect(Collectors.toList());
                        rwadef3Body.examples(examples);
                    }
                    return rwadef3Body;
                })
                .orElse(null);

        return new com.obletix.definitions.rwadef30.model.Response()
                .description(response.getDescription())
                .headers(convertParameters(responsePath, headers, Collections.emptyList(), SwaggerParameterType.HeaderParameter))
                .addBody(body);
    }

    /**
     * A key is accepted only when it parses as an int in the inclusive range 100 to 599. A parse
     * failure adds an unrecognised-code warning and an integer outside the range adds an
     * out-of-bound warning; in both cases the entry is rejected.
     */
    private Predicate<Entry<String, Response>> validateStatusCode(ElementPath responsesPath) {
        return entry -> {
            final String key = entry.getKey();
            try {
                final int statusCode = Integer.parseInt(key);
                if ((statusCode >= 100) && (statusCode <= 599)) {
                    return true;
                }
                STATUS_CODE_OUT_OF_BOUND.addMessage(this, responsesPath, warning, key);
            } catch (Exception e) {
                UNRECOGNISED_STATUS_CODE.addMessage(this, responsesPath, warning, key);
            }

            return false;
        };
    }

    /**
     * Variant for lists whose repeated names should not be reported: the handler does nothing.
     */
    private List<Parameter> resolveAndFilterParameters(ElementPath parentPath, List<Parameter> unfiltered, Class<? extends Parameter> target) {
        return resolveAndFilterParameters(parentPath, unfiltered, target, whatever -> {
        });
    }

    /**
     * References are replaced by global parameters, unresolved ones are dropped, and the rest are
     * kept only when the target class is their runtime class or a subclass of it, which selects
     * one parameter kind. The kept parameters are then filtered by name through distinctByKey,
     * which is also given the duplicates set. A null list yields an empty list.
     */
    private List<Parameter> resolveAndFilterParameters(ElementPath parentPath, List<Parameter> unfiltered, Class<? extends Parameter> target,
                                                       Consumer<Set<String>> duplicatesHandler) {
        final Set<String> duplicates = new HashSet<>();
        final List<Parameter> result = Optional.ofNullable(unfiltered)
                .map(safeUnfiltered -> safeUnfiltered.stream()
                        .map(parameter -> resolveEventualParameterReference(parentPath, parameter))
                        .filter(Objects::nonNull)
                        .filter(parameter -> parameter.getClass()
                                .isAssignableFrom(target))
                        .filter(distinctByKey(Parameter::getName, duplicates))
                        .collect(Collectors.toList()))
                .orElse(emptyList());

        // The handler runs once, after the stream has finished, and only when some names were
        // recorded as duplicates.
        if (!duplicates.isEmpty()) {
            duplicatesHandler.accept(duplicates);
        }

        return result;
    }

    /**
     * A RefParameter is replaced by the global parameter its reference names, or by null when no
     * global parameter has that name. A malformed reference adds a warning under the parameter's
     * name and also yields null; callers drop nulls. Any other parameter is returned unchanged.
     */
    private Parameter resolveEventualParameterReference(ElementPath parentPath, Parameter parameter) {
        if (parameter instanceof RefParameter) {
            final RefParameter refParameter = (RefParameter) parameter;
            try {
                return this.globalParameters.get(getTargetModelName(((RefParameter) parameter)));
            } catch (InvalidReferenceException e) {
                MALFORMED_TYPE_REFERENCE.addMessage(this, parentPath.resolve(parameter.getName()), warning, refParameter.get$ref());
                return null;
            }
        }

        return parameter;
    }
}
