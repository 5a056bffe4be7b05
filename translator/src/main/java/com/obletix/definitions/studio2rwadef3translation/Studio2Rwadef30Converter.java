/*
 * Translates a Studio2Definition tree into a Definition of the rwadef30 model, recording
 * recoverable problems such as bad endpoints, parameter types or response codes as warnings in a
 * TranslationResult. The static entry point builds a fresh converter, which converts info first
 * and then the contract. In the contract, representations become named data types first, storing
 * each representation's variant media types, and only then are resources, operations, parameters,
 * responses and payload bodies converted, so body conversion can look those media types up. Output
 * maps are LinkedHashMaps filled from the source's explicit order lists, and the finished result
 * is passed to Rwadef30Cleaner before being returned.
 */
package com.obletix.definitions.studio2rwadef3translation;

import com.google.common.collect.BoundType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.License;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.Response;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.Text;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.utils.Rwadef30Cleaner;
import com.obletix.definitions.studio2rwadef3translation.model.S2Contract;
import com.obletix.definitions.studio2rwadef3translation.model.S2License;
import com.obletix.definitions.studio2rwadef3translation.model.S2Method;
import com.obletix.definitions.studio2rwadef3translation.model.S2Operation;
import com.obletix.definitions.studio2rwadef3translation.model.S2Parameter;
import com.obletix.definitions.studio2rwadef3translation.model.S2Payload;
import com.obletix.definitions.studio2rwadef3translation.model.S2Property;
import com.obletix.definitions.studio2rwadef3translation.model.S2Representation;
import com.obletix.definitions.studio2rwadef3translation.model.S2Resource;
import com.obletix.definitions.studio2rwadef3translation.model.S2Response;
import com.obletix.definitions.studio2rwadef3translation.model.S2Section;
import com.obletix.definitions.studio2rwadef3translation.model.S2SecurityScheme;
import com.obletix.definitions.studio2rwadef3translation.model.S2Text;
import com.obletix.definitions.studio2rwadef3translation.model.S2Variant;
import com.obletix.definitions.studio2rwadef3translation.model.Studio2Definition;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Holds per-conversion state in its two instance fields, so reusing an instance would mix warnings
 * and media types from several definitions; the static entry point creates a new instance for each
 * call.
 */
public class Studio2Rwadef30Converter {

    /**
     * Closed on both ends, so 0 and 599 are accepted status codes while -1 and 600 are rejected by
     * convertResponses with a warning.
     */
    private static final Range<Integer> ACCEPTED_STATUS_CODES_RANGE = Range.range(0, BoundType.CLOSED, 599, BoundType.CLOSED);
    /**
     * Maps each Studio2 scheme type to the rwadef30 type of the same name;
     * getRwadef30SecurityScheme consults it only for non-OAuth2 schemes, and a type absent from
     * the map yields a null scheme type because ImmutableMap.get returns null for missing keys.
     */
    private static final Map<S2SecurityScheme.SchemeType, SecurityScheme.SchemeType> STUDIO2_TO_RWADEF3_SECURITY_SCHEME_TYPE = new ImmutableMap.Builder<S2SecurityScheme.SchemeType, SecurityScheme.SchemeType>()
        .put(S2SecurityScheme.SchemeType.BASIC, SecurityScheme.SchemeType.BASIC)
        .put(S2SecurityScheme.SchemeType.DIGEST, SecurityScheme.SchemeType.DIGEST)
        .put(S2SecurityScheme.SchemeType.PASS_THROUGH, SecurityScheme.SchemeType.PASS_THROUGH)
        .put(S2SecurityScheme.SchemeType.OAUTH1, SecurityScheme.SchemeType.OAUTH1)
        .put(S2SecurityScheme.SchemeType.OAUTH2, SecurityScheme.SchemeType.OAUTH2)
        .put(S2SecurityScheme.SchemeType.CUSTOM, SecurityScheme.SchemeType.CUSTOM)
        .build();
    /**
     * Shared sink for every warning raised during one conversion; convertDefinition attaches the
     * built Definition to it at the end, so warnings and result travel together.
     */
    private TranslationResult<Definition> readerTranslationResult = new TranslationResult<Definition>();
    /**
     * Filled by handleVariants while representations are converted, keyed by representation name,
     * and read by getFormatsFromPayload when bodies are converted; each converted representation
     * has an entry, possibly an empty list.
     */
    private Map<String, List<String>> representationToMediaTypes = new HashMap<>();

    /**
     * A new converter per call keeps warnings and the media-type map from carrying over between
     * conversions.
     */
    public static TranslationResult<Definition> convertStudio2IntoRwadef30(final Studio2Definition studio2Definition) {
        return new Studio2Rwadef30Converter().convertDefinition(studio2Definition);
    }

    /**
     * Info is built only when the definition is non-null, and a definition without a contract gets
     * a null contract. The builder chain evaluates info before contract, and Rwadef30Cleaner runs
     * only after both are set on the result.
     */
    private TranslationResult<Definition> convertDefinition(final Studio2Definition studio2Definition) {
        Definition definition = Definition.newDefinition()
            .info(Optional.ofNullable(studio2Definition).map(this::convertInfo).orElse(null))
            .contract(convertContract(studio2Definition));

        // setResult returns the result object that already holds the warnings gathered by the
        // conversion steps above.
        TranslationResult<Definition> translationResult = readerTranslationResult.setResult(definition);
        Rwadef30Cleaner.cleanAfterMigration(translationResult);

        return translationResult;
    }

    /**
     * Name and description come from the contract, so a definition without a contract still gets
     * an Info carrying license, terms of service and version, with null name and description.
     */
    private Info convertInfo(Studio2Definition definition) {
        Optional<S2Contract> contract = Optional.ofNullable(definition.contract);
        return new Info()
            .name(contract.map(S2Contract::getName).orElse(null))
            .description(contract.map(S2Contract::getDescription).orElse(null))
            .license(convertLicense(definition.license))
            .termsOfService(definition.termsOfService)
            .version(definition.version);
    }

    /**
     * A null license gives a null License rather than an empty one, so Info then has no license.
     */
    private License convertLicense(S2License s2license) {
        return Optional.ofNullable(s2license)
            .map(license -> new License().name(license.name).url(license.url))
            .orElse(null);
    }

    /**
     * Representations are converted before resources because convertPayloadToBody, reached through
     * convertResources, reads the media types that convertRepresentationsToDataTypes stores;
     * swapping these lines would leave body media types null. Security schemes go into a local so
     * their keys can also feed securedBy.
     */
    private Contract convertContract(Studio2Definition studio2Definition) {
        S2Contract studio2Contract = studio2Definition.contract;
        if (studio2Contract == null) {
            return null;
        }
        Map<String, DataType<?>> createdRwadef3DataTypes = convertRepresentationsToDataTypes(studio2Contract.representations);
        Map<String, Resource> createdRwadef3Resources = convertResources(studio2Contract.resources);
        Map<String, SecurityScheme> securitySchemes = convertSecuritySchemes(studio2Contract.securitySchemes);

        // Every converted security scheme is also listed in securedBy, in the same order as the
        // schemes map, so the contract is secured by all of its schemes. Endpoints come from the
        // definition-level endpointsOrder, not from the contract.
        return new Contract()
            .endpoints(convertEndpoints(studio2Definition.endpointsOrder))
            .securitySchemes(securitySchemes)
            .securedBy(securitySchemes.keySet().stream().map(SecuredByStringWrapper::new).collect(Collectors.toList()))
            .types(createdRwadef3DataTypes)
            .resources(createdRwadef3Resources)
            .texts(convertTexts(studio2Contract.texts))
            .unsortedElementOrder(convertUnsortedElementOrder(studio2Contract.unsortedElementsOrder))
            .sections(convertSections(studio2Contract.sections, studio2Contract.sectionsOrder));
    }

    /**
     * Keeps the source map's iteration order and expects a non-null map. Text.content is taken
     * from the Studio2 description field.
     */
    private Map<String, Text> convertTexts(Map<String, S2Text> texts) {
        Map<String, Text> rwadef30Texts = new LinkedHashMap<>();
        texts.forEach((name, text) -> rwadef30Texts.put(
            name,
            new Text()
                .title(text.title)
                .section(text.section)
                .content(text.description))
            );

        return rwadef30Texts;
    }

    /**
     * Each scheme keeps its Studio2 name as key, in source iteration order; the source map must be
     * non-null.
     */
    private Map<String, SecurityScheme> convertSecuritySchemes(Map<String, S2SecurityScheme> securitySchemes) {
        Map<String, SecurityScheme> rwadef30SecuritySchemes = new LinkedHashMap<>();
        securitySchemes.forEach((name, securityScheme) -> rwadef30SecuritySchemes.put(name, getRwadef30SecurityScheme(securityScheme)));

        return rwadef30SecuritySchemes;
    }

    /**
     * The OAuth2 branch returns early so it can attach a settings object; every other type gets
     * only type and description, with no settings.
     */
    private SecurityScheme getRwadef30SecurityScheme(S2SecurityScheme securityScheme) {
        // Special case for OAuth2 - default OAuth2 grant is set to implicit
        if (securityScheme.type == S2SecurityScheme.SchemeType.OAUTH2) {
            return new SecurityScheme()
                .type(SecurityScheme.SchemeType.OAUTH2)
                .description(securityScheme.description)
                .settings(new SecuritySchemeSettings()
                    .addAuthorizationGrant(SecuritySchemeSettings.OAuth2Grant.IMPLICIT));
        } else {
            SecurityScheme.SchemeType schemeType = STUDIO2_TO_RWADEF3_SECURITY_SCHEME_TYPE.get(securityScheme.type);
            return new SecurityScheme()
                .type(schemeType)
                .description(securityScheme.description);
        }
    }

    /**
     * Each key in endpointsOrder becomes an empty Endpoint, in list order. A null key is skipped
     * with an INVALID_ENDPOINT warning at the endpoints path, and a duplicate key replaces the
     * earlier empty Endpoint, so duplicates collapse to one entry.
     */
    private Map<String, Endpoint> convertEndpoints(List<String> endpointsOrder) {
        Map<String, Endpoint> rwadef30Endpoints = new LinkedHashMap<>();
        endpointsOrder.forEach(endpointKey -> {
            if (endpointKey == null) {
                Studio2Rwadef30ConversionMessage.INVALID_ENDPOINT.addMessage(readerTranslationResult, new ElementPath("endpoints"), ValidationMessage.Type.warning, (Object) null);
                return;
            }
            rwadef30Endpoints.put(endpointKey, new Endpoint());
        });

        return rwadef30Endpoints;
    }

    /**
     * A null list stays null rather than becoming empty; each entry is rewritten by
     * convertJsonPointer, keeping order and duplicates.
     */
    private List<String> convertUnsortedElementOrder(List<String> unsortedElementsOrder) {
        return Optional.ofNullable(unsortedElementsOrder)
            .map(list -> list.stream()
                    .map(this::convertJsonPointer)
                    .collect(Collectors.toList()))
            .orElse(null);
    }

    /**
     * The output follows sectionsOrder, not the iteration order of the sections map, so a section
     * absent from sectionsOrder is dropped. Each key in sectionsOrder must exist in sections,
     * since convertSection reads fields of the looked-up value directly.
     */
    private Map<String, Section> convertSections(Map<String, S2Section> sections, List<String> sectionsOrder) {
        Map<String, Section> rwadef30Sections = new LinkedHashMap<>();
        sectionsOrder
            .forEach(sectionKey -> rwadef30Sections.put(sectionKey, convertSection(sections.get(sectionKey))));

        return rwadef30Sections;
    }

    /**
     * Element order entries are references, so they pass through the same reference translation as
     * the unsorted element order; a null list stays null.
     */
    private Section convertSection(S2Section section) {
        return new Section()
            .elementOrder(Optional.ofNullable(section.elementsOrder)
                    .map(list -> list.stream()
                            .map(this::convertJsonPointer)
                            .collect(Collectors.toList()))
                    .orElse(null))

            .description(section.description);
    }

    /**
     * Single place where element-order references are translated, delegating to
     * Studio2ReferenceHelper.
     */
    private String convertJsonPointer(String jsonPointer) {
        return Studio2ReferenceHelper.getRwadef3ReferenceFromStudio2Reference(jsonPointer);
    }

    /**
     * A null map gives null types instead of an empty map. Each representation's warnings are
     * reported under a path resolved from "types", and its variants are recorded in
     * representationToMediaTypes in the same pass, before any resource is converted.
     */
    private Map<String, DataType<?>> convertRepresentationsToDataTypes(
        Map<String, S2Representation> representations) {
        if (representations == null) {
            return null;
        }
        ElementPath representationsPath = new ElementPath("types");
        Map<String, DataType<?>> rwadef30DataTypes = new LinkedHashMap<>();
        representations.forEach(
            (representationName, representation) -> {
                ElementPath representationPath = representationsPath.resolve(representationName);
                rwadef30DataTypes.put(representationName, convertRepresentationToDataType(representationPath, representation));
                handleVariants(representationName, representation.variants);
            }
        );

    	return rwadef30DataTypes;
    }

    /**
     * Concatenates the media types of all variants in map iteration order, keeping duplicates; a
     * null variant, extension or mediaTypes list is skipped by the Optional chain. The entry is
     * stored even when nothing was found, so later lookups get an empty list rather than null.
     * variantsMap itself must be non-null.
     */
    private void handleVariants(String representationName, Map<String, S2Variant> variantsMap) {
    	List<String> representationMediaTypes = new ArrayList<>();
    	for(S2Variant s2Variant : variantsMap.values()) {
			Optional.ofNullable(s2Variant)
				.map(variant -> variant.extension)
				.map(extension -> extension.mediaTypes)
				.ifPresent(representationMediaTypes::addAll);
    	}
    	representationToMediaTypes.put(representationName, representationMediaTypes);
	}

	/**
	 * Three outcomes: raw without properties becomes a FileDataType; raw with properties raises
	 * PROPERTIES_ON_RAW_REPRESENTATION and is still converted as an object; non-raw becomes an
	 * ObjectDataType. For example raw=true with one property "id" gives a warning plus an object
	 * holding "id".
	 */
	private DataType<?> convertRepresentationToDataType(ElementPath representationPath,
        S2Representation representation) {
        if (representation.raw && !EvalUtils.isNullOrEmpty(representation.properties)) {
            Studio2Rwadef30ConversionMessage.PROPERTIES_ON_RAW_REPRESENTATION.addMessage(readerTranslationResult, representationPath, ValidationMessage.Type.warning);
        }

        DataType<?> dataType;
        if (representation.raw && EvalUtils.isNullOrEmpty(representation.properties)) {
            dataType = new FileDataType()
                .description(representation.description)
                .section(representation.section);
        } else {
            ObjectDataType objectDataType = new ObjectDataType();
            // Properties are added in propertiesOrder; a null order yields an object with no
            // properties even when the properties map has entries, and every name in the order
            // must exist in the map because the looked-up property is dereferenced during
            // conversion.
            Optional.ofNullable(representation.propertiesOrder).ifPresent(propertiesOrder -> propertiesOrder.forEach(propertyName -> {
                S2Property property = representation.properties.get(propertyName);
                objectDataType.addProperty(propertyName, convertPropertyToDataType(property));
            }));
            dataType = objectDataType;
        }
        // Section and description are applied here for both branches, so for a FileDataType they
        // simply repeat the values set above.
        return dataType
            .section(representation.section)
            .description(representation.description);
    }

    /**
     * References are checked before the switch, so a reference type name never reaches
     * Studio2Types; it becomes an ObjectDataType whose type is the translated reference, with
     * description and required carried over.
     */
    private DataType<?> convertPropertyToDataType(S2Property s2Property) {
        if (Studio2ReferenceHelper.isReferenceType(s2Property.type)) {
            String referenceType = Studio2ReferenceHelper.getRwadef3ReferenceFromStudio2Reference(s2Property.type);
            return new ObjectDataType()
                .type(referenceType)
                .description(s2Property.description)
                .required(s2Property.required);
        }
        DataType<?> dataType;
        // Each recognised Studio2 type maps to one rwadef30 type; any other type ends in
        // IllegalArgumentException, which nothing in this class catches, so it aborts the whole
        // conversion.
        switch (Studio2Types.getType(s2Property.type)) {
            case COMPOSITE:
                ObjectDataType objectDataType = new ObjectDataType();
                // Sub-properties are added only when the properties map is non-empty, then in
                // propertiesOrder; a composite with no properties becomes an empty object.
                if (!EvalUtils.isNullOrEmpty(s2Property.properties)) {
                    s2Property.propertiesOrder.forEach(subPropertyName -> {
                        S2Property subProperty = s2Property.properties.get(subPropertyName);
                        objectDataType.addProperty(subPropertyName, convertPropertyToDataType(subProperty));
                    });
                }
                dataType = objectDataType;
                break;
            case ARRAY:
                // The item is converted through a synthetic property whose type is the parent's
                // items value; it inherits the parent's properties and their order so a composite
                // item still gets its fields. For example an array of composite turns the array's
                // own properties into the item object's fields, and nested arrays recurse the same
                // way.
                S2Property s2ItemsProperty = new S2Property()
                    .type(s2Property.items)
                    .properties(s2Property.properties)
                    .propertiesOrder(s2Property.propertiesOrder);

                dataType = new ArrayDataType()
                    .items(convertPropertyToDataType(s2ItemsProperty));

                break;
            case STRING:
                dataType = new StringDataType();
                break;
            case CHAR:
                dataType = new StringDataType();
                break;
            case LONG:
                dataType = new IntegerDataType().format(NumberFormat.INT64);
                break;
            case INTEGER:
            case INT:
                dataType = new IntegerDataType().format(NumberFormat.INT32);
                break;
            case SHORT:
                dataType = new IntegerDataType().format(NumberFormat.INT16);
                break;
            // Unlike convertParameter and convertBody, which give BYTE an INT8 integer, a BYTE
            // property becomes a string.
            case BYTE:
                dataType = new StringDataType();
                break;
            case DOUBLE:
                dataType = new NumberDataType().format(NumberFormat.DOUBLE);
                break;
            case FLOAT:
                dataType = new NumberDataType().format(NumberFormat.FLOAT);
                break;
            case BOOLEAN:
                dataType = new BooleanDataType();
                break;
            // DATE and DATETIME both map to DatetimeDataType with no format, so the distinction
            // between them is not kept.
            case DATE:
                dataType = new DatetimeDataType();
                break;
            case DATETIME:
                dataType = new DatetimeDataType();
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + s2Property.type);
        }
        // Description and required are applied after the switch, so every non-reference property
        // keeps them; for arrays they land on the array itself, while the synthetic item property
        // was given no description or required value.
        return dataType
            .description(s2Property.description)
            .required(s2Property.required);
    }

    /**
     * The resource path string is both the output key and the root element path for warnings
     * raised inside its operations and path variables. The resource's section is passed down so
     * each operation is tagged with it.
     */
    private Map<String, Resource> convertResources(Map<String, S2Resource> resources) {
        Map<String, Resource> rwadef30Resources = new LinkedHashMap<>();
        resources.forEach((resourcePath, resource) -> {
                ElementPath resourceElementPath = new ElementPath(resourcePath);
                rwadef30Resources.put(resourcePath,
                    new Resource()
                        .description(resource.description)
                        .name(resource.name)
                        .section(resource.section)
                        .operations(
                            convertOperations(
                                resourceElementPath,
                                resource.operations,
                                resource.operationsOrder,
                                resource.section))
                        .pathVariables(convertPathVariables(
                            resourceElementPath.resolve("pathVariables"),
                            resource.pathVariables,
                            resource.pathVariablesOrder))
                );
            });

        return rwadef30Resources;
    }

    /**
     * Output follows pathVariablesOrder, which must be non-null. Required is reset to null on
     * every path variable, dropping the Studio2 flag, and a name missing from the map reaches
     * convertParameter as null and becomes a string with a warning.
     */
    private Map<String, DataType<?>> convertPathVariables(ElementPath pathVariablesPath,
        Map<String, S2Parameter> pathVariables, List<String> pathVariablesOrder) {
        Map<String, DataType<?>> rwadef30PathVariables = new LinkedHashMap<>();
        pathVariablesOrder.forEach(pathVariableName -> {
                S2Parameter s2pathVariable = pathVariables.get(pathVariableName);
                DataType<?> pathVariableType = convertParameter(pathVariablesPath.resolve(pathVariableName), s2pathVariable).required(null);
                rwadef30PathVariables.put(pathVariableName, pathVariableType);
            });

        return rwadef30PathVariables;
    }

    /**
     * A null parameter or missing type is recoverable: a warning is added at the parameter's path
     * and a bare StringDataType is returned, without description, required or example.
     */
    private DataType<?> convertParameter(ElementPath parameterPath, S2Parameter s2Parameter) {
        if (s2Parameter == null || s2Parameter.type == null) {
            Studio2Rwadef30ConversionMessage.INVALID_PARAMETER_TYPE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
            return new StringDataType();
        }

        DataType<?> dataType;
        switch (Studio2Types.getType(s2Parameter.type)) {
            case STRING:
                dataType = new StringDataType();
                break;
            case CHAR:
                dataType = new StringDataType();
                break;
            case LONG:
                dataType = new IntegerDataType().format(NumberFormat.INT64);
                break;
            case INTEGER:
            case INT:
                dataType = new IntegerDataType().format(NumberFormat.INT32);
                break;
            case SHORT:
                dataType = new IntegerDataType().format(NumberFormat.INT16);
                break;
            case BYTE:
                dataType = new IntegerDataType().format(NumberFormat.INT8);
                break;
            case DOUBLE:
                dataType = new NumberDataType().format(NumberFormat.DOUBLE);
                break;
            case FLOAT:
                dataType = new NumberDataType().format(NumberFormat.FLOAT);
                break;
            case BOOLEAN:
                dataType = new BooleanDataType();
                break;
            case DATE:
                dataType = new DatetimeDataType();
                break;
            case DATETIME:
                dataType = new DatetimeDataType();
                break;
            case FILE:
                dataType = new FileDataType();
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + s2Parameter.type);
        }

        // An example is attached only when the source value is non-null, wrapped as the value of a
        // single Example.
        Optional<Example> example = Optional.ofNullable(s2Parameter.example)
            .map(value -> new Example().value(value));
        example.ifPresent(dataType::addExample);

        return dataType
            .description(s2Parameter.description)
            .required(s2Parameter.required);
    }

    /**
     * Walks operationsOrder, so operations missing from it are left out. Each method string is
     * looked up through S2Method.getValue and turned into a Method by lower-casing, so "GET" needs
     * a Method constant named get, otherwise valueOf throws IllegalArgumentException. The
     * looked-up operation must exist, since its fields are read directly.
     */
    private Map<Method, Operation> convertOperations(ElementPath resourceElementPath,
        Map<S2Method, S2Operation> operations, List<String> operationsOrder, String section) {
        Map<Method, Operation> rwadef30Operations = new LinkedHashMap<>();
        operationsOrder.forEach(method -> {
                ElementPath operationPath = resourceElementPath.resolve(method);
                S2Operation operation = operations.get(S2Method.getValue(method));

                // The resource section becomes the operation's only tag, in a new list per
                // operation; without a section the operation gets null tags.
                List<String> tags = Optional.ofNullable(section).map(sectionName -> Lists.newArrayList(sectionName)).orElse(null);
                rwadef30Operations.put(
                    Method.valueOf(method.toLowerCase()),
                    new Operation()
                        .name(operation.summary)
                        .description(operation.description)
                        .tags(tags)
                        .bodies(convertPayloadToBodyList(operation.inputPayload))
                        .queryParameters(convertHeadersOrQueryParameters(
                            operationPath.resolve("queryParameters"),
                            operation.queryParameters,
                            operation.queryParametersOrder))
                        .headers(convertHeadersOrQueryParameters(
                            operationPath.resolve("headers"),
                            operation.headers,
                            operation.headersOrder))
                        .responses(convertResponses(
                            operationPath,
                            operation.responses,
                            operation.responsesOrder))

                );
            });

        return rwadef30Operations;
    }

    /**
     * Two passes over responsesOrder: the first warns for each code outside 0..599, passing the
     * code as text, and the second converts only codes inside the range. For [200, 600], 600
     * yields an INVALID_RESPONSE_CODE warning at the operation path and only 200 appears in the
     * result.
     */
    private Map<Integer, Response> convertResponses(ElementPath responsesPath, Map<Integer, S2Response> responses,
        List<Integer> responsesOrder) {
        Map<Integer, Response> rwadef30Responses = new LinkedHashMap<>();
        responsesOrder.stream()
            .filter(code -> !ACCEPTED_STATUS_CODES_RANGE.contains(code))
            .forEach(code -> Studio2Rwadef30ConversionMessage.INVALID_RESPONSE_CODE.addMessage(readerTranslationResult, responsesPath, ValidationMessage.Type.warning, String.valueOf(code)));
        responsesOrder.stream()
            .filter(ACCEPTED_STATUS_CODES_RANGE::contains)
            .forEach(
                responseCode -> {
                    ElementPath responsePath = responsesPath.resolve(responseCode.toString());
                    // A Studio2 response must exist for every accepted code in the order list,
                    // since its fields are read directly.
                    S2Response s2Response = responses.get(responseCode);
                    // The rwadef30 Response has no name, so a non-empty Studio2 name is dropped
                    // and reported with the name as the message argument.
                    if (!EvalUtils.isNullOrEmpty(s2Response.name)) {
                        Studio2Rwadef30ConversionMessage.IGNORED_RESPONSE_NAME.addMessage(readerTranslationResult, responsePath, ValidationMessage.Type.warning, s2Response.name);
                    }
                    rwadef30Responses.put(
                        responseCode,
                        new Response()
                            .description(s2Response.description)
                            .bodies(convertPayloadToBodyList(s2Response.outputPayload)));
                });
        return rwadef30Responses;
    }

    /**
     * Shared by headers and query parameters. Null names are skipped silently, unlike null
     * endpoint keys, which raise a warning; a name with no map entry becomes a string with an
     * INVALID_PARAMETER_TYPE warning via convertParameter, and a duplicate name overwrites the
     * earlier entry.
     */
    private Map<String, DataType<?>> convertHeadersOrQueryParameters(ElementPath parametersPath,
        Map<String, S2Parameter> parameters, List<String> parametersOrder) {
        Map<String, DataType<?>> rwadef30Parameters = new LinkedHashMap<>();
        parametersOrder.forEach(parameterName -> {
                if (parameterName == null) {
                    return;
                }
                S2Parameter s2Parameter = parameters.get(parameterName);
                DataType<?> parameterType = convertParameter(parametersPath.resolve(parameterName), s2Parameter);
                rwadef30Parameters.put(parameterName, parameterType);
            });
        return rwadef30Parameters;
    }

    /**
     * A payload without a type means no body, giving null rather than an empty list; otherwise the
     * single converted body is wrapped in a mutable one-element list.
     */
    private List<DataType<?>> convertPayloadToBodyList(S2Payload inputPayload) {
        if (inputPayload == null || inputPayload.type == null) {
            return null;
        }
        return Lists.newArrayList(convertPayloadToBody(inputPayload));
    }

    /**
     * Media types are resolved from the payload as a whole first, so an array of references gets
     * the referenced representation's media types on the array itself. A reference payload becomes
     * an ObjectDataType pointing at the translated reference; any other payload goes through
     * convertBody. mediaTypes stays null when the payload names no representation.
     */
    private DataType<?> convertPayloadToBody(S2Payload inputPayload) {
    	List<String> mediaTypes = getFormatsFromPayload(inputPayload);

        if (Studio2ReferenceHelper.isReferenceType(inputPayload.type)) {
            String referenceType = Studio2ReferenceHelper.getRwadef3ReferenceFromStudio2Reference(inputPayload.type);
            return new ObjectDataType()
                .type(referenceType)
                .mediaTypes(mediaTypes);
        }

         return convertBody(inputPayload).mediaTypes(mediaTypes);
    }

    /**
     * Only a reference, or an array whose items are a reference, names a representation; for an
     * array of a Pet reference the lookup key is the name extracted from the items pointer. The
     * map is filled during representation conversion, so a name never converted, or any other
     * payload, yields null.
     */
    private List<String> getFormatsFromPayload(S2Payload inputPayload) {
    	Optional<String> referenceType = Optional.empty();
        if (Studio2ReferenceHelper.isReferenceType(inputPayload.type)) {
        	referenceType = Optional.of(Studio2ReferenceHelper.getTypeNameFromJsonPointer(inputPayload.type));
        } else if (Studio2Types.getType(inputPayload.type) == Studio2Types.ARRAY && Studio2ReferenceHelper.isReferenceType(inputPayload.items)) {
        	referenceType = Optional.of(Studio2ReferenceHelper.getTypeNameFromJsonPointer(inputPayload.items));
        }
        return referenceType.map(representationToMediaTypes::get).orElse(null);
	}

	/**
	 * A null payload returns null. Only the listed Studio2 types are accepted, and any other type
	 * throws IllegalArgumentException.
	 */
	private DataType<?> convertBody(S2Payload s2InputPayload) {
        if (s2InputPayload == null) {
            return null;
        }
        DataType<?> dataType;
        switch (Studio2Types.getType(s2InputPayload.type)) {
            case ARRAY:
                // The item payload carries only the items type, and its converted item has its
                // media types replaced by an empty list, so media types appear once, on the outer
                // array, from convertPayloadToBody. Reference items become ObjectDataTypes there,
                // and nested arrays recurse.
                S2Payload s2ItemsPayload = new S2Payload().type(s2InputPayload.items);
                dataType = new ArrayDataType()
                    .items(convertPayloadToBody(s2ItemsPayload).mediaTypes(new ArrayList<>()));
                break;
            case STRING:
                dataType = new StringDataType();
                break;
            case CHAR:
                dataType = new StringDataType();
                break;
            case LONG:
                dataType = new IntegerDataType().format(NumberFormat.INT64);
                break;
            case INTEGER:
            case INT:
                dataType = new IntegerDataType().format(NumberFormat.INT32);
                break;
            case SHORT:
                dataType = new IntegerDataType().format(NumberFormat.INT16);
                break;
            case BYTE:
                dataType = new IntegerDataType().format(NumberFormat.INT8);
                break;
            case DOUBLE:
                dataType = new NumberDataType().format(NumberFormat.DOUBLE);
                break;
            case FLOAT:
                dataType = new NumberDataType().format(NumberFormat.FLOAT);
                break;
            case BOOLEAN:
                dataType = new BooleanDataType();
                break;
            case DATE:
                dataType = new DatetimeDataType();
                break;
            case DATETIME:
                dataType = new DatetimeDataType();
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + s2InputPayload.type);
        }
        // Unlike properties and parameters, bodies get no description or required value here; the
        // caller adds only media types.
        return dataType;
    }

}
