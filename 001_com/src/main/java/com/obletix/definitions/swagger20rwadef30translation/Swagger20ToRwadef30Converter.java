/*
 * Converts a parsed Swagger 2.0 model into an rwadef 3.0 Definition and records conversion
 * warnings in the inherited translation result instead of failing. The static entry point builds a
 * single-use converter whose constructor caches the global parameters and media types, then a
 * fixed sequence of fill steps writes into the definition's contract. Paths are normalised first
 * so that paths differing only in variable names are dropped, keeping one, before resources are
 * built. Each operation then merges resource-level parameters with its own, resolving "$ref"
 * parameters through the global parameter map. Every warning is tagged with an ElementPath naming
 * where in the Swagger document it arose.
 */
package com.obletix.definitions.swagger20rwadef30translation;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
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
import com.obletix.definitions.rwadef30.serializer.RequiredSerialisation;
import com.obletix.definitions.rwadef30.utils.Rwadef30Cleaner;
import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerSectionExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerTextExtension;
import com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20ReferenceUtils;
import com.obletix.definitions.swagger20rwadef30translation.utils.Swagger20TalendExtensionsUtils;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerModelType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerParameterType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerPropertyToSwaggerHeaderParameter;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerPropertyType;
import com.obletix.definitions.swagger20rwadef30translation.utils.SwaggerSecurityDefinitionType;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.StreamUtils;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage.*;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.StreamUtils.distinctByKey;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;

/**
 * Each instance holds one source Swagger and one target Definition and is meant for exactly one
 * conversion; the fill steps write into the shared contract field.
 */
public class Swagger20ToRwadef30Converter extends DefinitionConverter<Swagger, Definition> {

    private final Swagger swagger;
    private final Definition definition;
    private final Contract contract;
    /**
     * Global parameters keyed by name, used only to resolve RefParameter targets; never null
     * thanks to the constructor fallback.
     */
    private final Map<String, Parameter> globalParameters;
    /**
     * Union of the document-level produces and consumes types, used as the contract media types
     * and as the fallback for form bodies without their own consumes.
     */
    private final List<String> globalMediaTypes;

    private Swagger20ToRwadef30Converter(Swagger swagger) {
        super(new TranslationResult<>());
        this.definition = Definition.newDefinition();
        this.contract = definition.contract;
        this.swagger = swagger;
        // An empty map replaces a missing parameters section so reference lookups never
        // dereference null.
        this.globalParameters = MoreObjects.firstNonNull(swagger.getParameters(), new HashMap<>());
        // Produces come first, then consumes, with distinct keeping the first occurrence; for
        // example produces [json] and consumes [json, xml] give [json, xml].
        this.globalMediaTypes = Stream.of(EvalUtils.safeNullList(swagger.getProduces()), EvalUtils.safeNullList(swagger.getConsumes()))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Creates a fresh converter per call, so no state leaks between conversions.
     */
    public static TranslationResult<Definition> convertSwagger20IntoRwadef30(Swagger swagger) {
        return new Swagger20ToRwadef30Converter(swagger).convertSwagger20IntoRwadef30();
    }

    /**
     * The order matters: duplicate paths are removed from the Swagger paths map before
     * fillResources reads it, so removed paths never become resources. The cleaner runs only after
     * the finished definition is set on the result.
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
        TranslationResult<Definition> translationResult = this.translationResult.setResult(definition);
        Rwadef30Cleaner.cleanAfterImport(translationResult);
        return translationResult;
    }

    private void fillMediaTypes() {
        definition.contract.mediaTypes(globalMediaTypes);
    }

    private void fillEndpoints() {
        Optional.ofNullable(this.swagger.getHost()).ifPresent(host -> {
            definition.contract.endpoints(MoreObjects.firstNonNull(this.swagger.getSchemes(), Lists.newArrayList("http"))
                    .stream()
                    .map(scheme -> String.format("%s://%s%s", scheme.toString().toLowerCase(), host, MoreObjects.firstNonNull(this.swagger.getBasePath(), "")))
                    .collect(toLinkedHashMap(Function.identity(), whatever -> new Endpoint())));
        });
    }

    /**
     * A missing info block leaves the definition's info untouched; contact and license are copied
     * only when present.
     */
    private void fillGeneralInformation() {
        Optional.ofNullable(this.swagger.getInfo()).ifPresent(info -> {
            definition.info.description(info.getDescription());
            definition.info.name(info.getTitle());
            definition.info.version(info.getVersion());
            definition.info.termsOfService(info.getTermsOfService());
            fillContact(info);
            fillLicense(info);
        });
    }

    private void fillContact(Info info) {
        Optional.ofNullable(info.getContact()).ifPresent(contact ->
                definition.info.contact(
                        new com.obletix.definitions.rwadef30.model.Contact()
                                .email(contact.getEmail())
                                .name(contact.getName())
                                .url(contact.getUrl())));
    }

    private void fillLicense(Info info) {
        Optional.ofNullable(info.getLicense()).ifPresent(license ->
                definition.info.license(
                        new com.obletix.definitions.rwadef30.model.License()
                                .name(license.getName())
                                .url(license.getUrl())));
    }

    /**
     * Each named security definition becomes a contract security scheme under the same name, with
     * warnings located at "securityDefinitions/<name>".
     */
    private void fillSecurityDefinitions() {
        ElementPath securityDefinitionsPath = new ElementPath("securityDefinitions");
        Optional.ofNullable(this.swagger.getSecurityDefinitions()).ifPresent(securityDefinitions -> {
            securityDefinitions.forEach((name, securitySchemeDefinition) -> {
                contract.securitySchemes.put(name, translateSecurityScheme(securityDefinitionsPath.resolve(name), securitySchemeDefinition));
            });
        });
    }

    private SecurityScheme translateSecurityScheme(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition) {
        // The enum constant is looked up by the definition's simple class name, so valueOf throws
        // IllegalArgumentException for a class with no constant of that name.
        SwaggerSecurityDefinitionType swaggerSecurityType = SwaggerSecurityDefinitionType.valueOf(securitySchemeDefinition.getClass().getSimpleName());
        return swaggerSecurityType.toRwadef30(securityDefinitionPath, securitySchemeDefinition, translationResult);
    }

    /**
     * A missing top-level security list is treated as empty, and through the "without override"
     * variant an empty list yields no contract-level securedBy entries.
     */
    private void fillContractSecurityRequirements() {
        List<SecurityRequirement> securityRequirements = MoreObjects.firstNonNull(swagger.getSecurity(), Collections.emptyList());
        this.contract.securedBy(
                convertSecurityRequirementsWithoutOverride(
                        new ElementPath("security"),
                        securityRequirements.stream()
                                .map(SecurityRequirement::getRequirements)
                                .collect(Collectors.toList())
                )
        );
    }

    /**
     * Differs from the override variant only for an empty list: at contract level an empty list
     * simply means no requirements.
     */
    private List<SecuredBy> convertSecurityRequirementsWithoutOverride(ElementPath elementPath, List<Map<String, List<String>>> securityRequirements) {
        if (securityRequirements == null || securityRequirements.isEmpty()) {
            return Collections.emptyList();
        }
        return convertSecurityRequirementsWithOverride(elementPath, securityRequirements);
    }

    /**
     * For operations, a null list (not declared) gives an empty result, while an explicitly empty
     * list gives a list holding one null entry, which keeps "security disabled" distinct from
     * "inherit contract security".
     */
    private List<SecuredBy> convertSecurityRequirementsWithOverride(ElementPath elementPath, List<Map<String, List<String>>> securityRequirements) {
        if (securityRequirements == null) {
            return Collections.emptyList();
        }
        if (securityRequirements.isEmpty()) {
            return Collections.singletonList(null);
        }
        List<SecuredBy> convertedRequirements = new ArrayList<>();
        for (Map<String, List<String>> requirement : securityRequirements) {
            // A requirement naming more than one scheme cannot be represented, so a warning is
            // raised and only its first scheme survives in convertSecurityRequirement.
            if (requirement.entrySet().size() > 1) {
                SECURITY_COMPOSITION.addMessage(this, elementPath, warning);
            }
            convertedRequirements.add(convertSecurityRequirement(requirement));
        }
        return convertedRequirements;
    }

    /**
     * An empty requirement map becomes null. Otherwise the first entry in map iteration order
     * decides: no scopes gives a plain name wrapper, while {"oauth": ["read", "write"]} gives an
     * object wrapper mapping "oauth" to scopes [read, write].
     */
    private SecuredBy convertSecurityRequirement(Map<String, List<String>> requirement) {
        if (requirement.entrySet().isEmpty()) {
            return null;
        }
        return requirement.entrySet().stream().map(entry -> {
            if (EvalUtils.isNullOrEmpty(entry.getValue())) {
                return new SecuredByStringWrapper(entry.getKey());
            }
            return new SecuredByObjectWrapper()
                    .set(entry.getKey(), new SecuredByObjectContent().scopes(entry.getValue()));
        }).findFirst().get();
    }

    /**
     * The vendor extension is read once from the document root, and its sections and texts maps
     * are converted value by value, keeping their keys.
     */
    private void fillSectionsAndText() {
        Optional<SwaggerExtension> optionalSwaggerExtension = Swagger20TalendExtensionsUtils.getSwaggerExtension(this.swagger, new ElementPath(), this);
        optionalSwaggerExtension.ifPresent(swaggerExtension -> {
            this.contract.sections(StreamUtils.safeMapMapValue(swaggerExtension.sections, this::toSection));
        });
        optionalSwaggerExtension.ifPresent(swaggerExtension -> {
            this.contract.texts(StreamUtils.safeMapMapValue(swaggerExtension.texts, this::toText));
        });
    }

    private Section toSection(SwaggerSectionExtension swaggerSectionExtension) {
        return new Section().description(swaggerSectionExtension.description);
    }

    private Text toText(SwaggerTextExtension swaggerTextExtension) {
        return new Text()
                .title(swaggerTextExtension.title)
                .content(swaggerTextExtension.content)
                .section(swaggerTextExtension.section);
    }

    /**
     * Types keep the order of the Swagger definitions map and are converted one by one, each
     * located at "types/<name>".
     */
    private void fillDataTypes(ElementPath dataTypesPath) {
        Optional.ofNullable(this.swagger.getDefinitions()).ifPresent(definitions -> {
            this.contract.types(definitions.entrySet().stream()
                    .collect(toLinkedHashMap(Map.Entry::getKey, entry -> fillDataType(dataTypesPath.resolve(entry.getKey()), entry.getValue()))));
        });
    }

    private DataType<?> fillDataType(ElementPath modelPath, Model model) {
        // Composed models only raise a warning and are still converted by whichever model type
        // matches their class.
        if (model instanceof ComposedModel) {
            UNSUPPORTED_COMPOSED_MODELS.addMessage(translationResult, modelPath, warning);
        }
        SwaggerModelType swaggerModelType = SwaggerModelType.modelTypeForClass(model.getClass());
        DataType<?> dataType = swaggerModelType.toRwadef30DataType(this, modelPath, swagger.getDefinitions(), model);
        // Only AbstractModel subclasses can carry the extension, so others never get a section
        // assigned.
        if (model instanceof AbstractModel) {
            Swagger20TalendExtensionsUtils.getModelExtension((AbstractModel) model, modelPath, this)
                    .ifPresent(swaggerExtension -> {
                        dataType.section(swaggerExtension.section);
                    });
        }
        return dataType;
    }

    /**
     * Groups paths that are equal after every "{...}" segment is replaced by a placeholder, then
     * keeps one path per group.
     */
    private void checkAndDeleteResourcesDuplicates() {
        if (swagger.getPaths() == null) {
            return;
        }
        LinkedHashMap<String, String> uniformedPaths = new LinkedHashMap<>();
        // The regex replaces a brace, at least one character, then non-slash characters up to the
        // closing brace; "/users/{id}" and "/users/{userId}" both become "/users/PATH_VARIABLE"
        // and so fall into one group.
        swagger.getPaths().forEach((key, value) -> uniformedPaths.put(key, key.replaceAll("\\{.[^/]*\\}", "PATH_VARIABLE")));
        // groupingBy keeps encounter order inside each group, and that order follows the paths
        // map, so the first declared path of a group comes first.
        Map<String, List<Map.Entry<String, String>>> uniformedPathsGroups = uniformedPaths.entrySet().stream()
                .collect(Collectors.groupingBy(Map.Entry::getValue));
        uniformedPathsGroups.entrySet().stream()
                .filter(pathsGroup -> pathsGroup.getValue().size() > 1)
                .forEach(item -> removeResourcesDuplicates(item.getValue()));
    }

    /**
     * The first path of the group is kept and named in the warning; all later ones are listed as
     * duplicates and removed from the map returned by swagger.getPaths().
     */
    private void removeResourcesDuplicates(List<Map.Entry<String, String>> originalPaths) {
        ElementPath elementPath = new ElementPath(originalPaths.get(0).getKey());
        List<String> duplicates = originalPaths.stream().skip(1).map(Map.Entry::getKey).collect(Collectors.toList());
        PATH_DUPLICATES.addMessage(this, elementPath, warning, elementPath, duplicates);
        duplicates.forEach(duplicate -> swagger.getPaths().remove(duplicate));
    }

    /**
     * Resources keep the order of the paths map, which by now holds no normalised duplicates.
     */
    private void fillResources(ElementPath pathsPath) {
        Optional.ofNullable(this.swagger.getPaths()).ifPresent(paths -> {
            this.contract.resources(paths.entrySet().stream()
                    .collect(toLinkedHashMap(Map.Entry::getKey, entry -> {
                        return fillResource(pathsPath.resolve(entry.getKey()), entry.getValue());
                    })));
        });
    }

    /**
     * A null Path value yields an empty Resource; otherwise path variables and operations are
     * built from the same resource-level parameter list.
     */
    private Resource fillResource(ElementPath resourcePath, Path path) {
        return Optional.ofNullable(path).map(safePath -> {
            Map<String, DataType<?>> pathVariables = convertPathParameters(resourcePath, safePath.getOperationMap(), safePath.getParameters());
            Resource resource = new Resource()
                    .pathVariables(pathVariables)
                    .operations(convertOperations(resourcePath, safePath.getOperationMap(), safePath.getParameters()));
            Swagger20TalendExtensionsUtils.getPathExtension(safePath, resourcePath, this)
                    .ifPresent(swaggerExtension -> {
                        resource.section(swaggerExtension.section);
                    });
            return resource;
        }).orElse(new Resource());
    }

    /**
     * Keys become rwadef methods by lowercasing the HttpMethod name (GET becomes get), while the
     * element path uses the original uppercase name.
     */
    private Map<Method, com.obletix.definitions.rwadef30.model.Operation> convertOperations(ElementPath resourcePath, Map<HttpMethod, Operation> operations, List<Parameter> resourceParameters) {
        if (isNullOrEmpty(operations)) {
            return new HashMap<>();
        }
        return operations.entrySet().stream().collect(toLinkedHashMap(
                entry -> Method.valueOf(entry.getKey().toString().toLowerCase()),
                entry -> convertOperation(resourcePath.resolve(entry.getKey().toString()), entry.getValue(), resourceParameters)
        ));
    }

    /**
     * Resource and operation path parameters are compared by name only to warn about overrides;
     * for resource {id} and operation {id, other} the warning lists [id]. The actual path
     * variables are built in convertPathParameters.
     */
    private com.obletix.definitions.rwadef30.model.Operation convertOperation(ElementPath operationPath, Operation operation, List<Parameter> resourceParameters) {
        ElementPath parametersPath = operationPath.resolve("parameters");
        List<String> resourcePathParameterNames = resolveAndFilterParameters(parametersPath, resourceParameters, SwaggerParameterType.PathParameter.filterClass)
                .stream()
                .map(Parameter::getName)
                .collect(Collectors.toList());
        List<String> overridingPathParameters = resolveAndFilterParameters(parametersPath, operation.getParameters(), SwaggerParameterType.PathParameter.filterClass, duplicateParametersHandler(parametersPath, SwaggerParameterType.PathParameter))
                .stream()
                .map(Parameter::getName)
                .filter(resourcePathParameterNames::contains)
                .collect(Collectors.toList());
        if (!EvalUtils.isNullOrEmpty(overridingPathParameters)) {
            PATH_PARAMETER_OVERRIDING.addMessage(this, operationPath, warning, overridingPathParameters);
        }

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
     * Path variables come from the resource-level path parameters, duplicates reported, plus those
     * of the first operation in the map whose names the resource does not already declare; path
     * parameters of later operations are not considered.
     */
    private Map<String, DataType<?>> convertPathParameters(ElementPath resourcePath, Map<HttpMethod, Operation> operations, List<Parameter> parameters) {
        ElementPath parametersPath = resourcePath.resolve("parameters");
        List<Parameter> filteredResourcePathParameters = resolveAndFilterParameters(
                parametersPath,
                parameters,
                SwaggerParameterType.PathParameter.filterClass,
                duplicateParametersHandler(parametersPath, SwaggerParameterType.PathParameter)
        );
        List<String> filteredResourceParametersNames = filteredResourcePathParameters.stream().map(Parameter::getName).collect(Collectors.toList());
        List<Parameter> allPathParameters = new ArrayList<>(filteredResourcePathParameters);
        if (!operations.isEmpty()) {
            Map.Entry<HttpMethod, Operation> firstOperationEntry = operations.entrySet().iterator().next();
            Operation firstOperation = firstOperationEntry.getValue();
            List<Parameter> filteredFirstOperationPathParameters = resolveAndFilterParameters(
                    parametersPath,
                    firstOperation.getParameters(),
                    SwaggerParameterType.PathParameter.filterClass
            ).stream().filter(operationParameter -> !filteredResourceParametersNames.contains(operationParameter.getName())).collect(Collectors.toList());
            allPathParameters.addAll(filteredFirstOperationPathParameters);
        }
        // The merged list is passed with an empty parent list because the resource and
        // first-operation parameters are already combined.
        return convertParameters(resourcePath, allPathParameters, Collections.emptyList(), SwaggerParameterType.PathParameter);
    }

    /**
     * Builds the callback that turns the duplicate names found during filtering into a single
     * warning naming the parameter kind.
     */
    private Consumer<Set<String>> duplicateParametersHandler(ElementPath elementPath, SwaggerParameterType elementType) {
        return (duplicates) -> {
            PARAMETER_DUPLICATES.addMessage(this, elementPath, warning, elementType.displayName, duplicates);
        };
    }

    /**
     * Operation-level parameters are filtered with duplicate reporting, parent parameters without
     * it, then appended; the result maps each remaining name to its converted data type in that
     * order.
     */
    private Map<String, DataType<?>> convertParameters(ElementPath parentElementPath, List<Parameter> parameters, List<Parameter> parentParameters, SwaggerParameterType type) {
        ElementPath parametersPath = parentElementPath.resolve("parameters");
        List<Parameter> filteredParentParameters = resolveAndFilterParameters(parametersPath, parentParameters, type.filterClass);
        List<Parameter> filteredParameters = resolveAndFilterParameters(parametersPath, parameters, type.filterClass, duplicateParametersHandler(parametersPath, type));
        filteredParameters.addAll(filteredParentParameters);
        return filteredParameters.stream()
                .filter(distinctByKey(Parameter::getName))
                .collect(toLinkedHashMap(Parameter::getName,
                        parameter -> type.toRwadef30Parameter(parametersPath, this, swagger.getDefinitions(), parameter)));
    }

    /**
     * Body parameters take precedence: when both body and form parameters exist a warning is
     * raised and form parameters are ignored. Body media types come only from the operation's own
     * consumes, deduplicated, never from the global list.
     */
    private List<DataType<?>> convertBodies(ElementPath parentElementPath, List<String> consumes, List<Parameter> parameters, List<Parameter> parentParameters) {
        ElementPath parametersPath = parentElementPath.resolve("parameters");
        List<Parameter> bodies = convertBodyParameters(parametersPath, parameters, parentParameters, SwaggerParameterType.BodyParameter);
        List<Parameter> formBodies = convertBodyParameters(parametersPath, parameters, parentParameters, SwaggerParameterType.FormParameter);
        if (bodies.isEmpty() && formBodies.isEmpty()) {
            return Collections.emptyList();
        }
        if (!bodies.isEmpty() && !formBodies.isEmpty()) {
            FORM_AND_BODY.addMessage(this, parametersPath, warning);
        }

        // Get the media types (Deduplicated list of [consumes])
        List<String> uniqueBodyConsumes = MoreObjects.firstNonNull(consumes, Collections.<String>emptyList()).stream().distinct().collect(Collectors.toList());
        // Only one body can be represented, so with two or more a warning lists all their names
        // and only the first is converted.
        if (bodies.size() >= 1) {
            if (bodies.size() > 1) {
                List<String> bodiesNames = bodies.stream().map(Parameter::getName).collect(Collectors.toList());
                TOO_MANY_BODY_PARAMETERS.addMessage(this, parametersPath, warning, bodiesNames);
            }
            return Collections.singletonList(SwaggerParameterType.BodyParameter.toRwadef30Parameter(parametersPath, this, swagger.getDefinitions(), Iterables.get(bodies, 0)).mediaTypes(uniqueBodyConsumes));
        }
        return convertFormParameters(parentElementPath, parametersPath, formBodies, uniqueBodyConsumes);
    }

    /**
     * Same merge as convertParameters, operation parameters first and then parent ones, but
     * returns the raw parameters so the caller can count and name them.
     */
    private List<Parameter> convertBodyParameters(ElementPath parametersPath, List<Parameter> parameters, List<Parameter> parentParameters, SwaggerParameterType type) {
        Class<? extends Parameter> bodyFilterClass = type.filterClass;
        List<Parameter> filteredBodyParentParameters = resolveAndFilterParameters(parametersPath, parentParameters, bodyFilterClass);
        List<Parameter> filteredBodyParameters = resolveAndFilterParameters(parametersPath, parameters, bodyFilterClass, duplicateParametersHandler(parametersPath, type));
        filteredBodyParameters.addAll(filteredBodyParentParameters);
        return filteredBodyParameters.stream().filter(distinctByKey(Parameter::getName)).collect(Collectors.toList());
    }

    /**
     * All form parameters become properties of one object body. Its media types come from the
     * operation consumes or, when empty, the global list, keeping only web-form types and warning
     * about the rest.
     */
    private List<DataType<?>> convertFormParameters(ElementPath parentElementPath, ElementPath parametersPath, List<Parameter> formBodies, List<String> uniqueBodyConsumes) {
        List<String> allMediaTypes = (List<String>) EvalUtils.firstNonEmpty(uniqueBodyConsumes, globalMediaTypes).orElse(Collections.emptyList());
        Map<String, DataType<?>> formParameters = formBodies.stream().collect(toLinkedHashMap(
                Parameter::getName,
                parameter -> SwaggerParameterType.FormParameter.toRwadef30Parameter(parametersPath, this, swagger.getDefinitions(), parameter)));
        Set<String> wrongFormats = new LinkedHashSet<>();
        List<String> filteredMediaTypes = allMediaTypes.stream().filter(format -> {
            if (WebFormMediaType.isWebFormMediaType(format)) {
                return true;
            } else {
                wrongFormats.add(format);
                return false;
            }
        }).collect(Collectors.toList());
        ObjectDataType formParamDataType = new ObjectDataType().properties(formParameters);
        if (!wrongFormats.isEmpty()) {
            WEB_FORMS_FORMATS.addMessage(this, parentElementPath, warning, wrongFormats, WebFormMediaType.listWebFormMediaType());
            // When any type was rejected the filtered list is set; when every type passes, the
            // operation's own consumes list is set, which is empty when the types came from the
            // global list.
            formParamDataType.mediaTypes(filteredMediaTypes);
        } else {
            formParamDataType.mediaTypes(uniqueBodyConsumes);
        }
        return Collections.singletonList(formParamDataType);
    }

    /**
     * Keys that fail the status code check are dropped with a warning, and the rest are parsed to
     * integers; "200" becomes 200, while "default" and "600" are dropped.
     */
    private Map<Integer, com.obletix.definitions.rwadef30.model.Response> convertResponses(ElementPath responsesPath, List<String> produces, Map<String, Response> responses) {
        if (EvalUtils.isNullOrEmpty(responses)) {
            return Collections.emptyMap();
        }
        return responses.entrySet().stream()
                .filter(validateStatusCode(responsesPath))
                .collect(toLinkedHashMap(
                        entry -> Integer.parseInt(entry.getKey()),
                        entry -> convertResponse(responsesPath.resolve(entry.getKey()), entry.getValue(), produces)
                ));
    }

    private com.obletix.definitions.rwadef30.model.Response convertResponse(ElementPath responsePath, Response response, List<String> produces) {
        // Each header property is converted to a header parameter; a conversion that throws
        // produces a warning at "headers/<name>" and is skipped. Collecting by name keeps one
        // parameter per name before the usual header conversion.
        List<Parameter> headers = new ArrayList<>(MoreObjects.firstNonNull(response.getHeaders(), Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    try {
                        return SwaggerPropertyToSwaggerHeaderParameter.toSwaggerHeaderParameter(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        INVALID_PARAMETER.addMessage(this, responsePath.resolve("headers").resolve(entry.getKey()), warning);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(toLinkedHashMap(Parameter::getName, Function.identity()))
                .values()
        );
        List<String> uniqueProduces = MoreObjects.firstNonNull(produces, Collections.<String>emptyList()).stream().distinct().collect(Collectors.toList());
        DataType<?> body = Optional.ofNullable(response.getSchema())
                .map(schema -> {
                    SwaggerPropertyType swaggerBodyType = SwaggerPropertyType.propertyTypeForClass(schema.getClass());
                    // A map schema with additionalProperties only raises a warning and is still
                    // converted.
                    if (swaggerBodyType == SwaggerPropertyType.MapProperty && (((MapProperty) schema).getAdditionalProperties() != null)) {
                        ElementPath resolvedResponsePath = responsePath.resolve("body");
                        ADDITIONAL_PROPERTIES.addMessage(translationResult, resolvedResponsePath, warning, resolvedResponsePath.toString());
                    }
                    DataType<?> rwadef3Body = swaggerBodyType.toRwadef30Property(this, responsePath, swagger.getDefinitions(), schema, RequiredSerialisation.SHOW_REQUIRED_ATTRIBUTE)
                            .mediaTypes(uniqueProduces);
                    // Example values are copied in map order as plain Example values; their media
                    // type keys are not kept.
                    if (response.getExamples() != null && !response.getExamples().isEmpty()) {
                        List<Example> examples = response.getExamples().values().stream().map(value -> new Example().value(value)).collect(Collectors.toList());
                        rwadef3Body.examples(examples);
                    }
                    return rwadef3Body;
                }).orElse(null);
        return new com.obletix.definitions.rwadef30.model.Response()
                .description(response.getDescription())
                .headers(convertParameters(responsePath, headers, Collections.emptyList(), SwaggerParameterType.HeaderParameter))
                .addBody(body);
    }

    /**
     * Accepts keys that parse to an integer from 100 to 599 inclusive; an out-of-range number and
     * a non-numeric key each raise a distinct warning, and both are rejected.
     */
    private Predicate<Map.Entry<String, Response>> validateStatusCode(ElementPath responsesPath) {
        return (entry -> {
            String key = entry.getKey();
            try {
                int statusCode = Integer.parseInt(key);
                if (statusCode >= 100 && statusCode <= 599) {
                    return true;
                }
                STATUS_CODE_OUT_OF_BOUND.addMessage(this, responsesPath, warning, key);
            } catch (Exception e) {
                UNRECOGNISED_STATUS_CODE.addMessage(this, responsesPath, warning, key);
            }
            return false;
        });
    }

    /**
     * Variant for parent-level lists, where duplicates are silently dropped by passing a callback
     * that does nothing.
     */
    private List<Parameter> resolveAndFilterParameters(ElementPath parentPath, List<Parameter> unfiltered, Class<? extends Parameter> target) {
        return resolveAndFilterParameters(parentPath, unfiltered, target, (whatever) -> {
        });
    }

    /**
     * References are resolved first, unresolved ones (null) are dropped, then only parameters
     * whose class is the target or a supertype of it are kept. Later parameters with an already
     * seen name are dropped, their names gathered into the set that reaches the handler once.
     */
    private List<Parameter> resolveAndFilterParameters(ElementPath parentPath, List<Parameter> unfiltered, Class<? extends Parameter> target, Consumer<Set<String>> duplicatesHandler) {
        Set<String> duplicates = new HashSet<>();
        List<Parameter> result = Optional.ofNullable(unfiltered)
                .map(safeUnfiltered -> safeUnfiltered.stream()
                        .map(parameter -> resolveEventualParameterReference(parentPath, parameter))
                        .filter(Objects::nonNull)
                        .filter(parameter -> parameter.getClass().isAssignableFrom(target))
                        .filter(distinctByKey(Parameter::getName, duplicates))
                        .collect(Collectors.toList())
                ).orElse(Collections.emptyList());
        if (!duplicates.isEmpty()) {
            duplicatesHandler.accept(duplicates);
        }
        return result;
    }

    /**
     * A RefParameter is replaced by the global parameter with its target name; an unknown name
     * yields null from the map lookup, and a malformed reference yields null plus a warning
     * quoting the raw "$ref". Other parameters are returned unchanged.
     */
    private Parameter resolveEventualParameterReference(ElementPath parentPath, Parameter parameter) {
        if (parameter instanceof RefParameter) {
            RefParameter refParameter = (RefParameter) parameter;
            try {
                return globalParameters.get(Swagger20ReferenceUtils.getTargetModelName((RefParameter) parameter));
            } catch (InvalidReferenceException e) {
                MALFORMED_TYPE_REFERENCE.addMessage(this, parentPath.resolve(parameter.getName()), warning, refParameter.get$ref());
                return null;
            }
        }
        return parameter;
    }
}
