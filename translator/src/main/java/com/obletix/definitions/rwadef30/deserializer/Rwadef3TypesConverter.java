/*
 * Turns the untyped generic type nodes of a parsed definition into specific data types, rewriting
 * the definition in place and recording the problems it detects as warnings rather than failing.
 * convertDefinition starts one instance, which converts the contract's named types first, then the
 * types under resources (path variables, operation headers, query parameters, bodies and
 * responses), and finally the headers and query parameters of security schemes. Named types are
 * handled in two passes that fill a name-to-category map, and every later reference is resolved
 * against that map, so the types must be converted before anything else. Nodes that cannot be
 * converted fall back to an empty object or string type.
 */
package com.obletix.definitions.rwadef30.deserializer;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.exceptions.CircularReferenceException;
import com.obletix.definitions.rwadef30.genericModel.types.GenericDataType;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.Response;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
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
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is single-use: it owns one result and one name-to-category map, so
 * convertDefinition builds a fresh one per call and no state carries over between definitions.
 */
class Rwadef3TypesConverter {

    /**
     * Message catalogue for conversion problems. Each constant pairs an internal code with the
     * i18n key used for display, and every message this class adds through it carries warning
     * severity.
     */
    enum Rwadef3TypesConverterMessage implements ConversionMessage {
        INVALID_DATA_TYPE("INTERNAL_3_INVALID_DATA_TYPE", "RWADEF3_INVALID_DATA_TYPE"),
        INVALID_TYPE("INTERNAL_3_INVALID_TYPE", "RWADEF3_INVALID_TYPE"),
        INVALID_FORMAT("INTERNAL_3_INVALID_FORMAT", "RWADEF3_INVALID_FORMAT"),
        INVALID_VALUE("INTERNAL_3_INVALID_VALUE", "RWADEF3_INVALID_VALUE"),
        /**
         * Added with the list of type names visited before the chain looped back, so the message
         * can show the cycle.
         */
        CIRCULAR_REFERENCE_CHAIN("INTERNAL_3_INVALID_TYPE_CIRCULAR_REFERENCE_CHAIN", "RWADEF3_INVALID_TYPE_CIRCULAR_REFERENCE_CHAIN");

        private final String code;
        private final String i18nKey;

        Rwadef3TypesConverterMessage(String code, String i18nKey) {
            this.code = code;
            this.i18nKey = i18nKey;
        }

        @Override
        public String getI18nKey() {
            return this.i18nKey;
        }

        @Override
        public String getCode() {
            return this.code;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Rwadef3TypesConverter.class);

    /**
     * Matches a whole string made of an optional minus, any digits, a point and exactly one zero,
     * such as "-3.0" or "12.0"; "12.00" and "12.5" do not match.
     */
    private static final String USELESS_DECIMAL_PATTERN = "-?\\d*\\.0";

    /**
     * Lets integral values that arrived as decimals parse as BigInteger: "12.0" splits on the
     * point and keeps "12". A string that does not match passes through unchanged, and if it still
     * holds a point it later fails the BigInteger parse with an INVALID_VALUE warning.
     */
    private static final Function<String, String> STRIP_USELESS_DECIMAL_FROM_STRING = string -> string.matches(USELESS_DECIMAL_PATTERN) ? string.split("\\.")[0] : string;

    /**
     * Turns a raw enumeration list into strings via toString, so each element can then be parsed
     * by the target type's converter or stored as is.
     */
    private static final Function<List<Object>, List<String>> CONVERT_OBJECT_LIST_TO_STRING_LIST = stringList -> stringList.stream().map(Object::toString).collect(Collectors.toList());

    /**
     * Holds the definition being converted, which is edited in place, plus every warning collected
     * along the way; it is what the caller gets back.
     */
    private final TranslationResult<Definition> translationResult = TranslationResult.empty();

    /**
     * Maps each named type in the contract's types section to the category its value finally
     * resolves to, using OBJECT for names that are null, unknown or badly referenced. Reference
     * conversion anywhere later looks names up here, so this map must be filled before resources
     * and security schemes are converted.
     */
    private final Map<String, Rwadef3Types> dataTypeNamesToType = new LinkedHashMap<>();

    /**
     * Entry point: runs the conversion on a fresh instance and returns that instance's result; a
     * null definition throws at once.
     */
    static TranslationResult<Definition> convertDefinition(Definition genericDefinition) {
        Objects.requireNonNull(genericDefinition);
        Rwadef3TypesConverter rwadef3TypesConverter = new Rwadef3TypesConverter();
        rwadef3TypesConverter.convertGenericTypes(genericDefinition);
        return rwadef3TypesConverter.translationResult;
    }

    /**
     * The result is set before conversion starts, so it carries the same definition object whose
     * nested maps and lists are then rewritten. A null contract leaves the definition untouched
     * and adds no warnings.
     */
    private void convertGenericTypes(Definition genericDefinition) {
        this.translationResult.setResult(genericDefinition);

        Optional
            .ofNullable(genericDefinition.contract)
            .ifPresent(this::convertContract);
    }

    /**
     * Types go first because they fill the name-to-category map that references in resources and
     * security schemes resolve against; swapping the order would make every such reference fall
     * back with a warning. The types map is replaced with a new map, while resources and schemes
     * are rewritten in place.
     */
    private void convertContract(Contract genericContract) {
        Objects.requireNonNull(genericContract);
        genericContract.types(Optional.ofNullable(genericContract.types).map(this::convertDataTypes).orElse(null));

        Optional.ofNullable(genericContract.resources)
                .ifPresent(this::convertResources);

        Optional
            .ofNullable(genericContract.securitySchemes)
            .ifPresent(this::convertSecuritySchemes);
    }

    private void convertSecuritySchemes(Map<String, SecurityScheme> genericSecuritySchemes) {
        Objects.requireNonNull(genericSecuritySchemes);

        // Paths for scheme parts start at securitySchemes, followed by the scheme name and then
        // headers or queryParameters; this is where their warnings point.
        ElementPath securitySchemesPath = new ElementPath("securitySchemes");

        genericSecuritySchemes.forEach((securitySchemeName, securityScheme) -> {
            ElementPath securitySchemePath = securitySchemesPath.resolve(securitySchemeName);
            Optional.ofNullable(securityScheme.describedBy)
                    .ifPresent(describedBy -> this.convertDescribedBy(securitySchemePath, describedBy));
        });
    }

    /**
     * Only the headers and query parameters of a scheme hold types, and both get the string
     * fallback through the shared converters.
     */
    private void convertDescribedBy(ElementPath securitySchemesPath, SecuritySchemeDescribedBy describedBy) {
        Objects.requireNonNull(describedBy);

        Optional.ofNullable(describedBy.headers)
            .ifPresent(headers -> this.convertHeaders(securitySchemesPath.resolve("headers"), headers));

        Optional.ofNullable(describedBy.queryParameters)
            .ifPresent(queryParameters -> this.convertQueryParameters(securitySchemesPath.resolve("queryParameters"), queryParameters));
    }

    private void convertResources(Map<String, Resource> resourceMap) {
        Objects.requireNonNull(resourceMap);

        // Resource paths start at an empty root, so a warning path begins with the resource key
        // itself.
        ElementPath resourcesElementPath = new ElementPath();
        resourceMap.forEach((resourcePath, resource) -> {
            ElementPath resourceElementPath = resourcesElementPath.resolve(resourcePath);

            Optional.ofNullable(resource.operations)
                .ifPresent(operations -> this.convertOperations(resourceElementPath, operations));

            Optional.ofNullable(resource.pathVariables)
                .ifPresent(pathVariables -> this.convertPathVariables(resourceElementPath.resolve("pathVariables"), pathVariables));
        });
    }

    /**
     * Replaces each value in the caller's map through Map.Entry.setValue, so keys and their order
     * stay as they were. Variables that cannot be converted become plain strings.
     */
    private void convertPathVariables(ElementPath pathVariablesPath, Map<String, DataType<?>> pathVariablesMap) {
        Objects.requireNonNull(pathVariablesMap);

        pathVariablesMap.entrySet().forEach(pathVariableEntry -> {
            String pathVariableName = pathVariableEntry.getKey();
            DataType<?> genericPathVariable = pathVariableEntry.getValue();
            ElementPath pathVariablePath = pathVariablesPath.resolve(pathVariableName);

            DataType<?> dataType = this.convertGenericDataTypeToSpecificDataType(pathVariablePath, (GenericDataType)genericPathVariable, InvalidTypeFallback.STRING);
            pathVariableEntry.setValue(dataType);
        });
    }

    private void convertOperations(ElementPath resourcesPath, Map<Method, Operation> operationMap) {
        Objects.requireNonNull(operationMap);
        operationMap.forEach((operationMethod, operation) -> {

            // A null operation is skipped and left in the map as null, unlike a null response,
            // which is replaced.
            if (operation == null) {
                return;
            }

            // The method name becomes a path segment below the resource, for example the resource
            // key, then GET, then headers.
            ElementPath methodPath = resourcesPath.resolve(operationMethod.toString());

            Optional.ofNullable(operation.headers)
                    .ifPresent(headers -> this.convertHeaders(methodPath.resolve("headers"), headers));
            Optional.ofNullable(operation.queryParameters)
                    .ifPresent(queryParameters -> this.convertQueryParameters(methodPath.resolve("queryParameters"), queryParameters));

            // Bodies are rebuilt into a new list rather than edited in place; a null list stays
            // null.
            operation.bodies(Optional.ofNullable(operation.bodies).map(body -> this.convertBodyList(methodPath, body)).orElse(null));

            Optional.ofNullable(operation.responses)
                    .ifPresent(responses -> this.convertResponses(methodPath.resolve("responses"), responses));
        });
    }

    /**
     * Uses the same in-place rewrite as path variables, and serves operation, response and
     * security-scheme headers alike.
     */
    private void convertHeaders(ElementPath headersPath, Map<String, DataType<?>> headersMap) {
        Objects.requireNonNull(headersMap);

        headersMap.entrySet().forEach(headerEntry -> {
            String headerName = headerEntry.getKey();
            DataType<?> header = headerEntry.getValue();
            DataType<?> dataType = this.convertGenericDataTypeToSpecificDataType(headersPath.resolve(headerName), (GenericDataType) header, InvalidTypeFallback.STRING);
            headerEntry.setValue(dataType);
        });
    }

    /**
     * Query parameters follow the same in-place rewrite with the string fallback.
     */
    private void convertQueryParameters(ElementPath queryParametersPath, Map<String, DataType<?>> queryParametersMap) {
        Objects.requireNonNull(queryParametersMap);

        queryParametersMap.entrySet().forEach(queryParameterEntry -> {
            String queryParameterName = queryParameterEntry.getKey();
            DataType<?> queryParameter = queryParameterEntry.getValue();
            ElementPath queryParameterPath = queryParametersPath.resolve(queryParameterName);

            DataType<?> dataType = this.convertGenericDataTypeToSpecificDataType(queryParameterPath, (GenericDataType) queryParameter, InvalidTypeFallback.STRING);
            queryParameterEntry.setValue(dataType);
        });
    }

    private void convertResponses(ElementPath responsesPath, Map<Integer, Response> responseMap) {
        Objects.requireNonNull(responseMap);

        responseMap.entrySet().forEach(responseEntry -> {
            Integer responseCode = responseEntry.getKey();
            Response response = responseEntry.getValue();

            // A null response becomes an empty Response, so later stages see an object for every
            // listed status code; no warning is added.
            if (response == null) {
                responseEntry.setValue(new Response());
                return;
            }

            // The status code, such as 404, becomes the path segment under responses.
            ElementPath responsePath = responsesPath.resolve(responseCode.toString());

            Optional.ofNullable(response.headers)
                    .ifPresent(headersMap -> this.convertHeaders(responsePath.resolve("headers"), headersMap));

            // Bodies use the response path directly, with no extra segment.
            response.bodies(Optional.ofNullable(response.bodies).map(body -> this.convertBodyList(responsePath, body)).orElse(null));
        });
    }

    /**
     * Each body converts independently, so one bad body only falls back to an object and warns,
     * without affecting the others; order is kept.
     */
    private List<DataType<?>> convertBodyList(ElementPath bodyPath, List<DataType<?>> bodyTypes) {
        Objects.requireNonNull(bodyTypes);
        return bodyTypes
                .stream()
                .map(body -> convertBody(bodyPath, body))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Bodies fall back to an object rather than a string. Media types are copied onto whatever the
     * converter returns, but the null-type fallback returned here carries none.
     */
    private DataType<?> convertBody(ElementPath bodyPath, DataType<?> dataType) {
        if (dataType == null || ((GenericDataType) dataType).type == null) {
            LOGGER.error("Invalid type null, type path: {}", bodyPath);
            this.addInvalidTypeWarning(bodyPath, "null");
            return InvalidTypeFallback.OBJECT.getTypeInstance();
        }

        GenericDataType genericDataType = (GenericDataType) dataType;
        return convertGenericDataTypeToSpecificDataType(bodyPath, genericDataType, InvalidTypeFallback.OBJECT)
            .mediaTypes(genericDataType.mediaTypes);
    }

    /**
     * Works in three steps over a copy of the map: record the categories of plain types, then
     * those of references, then build the output. After each pass, invalid entries in the copy are
     * replaced by a bare object type, so later lookups find an object instead of null or an
     * unknown type. Example: A refers to B, and B refers to a missing name. B fails the existence
     * check and becomes an object. A's chain ends at the missing name, so A is recorded as OBJECT,
     * and after B's replacement A converts to an object that carries A's reference string.
     */
    private Map<String, DataType<?>> convertDataTypes(Map<String, DataType<?>> genericDataTypes) {
        Objects.requireNonNull(genericDataTypes);
        ElementPath dataTypesPath = new ElementPath();

        Map<String, DataType<?>> validDataTypes = new LinkedHashMap<>(genericDataTypes);

        List<String> invalidNonReferenceTypes = getInvalidNonReferenceTypesListAndFillTypesMap(dataTypesPath, validDataTypes);
        // Must run before the reference pass. That pass dereferences every value without a null
        // check, and it must see null or unknown entries as objects so that references to them
        // resolve.
        replaceInvalidTypesByObjectTypes(validDataTypes, invalidNonReferenceTypes);

        List<String> invalidReferenceTypes = getInvalidReferenceTypesListAndFillTypesMap(dataTypesPath, validDataTypes);
        replaceInvalidTypesByObjectTypes(validDataTypes, invalidReferenceTypes);

        // Starts as a copy of the input so the output keeps the input's key order; every key is
        // then overwritten with its converted type.
        Map<String, DataType<?>> transformedDataTypes = new LinkedHashMap<>(genericDataTypes);
        for (Map.Entry<String, DataType<?>> dataTypeEntry : validDataTypes.entrySet()) {
            String dataTypeName = dataTypeEntry.getKey();
            GenericDataType dataType = (GenericDataType) dataTypeEntry.getValue();

            ElementPath dataTypePath = dataTypesPath.resolve(dataTypeName);
            // Any exception while converting one named type turns only that type into an empty
            // object with an INVALID_DATA_TYPE warning, so the other types still convert.
            try {
                transformedDataTypes.put(dataTypeName, convertGenericDataTypeToSpecificDataType(dataTypePath, dataType, InvalidTypeFallback.OBJECT));
            } catch (Exception e) {
                Rwadef3TypesConverterMessage.INVALID_DATA_TYPE.addMessage(this.translationResult, dataTypePath, ValidationMessage.Type.warning);
                transformedDataTypes.put(dataTypeName, new ObjectDataType());
            }
        }

        return transformedDataTypes;
    }

    /**
     * Map.replace only touches keys already present, so no new keys are added here.
     */
    private void replaceInvalidTypesByObjectTypes(Map<String, DataType<?>> validDataTypes, List<String> invalidNonReferenceTypes) {
        for (String invalidType : invalidNonReferenceTypes) {
            validDataTypes.replace(invalidType, new GenericDataType(Rwadef3Types.OBJECT.lowerCaseName()));
        }
    }

    /**
     * First pass: records the category of every non-reference entry and lists the names whose
     * value is null or whose type string is not a known category; both kinds are recorded as
     * OBJECT. References are left for the second pass, because their category depends on their
     * target.
     */
    private List<String> getInvalidNonReferenceTypesListAndFillTypesMap(ElementPath dataTypesPath, Map<String, DataType<?>> genericDataTypes) {
        List<String> invalidTypes = new ArrayList<>();
        for (Map.Entry<String, DataType<?>> dataTypeEntry : genericDataTypes.entrySet()) {
            String dataTypeName = dataTypeEntry.getKey();

            ElementPath dataTypePath = dataTypesPath.resolve(dataTypeName);

            if (dataTypeEntry.getValue() == null) {
                this.addInvalidTypeWarning(dataTypePath, "null");
                invalidTypes.add(dataTypeName);
                this.dataTypeNamesToType.put(dataTypeName, Rwadef3Types.OBJECT);
                continue;
            }

            GenericDataType dataType = (GenericDataType) dataTypeEntry.getValue();

            if (dataType.isReference()) {
                continue;
            }

            if (warnIfTypeIsInvalidRwadef3Type(dataType, dataTypePath)) {
                invalidTypes.add(dataTypeName);
                this.dataTypeNamesToType.put(dataTypeName, Rwadef3Types.OBJECT);
                continue;
            }

            Rwadef3Types type = Rwadef3Types.getType(dataType.type);
            this.dataTypeNamesToType.put(dataTypeName, type);
        }
        return invalidTypes;
    }

    /**
     * Second pass: each reference must name an existing entry, and then its chain is followed to
     * the first non-reference, whose category is recorded under the name. Missing first targets
     * and cycles are listed for replacement. A chain that breaks further along is recorded as
     * OBJECT without being listed, so its entry keeps its reference.
     */
    private List<String> getInvalidReferenceTypesListAndFillTypesMap(ElementPath dataTypesPath, Map<String, DataType<?>> genericDataTypes) {
        List<String> invalidTypes = new ArrayList<>();
        for (Map.Entry<String, DataType<?>> dataTypeEntry : genericDataTypes.entrySet()) {
            String dataTypeName = dataTypeEntry.getKey();

            ElementPath dataTypePath = dataTypesPath.resolve(dataTypeName);

            GenericDataType dataType = (GenericDataType) dataTypeEntry.getValue();

            if (!dataType.isReference()) {
                continue;
            }

            // Only the direct target is checked here; links further along are checked during the
            // chain walk.
            if (!referenceExists(genericDataTypes, dataType)) {
                invalidTypes.add(dataTypeName);
                this.addInvalidTypeWarning(dataTypePath, dataType.type);
                this.dataTypeNamesToType.put(dataTypeName, Rwadef3Types.OBJECT);
                continue;
            }

            try {
                Optional<GenericDataType> referenceChainLastElement = this.getReferenceChainLastElement(genericDataTypes, dataTypeName, dataType, dataTypePath);
                if (!referenceChainLastElement.isPresent()) {
                    this.dataTypeNamesToType.put(dataTypeName, Rwadef3Types.OBJECT);
                    continue;
                }
                dataType = referenceChainLastElement.get();
            } catch (CircularReferenceException e) {
                invalidTypes.add(dataTypeName);
                this.dataTypeNamesToType.put(dataTypeName, Rwadef3Types.OBJECT);
                continue;
            }

            Rwadef3Types type = Rwadef3Types.getType(dataType.type);
            this.dataTypeNamesToType.put(dataTypeName, type);
        }
        return invalidTypes;
    }

    /**
     * True when the name taken from the reference has a non-null entry. After the first pass a
     * null entry has become an object, so references to it count as existing.
     */
    private boolean referenceExists(Map<String, DataType<?>> genericDataTypes, GenericDataType dataType) {
        String referenceType = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(dataType.type);
        return genericDataTypes.get(referenceType) != null;
    }

    /**
     * Seeds the visited list with the starting name, so a reference that eventually points back to
     * it is caught as a cycle. Example: A refers to B and B refers to A; the walk starts with A,
     * adds B, then finds A already visited, warns with [A, B] and throws.
     */
    private Optional<GenericDataType> getReferenceChainLastElement(Map<String, DataType<?>> genericDataTypes, String dataTypeName, GenericDataType dataType, ElementPath dataTypePath) {
        List<String> visitedNodes = new ArrayList<>();
        visitedNodes.add(dataTypeName);

        String referenceType = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(dataType.type);
        return getReferenceChainLastElementRecursive(genericDataTypes, visitedNodes, referenceType, dataTypePath);
    }

    /**
     * Each call either stops or adds one distinct map key to the visited list, so the recursion
     * depth is bounded by the number of named types. Returns empty when a link names no entry, and
     * otherwise the first non-reference type.
     */
    private Optional<GenericDataType> getReferenceChainLastElementRecursive(Map<String, DataType<?>> genericDataTypes, List<String> visitedNodes, String referenceType, ElementPath dataTypePath) {
        if (visitedNodes.contains(referenceType)) {
            Rwadef3TypesConverterMessage.CIRCULAR_REFERENCE_CHAIN.addMessage(this.translationResult, dataTypePath, ValidationMessage.Type.warning, visitedNodes);
            throw new CircularReferenceException();
        }

        GenericDataType referred = (GenericDataType) genericDataTypes.get(referenceType);

        if (referred == null) {
            return Optional.empty();
        }

        if (referred.isReference()) {

            visitedNodes.add(referenceType);

            String referredType = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(referred.type);
            return getReferenceChainLastElementRecursive(genericDataTypes, visitedNodes, referredType, dataTypePath);
        }

        return Optional.of(referred);
    }

    /**
     * Calls getType only to see whether it fails: any exception means the type string is not a
     * known category, and an INVALID_TYPE warning naming it is added.
     */
    private boolean warnIfTypeIsInvalidRwadef3Type(GenericDataType dataType, ElementPath dataTypePath) {
        try {
            Rwadef3Types.getType(dataType.type);
        } catch (Exception e) {
            this.addInvalidTypeWarning(dataTypePath, dataType.type);
            return true;
        }
        return false;
    }

    /**
     * All invalid-type warnings go through here with the offending type string, or the text "null"
     * when there was none.
     */
    private void addInvalidTypeWarning(ElementPath elementPath, String type) {
        Rwadef3TypesConverterMessage.INVALID_TYPE.addMessage(this.translationResult, elementPath, ValidationMessage.Type.warning, type);
    }

    /**
     * Central conversion used for named types, parameters, headers, bodies, array items and object
     * properties. A reference is resolved through the name-to-category map and becomes a fresh
     * instance of that category; the instance keeps the reference string as its type and receives
     * only description, required, section, examples and a parsed default. A plain type is built by
     * category, and an unknown category or any failure while building falls back to the given
     * kind. The null-type fallback is returned bare, while other fallbacks still receive section,
     * description, required and examples.
     */
    private DataType<?> convertGenericDataTypeToSpecificDataType(ElementPath propertyPath, GenericDataType genericDataType, InvalidTypeFallback fallBackType) {
        if (genericDataType == null || genericDataType.type == null) {
            LOGGER.error("Invalid type null, type path: {}", propertyPath);
            this.addInvalidTypeWarning(propertyPath, "null");
            return fallBackType.getTypeInstance();
        }

        if (genericDataType.isReference()) {
            String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(genericDataType.type);
            // A name missing from the map was never recorded by the types pass, which also covers
            // definitions without a types section, so the reference falls back with a warning
            // naming the target.
            Rwadef3Types referencedType = this.dataTypeNamesToType.get(referencedTypeName);
            if (referencedType == null) {
                LOGGER.error("Invalid type reference {}, type path: {}", genericDataType.type, propertyPath);
                this.addInvalidTypeWarning(propertyPath, referencedTypeName);
                return fallBackType.getTypeInstance();
            }
            // Bounds, enumeration and format of the referencing node are not read on this path;
            // only the fields set below and the default are applied.
            DataType<?> typeImplementation = Rwadef3Types.getTypeImplementation(referencedType);
            typeImplementation
                .type(genericDataType.type)
                .description(genericDataType.description)
                .required(genericDataType.required)
                .section(genericDataType.section)
                .examples(genericDataType.examples);

            this.setDefaultValue(typeImplementation, referencedType, genericDataType, propertyPath);
            return typeImplementation;
        }

        DataType<?> outputDataType;
        // getType throws for unknown categories; both that and any exception from building the
        // specific type land in the catch below.
        try {
            Rwadef3Types type = Rwadef3Types.getType(genericDataType.type);
            outputDataType = this.getDataTypeForProperty(propertyPath, genericDataType, type);
        } catch (Exception e) {
            LOGGER.error("Invalid type {}, type path: {}", genericDataType.type, propertyPath);
            this.addInvalidTypeWarning(propertyPath, genericDataType.type);

            outputDataType = fallBackType.getTypeInstance();
        }

        return outputDataType
                .section(genericDataType.section)
                .description(genericDataType.description)
                .required(genericDataType.required)
                .examples(genericDataType.examples);
    }

    /**
     * Builds the specific type for one category, converting nested items and properties
     * recursively with the string fallback. Number-like bounds, enumerations and defaults are
     * parsed from their toString form. A value that fails to parse is warned about as
     * INVALID_VALUE and either left null or dropped from its enumeration, without failing the
     * whole type.
     */
    private DataType<?> getDataTypeForProperty(ElementPath propertyPath, GenericDataType property, Rwadef3Types type) {
        DataType<?> outputDataType;
        switch (type) {
            case ARRAY:
                // Items get their own path segment, items, so a bad item type warns at that path
                // and becomes a string.
                outputDataType = new ArrayDataType()
                        .uniqueItems(property.uniqueItems)
                        .minItems(property.minItems)
                        .maxItems(property.maxItems)
                        .items(Optional.ofNullable(property.items).map(items -> convertGenericDataTypeToSpecificDataType(propertyPath.resolve("items"), items, InvalidTypeFallback.STRING)).orElse(null));
                break;
            case FILE:
                // Lengths are narrowed from BigInteger with longValue, and enumeration entries are
                // kept as strings.
                outputDataType = new FileDataType()
                        .fileTypes(property.fileTypes)
                        .minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
                        .maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null))
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null));
                break;
            case OBJECT:
                ObjectDataType objectDataType = new ObjectDataType().additionalProperties(property.additionalProperties);
                // Null or empty properties leave the object with none; each present property is
                // converted under a path segment named after it.
                if (!EvalUtils.isNullOrEmpty(property.properties)) {
                    property.properties.forEach((name, subProperty) ->
                            objectDataType.addProperty(name, this.convertGenericDataTypeToSpecificDataType(propertyPath.resolve(name), subProperty, InvalidTypeFallback.STRING))
                    );
                }
                outputDataType = objectDataType;
                break;
            case STRING:
                outputDataType = new StringDataType()
                        .minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
                        .maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null))
                        .pattern(property.pattern)
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case DATE:
                outputDataType = new DateDataType()
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case TIME:
                outputDataType = new TimeDataType()
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case DATETIME:
                // The format is validated first. If getFormat throws, a warning is added and the
                // format is cleared on the input node itself, so the builder below gets no format
                // instead of throwing again.
                try {
                    DatetimeFormat.getFormat(property.format);
                } catch (Exception e) {
                    Rwadef3TypesConverterMessage.INVALID_FORMAT.addMessage(this.translationResult, propertyPath, ValidationMessage.Type.warning, property.format);
                    property.format = null;
                }

                outputDataType = new DatetimeDataType()
                        .format(Optional.ofNullable(property.format).map(DatetimeFormat::getFormat).orElse(null))
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case INTEGER:
                // Bounds and the default strip a single trailing .0 before parsing, so 10.0
                // becomes 10, while 10.5 fails and is warned about. Enumeration entries skip that
                // strip and are parsed as written, so an entry of 1.0 is warned about and dropped.
                outputDataType = new IntegerDataType()
                        .format(this.getNumberFormat(property, propertyPath))
                        .minimum(Optional.ofNullable(property.minimum).map(Object::toString).map(STRIP_USELESS_DECIMAL_FROM_STRING).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
                        .maximum(Optional.ofNullable(property.maximum).map(Object::toString).map(STRIP_USELESS_DECIMAL_FROM_STRING).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).map(convertListTypeOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(STRIP_USELESS_DECIMAL_FROM_STRING).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null));
                break;
            case BOOLEAN:
                // Boolean.parseBoolean never throws, so any default other than true, in any letter
                // case, becomes false and no warning is added.
                outputDataType = new BooleanDataType()
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, Boolean::parseBoolean)).orElse(null));
                break;
            case NUMBER:
                // BigDecimal accepts decimal strings directly, so no trailing-zero strip is
                // needed, and 2.50 keeps its scale.
                outputDataType = new NumberDataType()
                        .format(this.getNumberFormat(property, propertyPath))
                        .minimum(Optional.ofNullable(property.minimum).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
                        .maximum(Optional.ofNullable(property.maximum).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
                        .enumeration(Optional.ofNullable(property.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).map(convertListTypeOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null));
                break;
            // Any category without a case here warns and becomes an empty object.
            default:
                this.addInvalidTypeWarning(propertyPath, property.type);
                outputDataType = new ObjectDataType();
                break;
        }
        return outputDataType;
    }

    /**
     * An absent format returns null silently. A format the lookup does not recognise warns with
     * INVALID_FORMAT and also returns null, so the number type is built without one.
     */
    private NumberFormat getNumberFormat(GenericDataType property, ElementPath propertyPath) {
        if (property.format != null) {
            Optional<NumberFormat> format = NumberFormat.getFormat(property.format);
            if (format.isPresent()) {
                return format.get();
            }

            Rwadef3TypesConverterMessage.INVALID_FORMAT.addMessage(this.translationResult, propertyPath, ValidationMessage.Type.warning, property.format);
        }

        return null;
    }

    /**
     * Reads the default of a reference node according to the referenced category, with the same
     * parsing and warnings as the plain path. Categories without a case here, such as OBJECT,
     * ARRAY and FILE, get no default.
     */
    private void setDefaultValue(DataType<?> dataType, Rwadef3Types implementationType, GenericDataType property, ElementPath propertyPath) {
        switch (implementationType) {
            case STRING:
                ((StringDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case DATE:
                ((DateDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case TIME:
                ((TimeDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case DATETIME:
                ((DatetimeDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).orElse(null));
                break;
            case INTEGER:
                ((IntegerDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(STRIP_USELESS_DECIMAL_FROM_STRING).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null));
                break;
            case BOOLEAN:
                ((BooleanDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, Boolean::parseBoolean)).orElse(null));
                break;
            case NUMBER:
                ((NumberDataType) dataType).defaultValue(Optional.ofNullable(property.defaultValue).map(Object::toString).map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null));
                break;
        }
    }

    /**
     * Builds a list converter: each string is parsed, failures warn and become null, and the nulls
     * are removed. Example: [1, x, 3] as integers gives [1, 3] plus one INVALID_VALUE warning for
     * x.
     */
    private <T> Function<List<String>, List<T>> convertListTypeOrWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction) {
        return stringList ->
                stringList
                .stream()
                .map(convertElementOrWarnOnFailure(elementPath, conversionFunction))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Binds the path so the converter fits Optional.map. A null result from a failed parse turns
     * the Optional empty, and the callers' orElse(null) then yields null.
     */
    private <T> Function<String, T> convertElementOrWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction) {
        return stringValue -> applyFunctionAndWarnOnFailure(elementPath, conversionFunction, stringValue);
    }

    /**
     * Catches any exception from the parse, records INVALID_VALUE with the raw string at the given
     * path, and returns null instead of failing.
     */
    private <T> T applyFunctionAndWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction, String stringValue) {
        try {
            return conversionFunction.apply(stringValue);
        } catch (Exception e) {
            Rwadef3TypesConverterMessage.INVALID_VALUE.addMessage(this.translationResult, elementPath, ValidationMessage.Type.warning, stringValue);
        }
        return null;
    }

    /**
     * Kind of type substituted when a node cannot be converted: named types and bodies use OBJECT,
     * while parameters, headers, array items and object properties use STRING.
     */
    private enum InvalidTypeFallback {
        OBJECT(ObjectDataType::new),
        STRING(StringDataType::new);

        private final Supplier<DataType<?>> supplier;

        InvalidTypeFallback(Supplier<DataType<?>> supplier) {
            this.supplier = supplier;
        }

        /**
         * Returns a new instance on each call, so builder calls made on one fallback never touch
         * another node's fallback.
         */
        public DataType<?> getTypeInstance() {
            return supplier.get();
        }
    }
}
