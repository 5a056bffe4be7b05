/*
 * Converts an rwadef 2.0 definition model into an rwadef 3.0 Definition and returns it wrapped in
 * a TranslationResult that also carries the warnings gathered during the walk. The public static
 * entry builds a fresh converter, and every helper writes its INVALID_TYPE, INVALID_VALUE or
 * INVALID_OAUTH2_SCHEME warnings into that converter's single result field. The walk goes top
 * down: info first, then the contract. Inside the contract, representations become named data
 * types before resources are converted, because response bodies look those types up by name.
 * Property and parameter types are chosen by a switch on Rwadef2Types, and their textual bounds,
 * enumerations and defaults are parsed into BigInteger, BigDecimal or Boolean values; a failed
 * parse becomes a warning and a null value rather than an error.
 */
package com.obletix.definitions.rwadef2rwadef3translation;

import com.google.common.collect.Lists;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Endpoint;
import com.obletix.definitions.rwadef.model.FormParameter;
import com.obletix.definitions.rwadef.model.Header;
import com.obletix.definitions.rwadef.model.Operation;
import com.obletix.definitions.rwadef.model.Parameter;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.QueryParameter;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.Response;
import com.obletix.definitions.rwadef.model.Section;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.model.utils.Rwadef2Types;
import com.obletix.definitions.rwadef.utils.DefinitionType;
import com.obletix.definitions.rwadef2rwadef3translation.utils.RwadefSecuritySchemesMapper;
import com.obletix.definitions.rwadef30.model.Contact;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.License;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Resource;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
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
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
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
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper.isReferenceType;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30ConversionMessage.INVALID_OAUTH2_SCHEME;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30ConversionMessage.INVALID_TYPE;
import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef20ToRwadef30ConversionMessage.INVALID_VALUE;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.DOUBLE;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.FLOAT;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.INT16;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.INT32;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.INT64;
import static com.obletix.definitions.rwadef30.model.utils.NumberFormat.INT8;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;

/**
 * Each instance is built by the static entry and used for one conversion only, because
 * readerTranslationResult keeps collecting warnings for as long as the instance lives.
 */
public class Rwadef20ToRwadef30Converter {
    private static final Logger LOGGER = LoggerFactory.getLogger(Rwadef20ToRwadef30Converter.class);
    /**
     * BigInteger rejects any decimal point, so a whole number written with ".0" must lose it
     * before parsing. The regex allows an optional minus sign, digits, a point and exactly one
     * zero. "10.0" becomes "10" and "-3.0" becomes "-3". Strings such as "10.00" or "1.5" do not
     * match and pass through unchanged, so the BigInteger parse that follows fails and is reported
     * as a warning.
     */
    private static final Function<String, String> STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING =
            stringToStrip -> stringToStrip.matches("-?\\d*\\.0")?stringToStrip.split(Pattern.quote("."))[0]:stringToStrip;

    /**
     * Shared sink for every warning raised by the helpers below. convertDefinition later attaches
     * the finished Definition to it through setResult, so warnings and result travel together.
     */
    private final TranslationResult<Definition> readerTranslationResult = new TranslationResult<>();

    /**
     * The constructor is private, so convertRwadef20IntoRwadef30 is the only way in and each
     * conversion gets its own warning collector.
     */
    private Rwadef20ToRwadef30Converter() {}

    /**
     * Creating a new converter on every call keeps warnings from one definition out of the result
     * of another, since the collector is instance state.
     */
    public static TranslationResult<Definition> convertRwadef20IntoRwadef30(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
        return new Rwadef20ToRwadef30Converter().convertDefinition(rwadef20Definition);
    }

    /**
     * Info and contract are fully built, and all their warnings recorded, before setResult is
     * called. Only after that does the cleaner receive the result, so it sees the complete tree
     * together with every message.
     */
    private TranslationResult<Definition> convertDefinition(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
        final Definition definition = Definition.newDefinition()
                .info(convertInfo(rwadef20Definition))
                .contract(convertContract(rwadef20Definition));
        // The object returned by setResult is the one that is cleaned and handed back to the
        // caller.
        final TranslationResult<Definition> translationResult = readerTranslationResult.setResult(definition);
        Rwadef30Cleaner.cleanAfterImport(translationResult);
        return translationResult;
    }

    /**
     * A null definition yields a null Info. The name and description come from the contract when
     * one exists and are null otherwise. License, terms of service, version and contact are read
     * from the definition itself.
     */
    private Info convertInfo(com.obletix.definitions.rwadef.model.Definition definition) {
        if (definition == null) {
            return null;
        }
        // The contract may be absent, so it is wrapped in an Optional to read its name and
        // description without a null check.
        final Optional<Contract> contract = Optional.ofNullable(definition.contract);
        return new Info()
                .name(contract.map(Contract::getName).orElse(null))
                .description(contract.map(Contract::getDescription).orElse(null))
                .license(convertLicense(definition.license))
                .termsOfService(definition.termsOfService)
                .version(definition.version)
                .contact(convertContact(definition.contact));
    }

    /**
     * A missing contract makes the whole contract section null. Endpoints are read from the
     * definition, while every other part comes from the contract.
     */
    private com.obletix.definitions.rwadef30.model.Contract convertContract(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
        final com.obletix.definitions.rwadef.model.Contract rwadef20Contract = rwadef20Definition.contract;
        if (rwadef20Contract == null) {
            return null;
        }

        // This must run before convertResources, because convertOutputBody resolves a response
        // body reference by looking up the representation name in this map. Declaring a reference
        // in a response before this step would find nothing.
        final Map<String, DataType<?>> createdRwadef3DataTypes = convertRepresentationsToDataTypes(rwadef20Contract.representations);
        // The same map is stored below as the contract's types, so the types that responses
        // resolve against are the ones that end up in the output.
        final Map<String, Resource> createdRwadef3Resources = convertResources(rwadef20Contract.resources, createdRwadef3DataTypes);
        return new com.obletix.definitions.rwadef30.model.Contract()
                .endpoints(convertEndpoints(rwadef20Definition.endpoints))
                .securitySchemes(convertSecuritySchemes(rwadef20Contract.securitySchemes))
                .securedBy(convertSecurityRequirements(rwadef20Contract.securityRequirements))
                .types(createdRwadef3DataTypes)
                .resources(createdRwadef3Resources)
                .sections(convertSections(rwadef20Contract.sections));
    }

    /**
     * A null contact maps to null; otherwise email, name and url are copied one to one.
     */
    private Contact convertContact(com.obletix.definitions.rwadef.model.Contact rwadef20Contact) {
        return Optional.ofNullable(rwadef20Contact)
                .map(contact -> new Contact()
                        .email(contact.email)
                        .name(contact.name)
                        .url(contact.url))
                .orElse(null);
    }

    /**
     * Only the URL of each endpoint is kept: it becomes the key of an empty Endpoint. The
     * LinkedHashMap keeps input order, and two endpoints that compute the same URL collapse into
     * one entry. The input list must not be null, since it is iterated directly.
     */
    private Map<String, com.obletix.definitions.rwadef30.model.Endpoint> convertEndpoints(List<Endpoint> rwadef20Endpoints) {
        final Map<String, com.obletix.definitions.rwadef30.model.Endpoint> rwadef30Endpoints = new LinkedHashMap<>();
        for (Endpoint rwadef20Endpoint : rwadef20Endpoints) {
            final String endpointUrl = rwadef20Endpoint.computeUrl();
            rwadef30Endpoints.put(endpointUrl, new com.obletix.definitions.rwadef30.model.Endpoint());
        }
        return rwadef30Endpoints;
    }

    /**
     * A null license maps to null; otherwise only its name and url are carried over.
     */
    private License convertLicense(com.obletix.definitions.rwadef.model.License rwadef20License) {
        return Optional.ofNullable(rwadef20License)
                .map(license -> new License()
                        .name(license.name)
                        .url(license.url))
                .orElse(null);
    }

    /**
     * Every scheme keeps its name as its key, and insertion order is preserved. Each one is
     * converted with a path resolved under "securitySchemes" by its name, so any warning points at
     * that scheme. The input map must not be null.
     */
    private Map<String, com.obletix.definitions.rwadef30.model.security.SecurityScheme> convertSecuritySchemes(
            Map<String, SecurityScheme> rwadef20SecuritySchemes
    ) {
        final ElementPath securitySchemesPath = new ElementPath("securitySchemes");
        final Map<String, com.obletix.definitions.rwadef30.model.security.SecurityScheme> rwadef30SecuritySchemes = new LinkedHashMap<>();
        rwadef20SecuritySchemes.forEach((name, securityScheme) -> rwadef30SecuritySchemes.put(
                name,
                getRwadef30SecurityScheme(securitySchemesPath.resolve(name), securityScheme)
        ));
        return rwadef30SecuritySchemes;
    }

    /**
     * API_KEY and OAUTH2 get dedicated conversions. Any other type is mapped through
     * RwadefSecuritySchemesMapper and keeps only its description. The element path is used only by
     * the OAuth2 branch, which is the only one here that can warn.
     */
    private com.obletix.definitions.rwadef30.model.security.SecurityScheme getRwadef30SecurityScheme(ElementPath securitySchemesPath,
                                                                                                    SecurityScheme rwadef20SecurityScheme
    ) {
        if (rwadef20SecurityScheme.type == SecurityScheme.SchemeType.API_KEY) {
            return convertApiKeySecurityScheme(rwadef20SecurityScheme);
        } else if (rwadef20SecurityScheme.type == SecurityScheme.SchemeType.OAUTH2) {
            return convertOauth2SecurityScheme(securitySchemesPath, rwadef20SecurityScheme);
        }
        final com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType schemeType =
                RwadefSecuritySchemesMapper.getRwadef3SecuritySchemeType(rwadef20SecurityScheme.type);
        return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
                .type(schemeType)
                .description(rwadef20SecurityScheme.description);
    }

    private com.obletix.definitions.rwadef30.model.security.SecurityScheme convertOauth2SecurityScheme(ElementPath securitySchemesPath,
                                                                                                       SecurityScheme rwadef20SecurityScheme
    ) {
        // The token URL goes into the accessTokenUri setting; the authorization URL and scopes are
        // set after the grant below.
        final SecuritySchemeSettings securitySchemeSettings = new SecuritySchemeSettings();
        securitySchemeSettings.accessTokenUri(rwadef20SecurityScheme.tokenUrl);
        // The grant is mapped only when present. If the grant is null, or the mapper returns null
        // for it, the Optional is empty and the fallback below applies.
        final Optional<SecuritySchemeSettings.OAuth2Grant> oAuth2Grant =
                Optional.ofNullable(rwadef20SecurityScheme.grant).map(RwadefSecuritySchemesMapper::getRwadef3SecuritySchemeSettingsOAuth2Grant);
        if (oAuth2Grant.isPresent()) {
            securitySchemeSettings.addAuthorizationGrant(oAuth2Grant.get());
        } else {
            // Without a usable grant, a warning is recorded at the scheme's path and IMPLICIT is
            // used. This way the resulting settings always hold one authorization grant.
            INVALID_OAUTH2_SCHEME.addMessage(readerTranslationResult, securitySchemesPath, ValidationMessage.Type.warning);
            securitySchemeSettings.addAuthorizationGrant(SecuritySchemeSettings.OAuth2Grant.IMPLICIT);
        }
        securitySchemeSettings
                .authorizationUri(rwadef20SecurityScheme.authorizationUrl)
                .scopes(rwadef20SecurityScheme.scopes);

        return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
                .type(SchemeType.OAUTH2)
                .description(rwadef20SecurityScheme.description)
                .settings(securitySchemeSettings);
    }

    /**
     * An API key has no direct rwadef 3.0 counterpart, so it becomes a CUSTOM scheme. Its
     * describedBy section declares a single string-typed header or query parameter named after the
     * key. Any other placement leaves describedBy empty.
     */
    private com.obletix.definitions.rwadef30.model.security.SecurityScheme convertApiKeySecurityScheme(SecurityScheme rwadef20SecurityScheme) {
        final SecuritySchemeDescribedBy securitySchemeDescribedBy = new SecuritySchemeDescribedBy();
        if (rwadef20SecurityScheme.placement == SecurityScheme.ApiKeyPlacement.HEADER) {
            securitySchemeDescribedBy.headers.put(rwadef20SecurityScheme.name, new StringDataType());
        } else if (rwadef20SecurityScheme.placement == SecurityScheme.ApiKeyPlacement.QUERY) {
            securitySchemeDescribedBy.queryParameters.put(rwadef20SecurityScheme.name, new StringDataType());
        }

        return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
                .type(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.CUSTOM)
                .description(rwadef20SecurityScheme.description)
                .describedBy(securitySchemeDescribedBy);
    }

    /**
     * Turns each named requirement into a SecuredBy entry, in map order. A requirement with no
     * scopes becomes a plain name wrapper. One with scopes becomes an object wrapper holding a
     * copy of them: for example {"oauth": [read, write]} gives oauth with scopes [read, write],
     * while {"basic": []} gives just "basic". The input map must not be null.
     */
    private List<SecuredBy> convertSecurityRequirements(Map<String, SecurityRequirement> rwadef20SecurityRequirements) {
        final List<SecuredBy> rwadef30SecuredBy = new ArrayList<>();
        rwadef20SecurityRequirements.entrySet().stream()
                .map(entry -> {
                    final String schemeName = entry.getKey();
                    final SecurityRequirement requirement = entry.getValue();
                    // The "_NONE" key maps to null, and that null is still added to the list by
                    // the forEach below, so the list keeps one slot for each entry.
                    if (Objects.equals("_NONE", schemeName)) {
                        return null;
                    } else if (requirement.scopes == null || requirement.scopes.isEmpty()) {
                        return new SecuredByStringWrapper(schemeName);
                    }
                    return new SecuredByObjectWrapper().set(
                            schemeName,
                            new SecuredByObjectContent().scopes(new ArrayList<>(requirement.scopes))
                    );
                })
                .forEach(rwadef30SecuredBy::add);
        return rwadef30SecuredBy;
    }

    /**
     * Sections are keyed by name, and only their descriptions are carried over. A later section
     * with the same name replaces an earlier one. The input list must not be null.
     */
    private Map<String, com.obletix.definitions.rwadef30.model.Section> convertSections(List<Section> rwadef20Sections) {
        final Map<String, com.obletix.definitions.rwadef30.model.Section> rwadef30Sections = new LinkedHashMap<>();
        rwadef20Sections.forEach(section -> {
            rwadef30Sections.put(section.name, convertSection(section));
        });
        return rwadef30Sections;
    }

    private com.obletix.definitions.rwadef30.model.Section convertSection(Section rwadef20Section) {
        return new com.obletix.definitions.rwadef30.model.Section()
                .description(rwadef20Section.description);
    }

    /**
     * A null list yields a null types map rather than an empty one. Each representation is stored
     * under its name, in input order, and a duplicate name keeps the last one. The warning path of
     * each type is rooted at the representation's name.
     */
    private Map<String, DataType<?>> convertRepresentationsToDataTypes(List<Representation> representations) {
        if (representations == null) {
            return null;
        }
        final Map<String, DataType<?>> rwadef30DataTypes = new LinkedHashMap<>();
        representations.forEach(representation -> {
            rwadef30DataTypes.put(
                    representation.getName(),
                    convertRepresentationToDataType(new ElementPath(representation.getName()), representation)
            );
        });
        return rwadef30DataTypes;
    }

    /**
     * A raw representation becomes a FileDataType and its properties are ignored. Any other
     * representation becomes an object with one converted property per entry, and each property's
     * warning path extends the representation's path. Only the first listed section is kept.
     */
    private DataType<?> convertRepresentationToDataType(ElementPath representationPath, Representation representation) {
        final DataType<?> dataType;
        if (representation.isRaw()) {
            dataType = new FileDataType();
        } else {
            final ObjectDataType objectDataType = new ObjectDataType();
            if (!isNullOrEmpty(representation.getProperties())) {
                representation.getProperties().forEach(property -> objectDataType.addProperty(
                        property.name,
                        convertPropertyToDataType(representationPath.resolve(property.name), property)
                ));
            }
            dataType = objectDataType;
        }
        return dataType
                .section(firstInList(representation.getSections()))
                .description(representation.getDescription());

    }

    /**
     * A reference type becomes an ObjectDataType that names the converted reference, with no
     * lookup in the types map, unlike response bodies. Any other type goes through the type
     * switch. A list property wraps the result in an ArrayDataType; description and required are
     * then set on the array rather than on its items.
     */
    private DataType<?> convertPropertyToDataType(ElementPath propertyPath, Property property) {
        final DataType<?> dataType;
        if (isReferenceType(property.type)) {
            final String referenceType = RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(property.type);
            dataType = new ObjectDataType()
                    .type(referenceType);
        } else {
            dataType = getDataTypeWithTypeSpecificAttributes(propertyPath, property);
        }
        if (property.isList()) {
            return new ArrayDataType()
                    .items(dataType)
                    .uniqueItems(property.uniqueItems ? true : null)
                    .description(property.getDescription())
                    .required(property.isRequired());
        } else {
            return dataType
                    .description(property.getDescription())
                    .required(property.isRequired());
        }
    }

    /**
     * Builds a property's data type from its rwadef 2 type name, carrying over constraints,
     * enumeration, default and example. An unrecognised type name does not abort the conversion.
     * It records an INVALID_TYPE warning at the property's path and returns a bare StringDataType,
     * which gets no example.
     */
    private DataType<?> getDataTypeWithTypeSpecificAttributes(ElementPath propertyPath, Property property) {
        final Rwadef2Types rwadef2Type;
        /* Prevent malformed data from breaking the definition completely */
        try {
            rwadef2Type = Rwadef2Types.getType(property.type);
        } catch (Exception e) {
            INVALID_TYPE.addMessage(readerTranslationResult, propertyPath, ValidationMessage.Type.warning, property.type);
            return new StringDataType();
        }
        final DataType<?> dataType;
        // Each Rwadef2Types constant gets its own case. A constant missing from this switch
        // reaches the default branch and throws.
        switch (rwadef2Type) {
            // A composite property becomes an object whose sub-properties are converted by
            // recursing through convertPropertyToDataType, so nested composites nest to any depth.
            case COMPOSITE:
                final ObjectDataType objectDataType = new ObjectDataType();
                if (!isNullOrEmpty(property.getProperties())) {
                    property.getProperties().forEach(subProperty -> objectDataType.addProperty(
                            subProperty.name,
                            convertPropertyToDataType(propertyPath.resolve(subProperty.name), subProperty)
                    ));
                }
                dataType = objectDataType;
                break;
            case STRING:
                final StringDataType stringDataType = new StringDataType();
                handlePropertyTypeConversion(stringDataType, property);
                dataType = stringDataType;
                break;
            // A char is represented as a string with the same length, pattern, enumeration and
            // default handling as STRING.
            case CHAR:
                final StringDataType characterDataType = new StringDataType();
                handlePropertyTypeConversion(characterDataType, property);
                dataType = characterDataType;
                break;
            // The four integer widths differ only in their format: LONG is INT64, INTEGER is
            // INT32, SHORT is INT16 and BYTE is INT8.
            case LONG:
                final IntegerDataType longType = new IntegerDataType();
                handlePropertyTypeConversion(longType, INT64, property, propertyPath);
                dataType = longType;
                break;
            case INTEGER:
                final IntegerDataType integerType = new IntegerDataType();
                handlePropertyTypeConversion(integerType, INT32, property, propertyPath);
                dataType = integerType;
                break;
            case SHORT:
                final IntegerDataType shortType = new IntegerDataType();
                handlePropertyTypeConversion(shortType, INT16, property, propertyPath);
                dataType = shortType;
                break;
            case BYTE:
                final IntegerDataType byteType = new IntegerDataType();
                handlePropertyTypeConversion(byteType, INT8, property, propertyPath);
                dataType = byteType;
                break;
            case DOUBLE:
                final NumberDataType doubleType = new NumberDataType();
                handlePropertyTypeConversion(doubleType, DOUBLE, property, propertyPath);
                dataType = doubleType;
                break;
            case FLOAT:
                final NumberDataType floatType = new NumberDataType();
                handlePropertyTypeConversion(floatType, FLOAT, property, propertyPath);
                dataType = floatType;
                break;
            case BOOLEAN:
                final BooleanDataType booleanDataType = new BooleanDataType();
                handlePropertyTypeConversion(booleanDataType, property, propertyPath);
                dataType = booleanDataType;
                break;
            // DATE and DATETIME both become DatetimeDataType, with enumeration and default copied
            // as unparsed strings.
            case DATE:
                dataType = new DatetimeDataType()
                        .enumeration(property.enumeration)
                        .defaultValue(property.getDefaultValue());
                break;
            case DATETIME:
                dataType = new DatetimeDataType()
                        .enumeration(property.enumeration)
                        .defaultValue(property.getDefaultValue());
                break;
            // A timestamp becomes an INT64 integer. Only its enumeration and default are parsed
            // into BigInteger; min and max are not carried over here.
            case TIMESTAMP:
                dataType = new IntegerDataType()
                        .format(INT64)
                        .enumeration(Optional.ofNullable(property.enumeration)
                                .map(convertListTypeOrWarnOnFailure(propertyPath, BigInteger::new))
                                .orElse(null))
                        .defaultValue(Optional.ofNullable(property.defaultValue)
                                .map(
                                        convertElementOrWarnOnFailure(propertyPath, BigInteger::new)
                                )
                                .orElse(null));
                break;
            // Only minimum and maximum length are kept for a file. BigInteger.longValue keeps just
            // the low 64 bits, so a length beyond the long range is not rejected.
            case FILE:
                dataType = new FileDataType()
                        .minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
                        .maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null));
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + property.type);
        }

        // Whatever kind of type was built, a present example is appended as one Example holding
        // the raw value.
        final Optional<Example> example = Optional.ofNullable(property.example).map(value -> new Example().value(value));
        example.ifPresent(dataType::addExample);

        return dataType;
    }

    /**
     * Counterpart of the property version for parameters, including path variables, query
     * parameters and headers. Its main differences are that composite throws instead of nesting,
     * and that timestamp goes through the integer handler without a format, so its minimum and
     * maximum are kept.
     */
    private DataType<?> getDataTypeWithTypeSpecificAttributes(ElementPath parameterPath, Parameter parameter) {
        final Rwadef2Types rwadef2Type;
        /* Prevent malformed data from breaking the definition completely */
        try {
            rwadef2Type = Rwadef2Types.getType(parameter.type);
        } catch (Exception e) {
            INVALID_TYPE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning, parameter.type);
            return new StringDataType();
        }
        final DataType<?> dataType;
        switch (rwadef2Type) {
            case COMPOSITE:
                // Nothing in this class catches this exception, so a composite parameter stops the
                // whole conversion instead of producing a warning.
                throw new IllegalArgumentException("Type composite is forbidden in parameter");
            case STRING:
                final StringDataType stringDataType = new StringDataType();
                handleParameterTypeConversion(stringDataType, parameter);
                dataType = stringDataType;
                break;
            case CHAR:
                final StringDataType characterDataType = new StringDataType();
                handleParameterTypeConversion(characterDataType, parameter);
                dataType = characterDataType;
                break;
            case LONG:
                final IntegerDataType longType = new IntegerDataType();
                handleParameterTypeConversion(longType, INT64, parameter, parameterPath);
                dataType = longType;
                break;
            case INTEGER:
                final IntegerDataType integerType = new IntegerDataType();
                handleParameterTypeConversion(integerType, INT32, parameter, parameterPath);
                dataType = integerType;
                break;
            case SHORT:
                final IntegerDataType shortType = new IntegerDataType();
                handleParameterTypeConversion(shortType, INT16, parameter, parameterPath);
                dataType = shortType;
                break;
            case BYTE:
                final IntegerDataType byteType = new IntegerDataType();
                handleParameterTypeConversion(byteType, INT8, parameter, parameterPath);
                dataType = byteType;
                break;
            case DOUBLE:
                final NumberDataType doubleType = new NumberDataType();
                handleParameterTypeConversion(doubleType, DOUBLE, parameter, parameterPath);
                dataType = doubleType;
                break;
            case FLOAT:
                final NumberDataType floatType = new NumberDataType();
                handleParameterTypeConversion(floatType, FLOAT, parameter, parameterPath);
                dataType = floatType;
                break;
            case BOOLEAN:
                final BooleanDataType booleanDataType = new BooleanDataType();
                handleParameterTypeConversion(booleanDataType, parameter, parameterPath);
                dataType = booleanDataType;
                break;
            case DATE:
                dataType = new DatetimeDataType()
                        .enumeration(parameter.enumeration)
                        .defaultValue(parameter.defaultValue);
                break;
            case DATETIME:
                dataType = new DatetimeDataType()
                        .enumeration(parameter.enumeration)
                        .defaultValue(parameter.defaultValue);
                break;
            case TIMESTAMP:
                final IntegerDataType timestampIntegerType = new IntegerDataType();
                // A null format leaves the timestamp integer without INT64, while minimum,
                // maximum, enumeration and default are still parsed as BigInteger.
                handleParameterTypeConversion(timestampIntegerType, null, parameter, parameterPath);
                dataType = timestampIntegerType;
                break;
            case FILE:
                dataType = new FileDataType()
                        .minLength(Optional.ofNullable(parameter.minLength).map(BigInteger::longValue).orElse(null))
                        .maxLength(Optional.ofNullable(parameter.maxLength).map(BigInteger::longValue).orElse(null));
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + parameter.type);
        }

        final Optional<Example> example = Optional.ofNullable(parameter.example).map(value -> new Example().value(value));
        example.ifPresent(dataType::addExample);

        return dataType;
    }

    /**
     * Lengths are converted from BigInteger to long, with null kept as null. Pattern, enumeration
     * and default are copied as strings without validation, so nothing here can warn.
     */
    private void handlePropertyTypeConversion(final StringDataType stringDataType, final Property property) {
        stringDataType
                .minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
                .maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null))
                .pattern(property.pattern)
                .enumeration(property.enumeration)
                .defaultValue(property.defaultValue);
    }

    /**
     * Same mapping as the property variant, read from a Parameter's fields.
     */
    private void handleParameterTypeConversion(final StringDataType stringDataType, final Parameter parameter) {
        stringDataType
                .minLength(Optional.ofNullable(parameter.minLength).map(BigInteger::longValue).orElse(null))
                .maxLength(Optional.ofNullable(parameter.maxLength).map(BigInteger::longValue).orElse(null))
                .pattern(parameter.pattern)
                .enumeration(parameter.enumeration)
                .defaultValue(parameter.defaultValue);
    }

    /**
     * Property bounds arrive as strings. They are stripped of a trailing ".0" and then parsed, so
     * a min of "0.0" becomes BigInteger 0, while "1.5" fails, records INVALID_VALUE and leaves the
     * minimum null. Each enumeration entry that fails is dropped with its own warning. The default
     * is parsed without stripping, so a default of "5.0" fails and becomes null.
     */
    private void handlePropertyTypeConversion(
            final IntegerDataType integerDataType,
            final NumberFormat numberFormat,
            final Property property,
            final ElementPath propertyPath) {
        integerDataType
                .format(numberFormat)
                .minimum(Optional.ofNullable(property.getMin())
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new))
                        .orElse(null))
                .maximum(Optional.ofNullable(property.getMax())
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new))
                        .orElse(null))
                .enumeration(Optional.ofNullable(property.enumeration)
                        .map(convertListTypeOrWarnOnFailure(propertyPath, BigInteger::new))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(property.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new))
                        .orElse(null));
    }

    /**
     * Parameter bounds are not strings, so they are first turned into text with toString. A bound
     * whose text is "5.0" is stripped to "5" and parsed as 5. A failed parse warns at the
     * parameter's path and leaves that bound null.
     */
    private void handleParameterTypeConversion(final IntegerDataType integerDataType,
                                               final NumberFormat numberFormat,
                                               final Parameter parameter,
                                               final ElementPath parameterPath) {
        integerDataType
                .format(numberFormat)
                .minimum(Optional.ofNullable(parameter.getMinimum())
                        .map(Object::toString)
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new))
                        .orElse(null))
                .maximum(Optional.ofNullable(parameter.getMaximum())
                        .map(Object::toString)
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new))
                        .orElse(null))
                .enumeration(Optional.ofNullable(parameter.enumeration)
                        .map(convertListTypeOrWarnOnFailure(parameterPath, BigInteger::new))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(parameter.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new))
                        .orElse(null));
    }

    /**
     * BigDecimal accepts decimals, so stripping here only normalises whole values: "2.0" becomes
     * "2" and parses to scale 0 instead of scale 1, while "2.5" stays as it is. Enumeration and
     * default are parsed without stripping, and any entry that fails is warned about and dropped.
     */
    private void handlePropertyTypeConversion(final NumberDataType numberDataType, final NumberFormat numberFormat, final Property property,
                                              final ElementPath propertyPath) {
        numberDataType
                .format(numberFormat)
                .minimum(Optional.ofNullable(property.getMin())
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new))
                        .orElse(null))
                .maximum(Optional.ofNullable(property.getMax())
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new))
                        .orElse(null))
                .enumeration(Optional.ofNullable(property.enumeration)
                        .map(convertListTypeOrWarnOnFailure(propertyPath, BigDecimal::new))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(property.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new))
                        .orElse(null));
    }

    /**
     * Same decimal handling as the property variant, with minimum and maximum passed through
     * toString before stripping and parsing.
     */
    private void handleParameterTypeConversion(final NumberDataType numberDataType, final NumberFormat numberFormat, final Parameter parameter,
                                               final ElementPath parameterPath) {
        numberDataType
                .format(numberFormat)
                .minimum(Optional.ofNullable(parameter.getMinimum())
                        .map(Object::toString)
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new))
                        .orElse(null))
                .maximum(Optional.ofNullable(parameter.getMaximum())
                        .map(Object::toString)
                        .map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
                        .map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new))
                        .orElse(null))
                .enumeration(Optional.ofNullable(parameter.enumeration)
                        .map(convertListTypeOrWarnOnFailure(parameterPath, BigDecimal::new))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(parameter.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new))
                        .orElse(null));
    }

    /**
     * Boolean.valueOf never throws, so no warning can come from here. Any text other than "true",
     * ignoring case, becomes false, so "yes" in an enumeration or default quietly turns into
     * false.
     */
    private void handlePropertyTypeConversion(final BooleanDataType booleanDataType, final Property property, final ElementPath propertyPath) {
        booleanDataType
                .enumeration(Optional.ofNullable(property.enumeration)
                        .map(convertListTypeOrWarnOnFailure(propertyPath, Boolean::valueOf))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(property.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(propertyPath, Boolean::valueOf))
                        .orElse(null));
    }

    /**
     * Same as the property variant: unrecognised text becomes false without any warning.
     */
    private void handleParameterTypeConversion(final BooleanDataType booleanDataType, final Parameter parameter, final ElementPath parameterPath) {
        booleanDataType
                .enumeration(Optional.ofNullable(parameter.enumeration)
                        .map(convertListTypeOrWarnOnFailure(parameterPath, Boolean::valueOf))
                        .orElse(null))
                .defaultValue(Optional.ofNullable(parameter.getDefaultValue())
                        .map(convertElementOrWarnOnFailure(parameterPath, Boolean::valueOf))
                        .orElse(null));
    }

    /**
     * Resources are keyed by their path string, which also roots the warning paths of their
     * operations and path variables. A duplicate path replaces the earlier resource. Only the
     * first listed section is kept. The resource map passed in lets response bodies resolve
     * references.
     */
    private Map<String, Resource> convertResources(List<com.obletix.definitions.rwadef.model.Resource> rwadef20Resources,
                                                   Map<String, DataType<?>> createdRwadef3DataTypes) {
        final Map<String, Resource> rwadef30Resources = new LinkedHashMap<>();
        for (com.obletix.definitions.rwadef.model.Resource rwadef20Resource : rwadef20Resources) {
            final ElementPath resourcePath = new ElementPath(rwadef20Resource.resourcePath);
            rwadef30Resources.put(
                    rwadef20Resource.resourcePath,
                    new Resource()
                            .description(rwadef20Resource.description)
                            .name(rwadef20Resource.name)
                            .section(firstInList(rwadef20Resource.sections))
                            .securedBy(convertSecurityRequirements(rwadef20Resource.securityRequirements))
                            .operations(convertOperations(resourcePath, rwadef20Resource.operations, createdRwadef3DataTypes))
                            .pathVariables(convertPathVariables(resourcePath, rwadef20Resource.pathVariables))
            );
        }
        return rwadef30Resources;
    }

    /**
     * Operations are keyed by Method.valueOf of the lower-cased method name, so a method such as
     * "GET" must match a lower-case Method constant. An unknown method throws
     * IllegalArgumentException, which this class does not catch. Two operations with the same
     * method keep the later one. The summary becomes the name and the name becomes the
     * operationId.
     */
    private Map<Method, com.obletix.definitions.rwadef30.model.Operation> convertOperations(ElementPath operationsPath,
                                                                                            List<Operation> rwadef20Operations,
                                                                                            Map<String, DataType<?>> createdRwadef3DataTypes
    ) {
        final Map<Method, com.obletix.definitions.rwadef30.model.Operation> rwadef30Operations = new LinkedHashMap<>();
        for (Operation rwadef20Operation : rwadef20Operations) {
            // The warning path uses the method exactly as written, before lower-casing.
            final ElementPath operationPath = operationsPath.resolve(rwadef20Operation.method);
            rwadef30Operations.put(
                    Method.valueOf(rwadef20Operation.method.toLowerCase()),
                    new com.obletix.definitions.rwadef30.model.Operation()
                            .name(rwadef20Operation.summary)
                            .operationId(rwadef20Operation.name)
                            .description(rwadef20Operation.description)
                            .securedBy(convertSecurityRequirements(rwadef20Operation.securityRequirements))
                            .bodies(convertInputBody(operationPath, rwadef20Operation.getInputPayLoad(), rwadef20Operation.getConsumes()))
                            .queryParameters(convertQueryParameters(operationPath, rwadef20Operation.queryParameters))
                            .headers(convertHeaders(operationPath, rwadef20Operation.headers))
                            .responses(convertResponses(
                                    operationPath,
                                    rwadef20Operation.responses,
                                    rwadef20Operation.produces,
                                    createdRwadef3DataTypes
                            ))
            );
        }
        return rwadef30Operations;
    }

    /**
     * Responses are keyed by status code, and each warning path adds the code as text, so code 200
     * adds "200". The operation's produces list is applied as the media types of every response
     * body. The input list must not be null.
     */
    private Map<Integer, com.obletix.definitions.rwadef30.model.Response> convertResponses(
            ElementPath responsesPath,
            List<Response> responses,
            List<String> produces,
            Map<String, DataType<?>> createdRwadef3DataTypes
    ) {
        final Map<Integer, com.obletix.definitions.rwadef30.model.Response> rwadef30Responses = new LinkedHashMap<>();
        for (Response response : responses) {
            final ElementPath responsePath = responsesPath.resolve(Integer.toString(response.code));
            rwadef30Responses.put(
                    response.code,
                    new com.obletix.definitions.rwadef30.model.Response()
                            .description(response.description)
                            .headers(convertHeaders(responsePath, response.headers))
                            .bodies(
                                    convertOutputBody(response.outputPayLoad, produces, createdRwadef3DataTypes, responsePath))
            );
        }
        return rwadef30Responses;
    }

    /**
     * A null payload means no body. A reference becomes an object naming the converted reference,
     * and a primitive becomes a bare typed body. Form parameters become an object with one
     * converted property each. An array payload wraps the body, and the consumes list goes on the
     * outermost type.
     */
    private List<DataType<?>> convertInputBody(ElementPath bodyPath, PayLoad inputPayLoad, List<String> consumes) {
        if (inputPayLoad == null) {
            return null;
        }
        final DataType<?> body;
        if (isReferenceType(inputPayLoad.type)) {
            body = new ObjectDataType()
                    .type(RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(inputPayLoad.type));
        } else if (Rwadef2Types.isPrimitive(inputPayLoad.type)) {
            body = getPrimitiveBodyDataType(inputPayLoad);
        } else if (!isNullOrEmpty(inputPayLoad.formParameters)) {
            body = new ObjectDataType();
            for (FormParameter formParameter : inputPayLoad.formParameters) {
                ((ObjectDataType) body).addProperty(formParameter.name, convertFormParam(bodyPath.resolve(formParameter.name), formParameter));
            }
        } else {
            // This case is only logged; no message is added to the translation result, and the
            // operation gets no body.
            LOGGER.warn("Unexpected body type: " + inputPayLoad.type);
            return null;
        }
        if (inputPayLoad.isArray()) {
            return Lists.newArrayList(new ArrayDataType()
                    .items(body)
                    .description(inputPayLoad.description)
                    .mediaTypes(consumes));
        } else {
            return Lists.newArrayList(body
                    .description(inputPayLoad.description)
                    .mediaTypes(consumes));
        }
    }

    /**
     * Builds a response body. A form payload throws, while a reference is resolved against the
     * converted representations. A primitive or file type becomes its own data type, and any other
     * type becomes an empty object, without a warning. An array payload wraps the body, and the
     * produces list goes on the outermost type.
     */
    private List<DataType<?>> convertOutputBody(PayLoad outputPayLoad, List<String> produces,
                                                Map<String, DataType<?>> createdRwadef3DataTypes, ElementPath responsePath) {
        if (outputPayLoad == null) {
            return null;
        }
        if (!isNullOrEmpty(outputPayLoad.formParameters)) {
            throw new IllegalArgumentException("Form body is forbidden in response");
        }
        final DataType<?> body;
        if (Rwadef2ReferenceHelper.isReferenceType(outputPayLoad.type)) {
            // The name is looked up with its reference prefix removed, because the types map is
            // keyed by bare representation names.
            final DataType<?> referencedType = createdRwadef3DataTypes.get(Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(outputPayLoad.type));
            if (referencedType == null) {
                // A reference to a representation that was never converted does not fail. It
                // records INVALID_TYPE at the response's "body" path and falls back to a plain
                // string body.
                INVALID_TYPE.addMessage(readerTranslationResult, responsePath.resolve("body"), ValidationMessage.Type.warning,
                        Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(outputPayLoad.type));
                body = new StringDataType();
            } else {
                // The body is built from the found type's newInstance() and given the converted
                // reference as its type, so it refers to the shared representation instead of
                // repeating its properties.
                body = referencedType.newInstance()
                        .type(RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(outputPayLoad.type));
            }
        } else if (Rwadef2Types.isPrimitive(outputPayLoad.type)) {
            body = getPrimitiveBodyDataType(outputPayLoad);
        } else if (Objects.equals(outputPayLoad.type, DefinitionType.FILE.getName().toLowerCase())) {
            body = new FileDataType();
        } else {
            body = new ObjectDataType();
        }
        if (outputPayLoad.isArray()) {
            return Lists.newArrayList(new ArrayDataType()
                    .items(body)
                    .description(outputPayLoad.description)
                    .mediaTypes(produces));
        } else {
            body.description(outputPayLoad.description);
            return Lists.newArrayList(body
                    .mediaTypes(produces)
                    .description(outputPayLoad.description));
        }
    }

    /**
     * Maps a primitive payload type to a bare data type with only its format and no constraints.
     * Callers reach this only after Rwadef2Types.isPrimitive has accepted the type name, which is
     * why getType is not wrapped in a try here. Unlike properties, a timestamp here gets no INT64
     * format.
     */
    private DataType<?> getPrimitiveBodyDataType(PayLoad payload) {
        final DataType<?> dataType;
        switch (Rwadef2Types.getType(payload.type)) {
            case STRING:
                dataType = new StringDataType();
                break;
            case CHAR:
                dataType = new StringDataType();
                break;
            case LONG:
                dataType = new IntegerDataType().format(INT64);
                break;
            case INTEGER:
                dataType = new IntegerDataType().format(INT32);
                break;
            case SHORT:
                dataType = new IntegerDataType().format(INT16);
                break;
            case BYTE:
                dataType = new IntegerDataType().format(INT8);
                break;
            case DOUBLE:
                dataType = new NumberDataType().format(DOUBLE);
                break;
            case FLOAT:
                dataType = new NumberDataType().format(FLOAT);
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
            case TIMESTAMP:
                dataType = new IntegerDataType();
                break;
            case FILE:
                dataType = new FileDataType();
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + payload.type);
        }
        return dataType;
    }

    /**
     * When the form parameter allows multiple values, the type becomes the items of an array, and
     * required, description and example are set on the array. Otherwise they are set on the type
     * itself. The example, when present, is given as a one-element Example list.
     */
    private DataType<?> convertFormParam(ElementPath formParameterPath, FormParameter formParameter) {
        DataType<?> dataType = getDataTypeWithTypeSpecificAttributes(formParameterPath, formParameter);
        if (formParameter.allowMultiple) {
            return new ArrayDataType()
                    .items(dataType)
                    .required(formParameter.required)
                    .description(formParameter.description)
                    .examples(Optional.ofNullable(formParameter.example)
                            .map(example -> Lists.newArrayList(new Example().value(example)))
                            .orElse(null));
        }
        return dataType
                .required(formParameter.required)
                .description(formParameter.description)
                .examples(Optional.ofNullable(formParameter.example)
                        .map(example -> Lists.newArrayList(new Example().value(example)))
                        .orElse(null));
    }

    /**
     * Shared by path variables, query parameters and headers. A parameter that allows multiple
     * values, such as a repeated query parameter "tag" of type string, becomes an array of that
     * string type, with description and required on the array.
     */
    private DataType<?> convertParameter(ElementPath parameterPath, Parameter rwadef20Parameter) {
        final DataType<?> rwadef30Parameter = getDataTypeWithTypeSpecificAttributes(parameterPath, rwadef20Parameter);
        if (rwadef20Parameter.allowMultiple) {
            return new ArrayDataType()
                    .items(rwadef30Parameter)
                    .description(rwadef20Parameter.description)
                    .required(rwadef20Parameter.required);
        }
        return rwadef30Parameter
                .description(rwadef20Parameter.description)
                .required(rwadef20Parameter.required);
    }

    /**
     * Path variables are keyed by name in input order, each with a warning path under the resource
     * path. A duplicate name keeps the last one, and the list must not be null.
     */
    private Map<String, DataType<?>> convertPathVariables(final ElementPath pathVariablesPath, final List<PathVariable> rwadef20PathVariables) {
        final Map<String, DataType<?>> rwadef30PathVariables = new LinkedHashMap<>();
        for (PathVariable rwadef20PathVariable : rwadef20PathVariables) {
            final ElementPath pathVariablePath = pathVariablesPath.resolve(rwadef20PathVariable.name);
            rwadef30PathVariables.put(rwadef20PathVariable.name, convertParameter(pathVariablePath, rwadef20PathVariable));
        }
        return rwadef30PathVariables;
    }

    /**
     * Query parameters are keyed by name in input order, each with its own warning path. A
     * duplicate name replaces the earlier entry, and the list must not be null.
     */
    private Map<String, DataType<?>> convertQueryParameters(ElementPath queryParametersPath, List<QueryParameter> rwadef20QueryParameters) {
        final Map<String, DataType<?>> rwadef30QueryParameter = new LinkedHashMap<>();
        for (QueryParameter rwadef20QueryParameter : rwadef20QueryParameters) {
            final ElementPath queryParameterPath = queryParametersPath.resolve(rwadef20QueryParameter.name);
            rwadef30QueryParameter.put(
                    rwadef20QueryParameter.name,
                    convertParameter(queryParameterPath, rwadef20QueryParameter)
            );
        }
        return rwadef30QueryParameter;

    }

    /**
     * Used for both operation headers and response headers. Each header is keyed by name under the
     * given path, and a duplicate name keeps the last one. The list must not be null.
     */
    private Map<String, DataType<?>> convertHeaders(ElementPath headersPath, List<Header> rwadef20Headers) {
        final Map<String, DataType<?>> rwadef30Headers = new LinkedHashMap<>();
        for (Header rwadef20Header : rwadef20Headers) {
            final ElementPath headerPath = headersPath.resolve(rwadef20Header.name);
            final DataType<?> rwadef3Header = convertParameter(headerPath, rwadef20Header);
            rwadef30Headers.put(rwadef20Header.name, rwadef3Header);
        }
        return rwadef30Headers;
    }

    /**
     * rwadef 3.0 keeps a single section while rwadef 2.0 lists several, so only the first
     * survives: ["billing", "admin"] gives "billing". A null or empty list gives null.
     */
    private static String firstInList(List<String> sectionList) {
        return isNullOrEmpty(sectionList) ? null : sectionList.get(0);
    }

    /**
     * Parses every entry of a string list. Entries that fail are reported and then dropped by the
     * null filter, so ["1", "x", "3"] converted with BigInteger gives [1, 3] plus one
     * INVALID_VALUE warning. All warnings for one list share the list's element path and carry no
     * index.
     */
    private <T> Function<List<String>, List<T>> convertListTypeOrWarnOnFailure(ElementPath elementPath,
                                                                               Function<String, T> conversionFunction) {
        return stringList -> stringList.stream()
                .map(convertElementOrWarnOnFailure(elementPath, conversionFunction))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Binds the element path into a single-argument function, so the parse and its warning can be
     * chained inside Optional.map.
     */
    private <T> Function<String, T> convertElementOrWarnOnFailure(ElementPath elementPath,
                                                                  Function<String, T> conversionFunction) {
        return stringValue -> applyFunctionAndWarnOnFailure(elementPath, conversionFunction, stringValue);
    }

    /**
     * Any exception from the conversion, such as NumberFormatException from BigInteger or
     * BigDecimal, is turned into an INVALID_VALUE warning at the given path, and the method
     * returns null. Inside Optional.map that null becomes an empty Optional, so the caller's
     * orElse(null) leaves the target attribute unset.
     */
    private <T> T applyFunctionAndWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction, String stringValue) {
        try {
            return conversionFunction.apply(stringValue);
        } catch (Exception e) {
            INVALID_VALUE.addMessage(readerTranslationResult, elementPath, ValidationMessage.Type.warning);
            return null;
        }
    }
}
