/*
 * Converts an RWADEF 2.0 definition model into an RWADEF 3.0 `Definition` and returns it inside a
 * `TranslationResult` that also carries the warnings raised along the way. A fresh converter is
 * built per call, so its `readerTranslationResult` collects only that run's warnings. Conversion
 * walks top-down: info first, then the contract. In the contract, representations become named
 * data types before resources are converted, because response bodies look those types up by name.
 * Property and parameter conversion fan out into type-specific helpers that parse bounds,
 * enumerations and defaults from text, and record a warning and drop the value when parsing fails.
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rwadef20ToRwadef30Converter {

	/**
	 * Used only to report input bodies whose type is neither a reference, a primitive nor a form.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(Rwadef20ToRwadef30Converter.class);

	/**
	 * Drops a trailing ".0" so whole-number bounds written as decimals can be parsed as
	 * BigInteger. For example "5.0" becomes "5" and "-12.0" becomes "-12". "5.50" does not match
	 * and is left as is, so BigInteger rejects it and a warning is recorded, while BigDecimal
	 * accepts it unchanged.
	 */
	private static final Function<String, String> STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING = stringToStrip -> stringToStrip.matches("-?\\d*\\.0") ? stringToStrip.split("\\.")[0] : stringToStrip;
	/**
	 * Shared sink for warnings from every helper in one run. `setResult` attaches the converted
	 * definition to it only after all conversion is done.
	 */
	private final TranslationResult<Definition> readerTranslationResult = new TranslationResult<>();

	/**
	 * Instances are created only through the static entry point, so each conversion starts with an
	 * empty warning list.
	 */
	private Rwadef20ToRwadef30Converter() {}

	public static TranslationResult<Definition> convertRwadef20IntoRwadef30(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
		// A new converter per call keeps warnings from separate conversions apart.
		return new Rwadef20ToRwadef30Converter().convertDefinition(rwadef20Definition);
	}

	private TranslationResult<Definition> convertDefinition(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
		Definition definition = Definition.newDefinition()
			.info(convertInfo(rwadef20Definition))
			.contract(convertContract(rwadef20Definition));
		// The definition is set on the result only after both conversions have run, so every
		// warning raised while building it is already recorded.
		TranslationResult<Definition> translationResult = readerTranslationResult.setResult(definition);
		// The cleaner runs last, on the finished result, so it sees the complete converted
		// contract.
		Rwadef30Cleaner.cleanAfterImport(translationResult);
		return translationResult;
	}

	private Info convertInfo(com.obletix.definitions.rwadef.model.Definition definition) {
		if (definition == null) {
			return null;
		}

		// The 3.0 info takes its name and description from the 2.0 contract, which may be absent,
		// and takes the other fields from the definition itself.
		Optional<Contract> contract = Optional.ofNullable(definition.contract);
		return new Info()
			.name(contract.map(Contract::getName).orElse(null))
			.description(contract.map(Contract::getDescription).orElse(null))
			.license(convertLicense(definition.license))
			.termsOfService(definition.termsOfService)
			.version(definition.version)
			.contact(convertContact(definition.contact));
	}

	/**
	 * Returns null when the 2.0 definition has no contract. In that case no types, resources,
	 * endpoints or security schemes are produced.
	 */
	private com.obletix.definitions.rwadef30.model.Contract convertContract(com.obletix.definitions.rwadef.model.Definition rwadef20Definition) {
		Contract rwadef20Contract = rwadef20Definition.contract;

		if (rwadef20Contract == null) {
			return null;
		}

		// Types must be converted first: `convertResources` passes this map down to
		// `convertOutputBody`, which resolves referenced response types from it by name.
		Map<String, DataType<?>> createdRwadef3DataTypes = convertRepresentationsToDataTypes(rwadef20Contract.representations);
		Map<String, Resource> createdRwadef3Resources = convertResources(rwadef20Contract.resources, createdRwadef3DataTypes);

		return new com.obletix.definitions.rwadef30.model.Contract()
			.endpoints(convertEndpoints(rwadef20Definition.endpoints))
			.securitySchemes(convertSecuritySchemes(rwadef20Contract.securitySchemes))
			.securedBy(convertSecurityRequirements(rwadef20Contract.securityRequirements))
			.types(createdRwadef3DataTypes)
			.resources(createdRwadef3Resources)
			.sections(convertSections(rwadef20Contract.sections));
	}

	private Contact convertContact(com.obletix.definitions.rwadef.model.Contact rwadef20Contact) {
		// A null contact maps to null rather than to an empty contact object.
		return Optional.ofNullable(rwadef20Contact)
			.map(contact ->
				new Contact()
					.email(contact.email)
					.name(contact.name)
					.url(contact.url))
			.orElse(null);
	}

	/**
	 * Each endpoint is keyed by the URL computed from its 2.0 form, with an empty 3.0 endpoint as
	 * the value. Endpoints computing the same URL collapse into one entry, and the order of first
	 * appearance is kept.
	 */
	private Map<String, com.obletix.definitions.rwadef30.model.Endpoint> convertEndpoints(List<Endpoint> rwadef20Endpoints) {
		Map<String, com.obletix.definitions.rwadef30.model.Endpoint> rwadef30Endpoints = new LinkedHashMap<>();

		for (Endpoint rwadef20Endpoint : rwadef20Endpoints) {
			String endpointUrl = rwadef20Endpoint.computeUrl();

			rwadef30Endpoints.put(endpointUrl, new com.obletix.definitions.rwadef30.model.Endpoint());
		}

		return rwadef30Endpoints;
	}

	private License convertLicense(com.obletix.definitions.rwadef.model.License rwadef20License) {
		// A null license maps to null, otherwise only its name and URL are carried over.
		return Optional.ofNullable(rwadef20License)
			.map(license ->
				new License()
					.name(license.name)
					.url(license.url)
			)
			.orElse(null);
	}

	/**
	 * Keeps the 2.0 scheme names as keys in their original order. Each scheme gets the path
	 * "securitySchemes/<name>" so a warning can point at it.
	 */
	private Map<String, com.obletix.definitions.rwadef30.model.security.SecurityScheme> convertSecuritySchemes(Map<String, SecurityScheme> rwadef20SecuritySchemes) {
		ElementPath securitySchemesPath = new ElementPath("securitySchemes");

		Map<String, com.obletix.definitions.rwadef30.model.security.SecurityScheme> rwadef30SecuritySchemes = new LinkedHashMap<>();
		rwadef20SecuritySchemes.forEach(
			(name, securityScheme) -> rwadef30SecuritySchemes.put(name, getRwadef30SecurityScheme(securitySchemesPath.resolve(name), securityScheme)));

		return rwadef30SecuritySchemes;
	}

	/**
	 * API key and OAuth2 schemes need structural translation. Every other scheme type only has its
	 * type mapped, plus its description copied, with no settings or described-by part.
	 */
	private com.obletix.definitions.rwadef30.model.security.SecurityScheme getRwadef30SecurityScheme(ElementPath securitySchemesPath, SecurityScheme rwadef20SecurityScheme) {
		if (rwadef20SecurityScheme.type == SecurityScheme.SchemeType.API_KEY) {
			return convertApiKeySecurityScheme(rwadef20SecurityScheme);
		}
		else if (rwadef20SecurityScheme.type == SecurityScheme.SchemeType.OAUTH2) {
			return convertOauth2SecurityScheme(securitySchemesPath, rwadef20SecurityScheme);
		}
		else {
			com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType schemeType = RwadefSecuritySchemesMapper.getRwadef3SecuritySchemeType(rwadef20SecurityScheme.type);
			return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
				.type(schemeType)
				.description(rwadef20SecurityScheme.description);
		}
	}

	/**
	 * Builds OAuth2 settings from the 2.0 token URL, authorization URL, scopes and single grant.
	 */
	private com.obletix.definitions.rwadef30.model.security.SecurityScheme convertOauth2SecurityScheme(ElementPath securitySchemesPath, SecurityScheme rwadef20SecurityScheme) {
		SecuritySchemeSettings securitySchemeSettings = new SecuritySchemeSettings();
		securitySchemeSettings.accessTokenUri(rwadef20SecurityScheme.tokenUrl);
		// The Optional is empty both when the 2.0 grant is null and when the mapper returns null
		// for it; either case takes the fallback branch below.
		Optional<SecuritySchemeSettings.OAuth2Grant> oAuth2Grant = Optional.ofNullable(rwadef20SecurityScheme.grant).map(RwadefSecuritySchemesMapper::getRwadef3SecuritySchemeSettingsOAuth2Grant);
		if (oAuth2Grant.isPresent()) {
			securitySchemeSettings.addAuthorizationGrant(oAuth2Grant.get());
		}
		else {
			// A missing or unmappable grant is reported as a warning at this scheme's path. The
			// implicit grant is then used so the scheme still has one grant.
			Rwadef20ToRwadef30ConversionMessage.INVALID_OAUTH2_SCHEME.addMessage(readerTranslationResult, securitySchemesPath, ValidationMessage.Type.warning);
			securitySchemeSettings.addAuthorizationGrant(SecuritySchemeSettings.OAuth2Grant.IMPLICIT);
		}
		securitySchemeSettings
			.authorizationUri(rwadef20SecurityScheme.authorizationUrl)
			.scopes(rwadef20SecurityScheme.scopes);

		return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
			.type(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.OAUTH2)
			.description(rwadef20SecurityScheme.description)
			.settings(securitySchemeSettings);
	}

	/**
	 * An API key scheme becomes a custom scheme that declares one string-typed header or query
	 * parameter named after the key. If the placement is neither header nor query, the
	 * described-by part stays empty.
	 */
	private com.obletix.definitions.rwadef30.model.security.SecurityScheme convertApiKeySecurityScheme(SecurityScheme rwadef20SecurityScheme) {
		SecuritySchemeDescribedBy securitySchemeDescribedBy = new SecuritySchemeDescribedBy();

		if (rwadef20SecurityScheme.placement == SecurityScheme.ApiKeyPlacement.HEADER) {
			securitySchemeDescribedBy.headers.put(rwadef20SecurityScheme.name, new StringDataType());
		}
		else if (rwadef20SecurityScheme.placement == SecurityScheme.ApiKeyPlacement.QUERY) {
			securitySchemeDescribedBy.queryParameters.put(rwadef20SecurityScheme.name, new StringDataType());
		}

		return new com.obletix.definitions.rwadef30.model.security.SecurityScheme()
				.type(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.CUSTOM)
				.description(rwadef20SecurityScheme.description)
				.describedBy(securitySchemeDescribedBy);
	}

	/**
	 * Each 2.0 requirement becomes one `SecuredBy` entry, kept in map order. A requirement with no
	 * scopes becomes a plain name, and one with scopes becomes an object holding a copy of the
	 * scope list.
	 */
	private List<SecuredBy> convertSecurityRequirements(Map<String, SecurityRequirement> rwadef20SecurityRequirements) {
		List<SecuredBy> rwadef30SecuredBy = new ArrayList<>();

		rwadef20SecurityRequirements.entrySet().stream()
			.map(
				entry -> {
					String schemeName = entry.getKey();
					SecurityRequirement requirement = entry.getValue();

					// The "_NONE" entry maps to null, and that null is still added to the list by
					// the `forEach` below.
					if (Objects.equals("_NONE", schemeName)) {
						return null;
					}
					else if (requirement.scopes == null || requirement.scopes.isEmpty()) {
						return new SecuredByStringWrapper(schemeName);
					}
					else {
						return new SecuredByObjectWrapper()
							.set(schemeName, new SecuredByObjectContent().scopes(new ArrayList<>(requirement.scopes)));
					}
				}
			)
			.forEach(rwadef30SecuredBy::add);

		return rwadef30SecuredBy;
	}

	/**
	 * Sections are keyed by name. A later section with the same name replaces the earlier value
	 * but keeps the first one's position.
	 */
	private Map<String, com.obletix.definitions.rwadef30.model.Section> convertSections(List<Section> rwadef20Sections) {
		Map<String, com.obletix.definitions.rwadef30.model.Section> rwadef30Sections = new LinkedHashMap<>();
		rwadef20Sections.forEach(section -> rwadef30Sections.put(section.name, convertSection(section)));
		return rwadef30Sections;
	}

	private com.obletix.definitions.rwadef30.model.Section convertSection(Section rwadef20Section) {
		return new com.obletix.definitions.rwadef30.model.Section()
			.description(rwadef20Section.description);
	}
	
	/**
	 * A null representation list yields a null type map, not an empty one. Each representation's
	 * name is both its key and the root of the paths used in its warnings.
	 */
	private Map<String, DataType<?>> convertRepresentationsToDataTypes(List<Representation> representations) {
		if (representations == null) {
			return null;
		}
		Map<String, DataType<?>> rwadef30DataTypes = new LinkedHashMap<>();
		representations.forEach(representation -> rwadef30DataTypes.put(representation.getName(), convertRepresentationToDataType(new ElementPath(representation.getName()), representation)));

		return rwadef30DataTypes;
	}

	/**
	 * A raw representation becomes a file type with no properties. Any other becomes an object
	 * type whose properties are converted recursively, each under the path
	 * "<representation>/<property>".
	 */
	private DataType<?> convertRepresentationToDataType(ElementPath representationPath, Representation representation) {
		DataType<?> dataType;
		if (representation.isRaw()) {
			dataType = new FileDataType();
		}
		else {
			ObjectDataType objectDataType = new ObjectDataType();

			if (!EvalUtils.isNullOrEmpty(representation.getProperties())) {
				representation.getProperties().forEach(property -> objectDataType.addProperty(property.name, convertPropertyToDataType(representationPath.resolve(property.name), property)));
			}

			dataType = objectDataType;
		}

		// Only the first listed section is kept; an empty or null list gives no section.
		return dataType
			.section(firstInList(representation.getSections()))
			.description(representation.getDescription());
	}

	/**
	 * Turns one property into a 3.0 type. A reference becomes an object type that names the
	 * referenced type; anything else goes through the type-specific conversion.
	 */
	private DataType<?> convertPropertyToDataType(ElementPath propertyPath, Property property) {
		DataType<?> dataType;

		if (Rwadef2ReferenceHelper.isReferenceType(property.type)) {
			String referenceType = RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(property.type);
			dataType = new ObjectDataType().type(referenceType);
		}
		else {
			dataType = getDataTypeWithTypeSpecificAttributes(propertyPath, property);
		}

		// For list properties, the description and required flag go on the array wrapper, not on
		// the item type.
		if (property.isList()) {
			return new ArrayDataType()
				.items(dataType)
				.uniqueItems(property.uniqueItems ? true : null)
				.description(property.getDescription())
				.required(property.isRequired());
		}

		return dataType
			.description(property.getDescription())
			.required(property.isRequired());
	}

	/**
	 * Maps the property's 2.0 primitive or composite type to a 3.0 type and copies its
	 * constraints. Values written as text are parsed per type, and a value that fails to parse is
	 * dropped with a warning.
	 */
	private DataType<?> getDataTypeWithTypeSpecificAttributes(ElementPath propertyPath, Property property) {
		Rwadef2Types rwadef2Type;
		try {
			rwadef2Type = Rwadef2Types.getType(property.type);
		}
		catch (Exception e) {
			Rwadef20ToRwadef30ConversionMessage.INVALID_TYPE.addMessage(readerTranslationResult, propertyPath, ValidationMessage.Type.warning, property.type);
			return new StringDataType();
		}

		DataType<?> dataType;

		switch (rwadef2Type) {
			case COMPOSITE: {
				ObjectDataType objectDataType = new ObjectDataType();
				if (!EvalUtils.isNullOrEmpty(property.getProperties())) {
					// Composite types recurse through `convertPropertyToDataType`, extending the
					// path with each sub-property name so nested warnings point at the exact
					// field.
					property.getProperties().forEach(subProperty -> objectDataType.addProperty(subProperty.name, convertPropertyToDataType(propertyPath.resolve(subProperty.name), subProperty)));
				}

				dataType = objectDataType;
				break;
			}
			case STRING: {
				StringDataType stringDataType = new StringDataType();
				handlePropertyTypeConversion(stringDataType, property);

				dataType = stringDataType;
				break;
			}
			// Characters are carried as strings with the same length, pattern, enumeration and
			// default handling as strings.
			case CHAR: {
				StringDataType stringDataType = new StringDataType();
				handlePropertyTypeConversion(stringDataType, property);

				dataType = stringDataType;
				break;
			}
			// Long, integer, short and byte all become integer types, distinguished only by their
			// format.
			case LONG: {
				IntegerDataType longType = new IntegerDataType();
				handlePropertyTypeConversion(longType, NumberFormat.INT64, property, propertyPath);

				dataType = longType;
				break;
			}
			case INTEGER: {
				IntegerDataType integerType = new IntegerDataType();
				handlePropertyTypeConversion(integerType, NumberFormat.INT32, property, propertyPath);

				dataType = integerType;
				break;
			}
			case SHORT: {
				IntegerDataType shortType = new IntegerDataType();
				handlePropertyTypeConversion(shortType,NumberFormat.INT16, property, propertyPath);

				dataType = shortType;
				break;
			}
			case BYTE: {
				IntegerDataType byteType = new IntegerDataType();
				handlePropertyTypeConversion(byteType, NumberFormat.INT8, property, propertyPath);

				dataType = byteType;
				break;
			}
			case DOUBLE: {
				NumberDataType doubleType = new NumberDataType();
				handlePropertyTypeConversion(doubleType, NumberFormat.DOUBLE, property, propertyPath);

				dataType = doubleType;
				break;
			}
			case FLOAT: {
				NumberDataType floatType = new NumberDataType();
				handlePropertyTypeConversion(floatType, NumberFormat.FLOAT, property, propertyPath);

				dataType = floatType;
				break;
			}
			case BOOLEAN: {
				BooleanDataType booleanDataType = new BooleanDataType();
				handlePropertyTypeConversion(booleanDataType, property, propertyPath);

				dataType = booleanDataType;
				break;
			}
			// Date and datetime enumerations and defaults are passed through as text without
			// parsing.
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
			// Timestamps become 64-bit integers. Only the enumeration and default are parsed here;
			// minimum and maximum are not carried over.
			case TIMESTAMP:
				dataType = new IntegerDataType()
					.format(NumberFormat.INT64)
					.enumeration(Optional.ofNullable(property.enumeration).map(convertListTypeOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
					.defaultValue(Optional.ofNullable(property.defaultValue).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null));
				break;
			// File properties keep only their length bounds, narrowed from BigInteger to long.
			case FILE:
				dataType = new FileDataType()
					.minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
					.maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null));
				break;
			default:
				throw new IllegalArgumentException("Unknown type " + property.type);
		}

		// The 2.0 example, if any, is attached as a single example after the type is built. This
		// applies to every recognised type.
		Optional<Example> example = Optional.ofNullable(property.example).map(value -> new Example().value(value));
		example.ifPresent(dataType::addExample);

		return dataType;
	}

	/**
	 * Parameter counterpart of the property conversion, used for form parameters, path variables,
	 * query parameters and headers. It follows the same type mapping and the same
	 * warning-and-string fallback for unknown types.
	 */
	private DataType<?> getDataTypeWithTypeSpecificAttributes(ElementPath parameterPath, Parameter parameter) {
		Rwadef2Types rwadef2Type;
		try {
			rwadef2Type = Rwadef2Types.getType(parameter.type);
		}
		catch (Exception e) {
			Rwadef20ToRwadef30ConversionMessage.INVALID_TYPE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning, parameter.type);
			return new StringDataType();
		}

		DataType<?> dataType;

		switch (rwadef2Type) {
			case COMPOSITE: {
				// Parameters cannot be composite. This throws instead of warning, so the whole
				// conversion stops.
				throw new IllegalArgumentException("Type composite is forbidden in parameter");
			}
			case STRING: {
				StringDataType stringDataType = new StringDataType();
				handleParameterTypeConversion(stringDataType, parameter);

				dataType = stringDataType;
				break;
			}
			case CHAR: {
				StringDataType characterDataType = new StringDataType();
				handleParameterTypeConversion(characterDataType, parameter);

				dataType = characterDataType;
				break;
			}
			case LONG: {
				IntegerDataType longType = new IntegerDataType();
				handleParameterTypeConversion(longType, NumberFormat.INT64, parameter, parameterPath);

				dataType = longType;
				break;
			}
			case INTEGER: {
				IntegerDataType integerType = new IntegerDataType();
				handleParameterTypeConversion(integerType, NumberFormat.INT32, parameter, parameterPath);

				dataType = integerType;
				break;
			}
			case SHORT: {
				IntegerDataType shortType = new IntegerDataType();
				handleParameterTypeConversion(shortType, NumberFormat.INT16, parameter, parameterPath);

				dataType = shortType;
				break;
			}
			case BYTE: {
				IntegerDataType byteType = new IntegerDataType();
				handleParameterTypeConversion(byteType, NumberFormat.INT8, parameter, parameterPath);

				dataType = byteType;
				break;
			}
			case DOUBLE: {
				NumberDataType doubleType = new NumberDataType();
				handleParameterTypeConversion(doubleType, NumberFormat.DOUBLE, parameter, parameterPath);

				dataType = doubleType;
				break;
			}
			case FLOAT: {
				NumberDataType floatType = new NumberDataType();
				handleParameterTypeConversion(floatType, NumberFormat.FLOAT, parameter, parameterPath);

				dataType = floatType;
				break;
			}
			case BOOLEAN: {
				BooleanDataType booleanDataType = new BooleanDataType();
				handleParameterTypeConversion(booleanDataType, parameter, parameterPath);

				dataType = booleanDataType;
				break;
			}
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
			// A timestamp parameter goes through the numeric helper with a null format. So, unlike
			// a timestamp property, its minimum and maximum are parsed here too.
			case TIMESTAMP:
				IntegerDataType timestampIntegerType = new IntegerDataType();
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

		Optional<Example> example = Optional.ofNullable(parameter.example).map(value -> new Example().value(value));
		example.ifPresent(dataType::addExample);

		return dataType;
	}

	/**
	 * Copies string constraints from a property. The length bounds are narrowed to long; the
	 * pattern, enumeration and default are copied unchanged.
	 */
	private void handlePropertyTypeConversion(StringDataType stringDataType, Property property) {
		stringDataType
			.minLength(Optional.ofNullable(property.minLength).map(BigInteger::longValue).orElse(null))
			.maxLength(Optional.ofNullable(property.maxLength).map(BigInteger::longValue).orElse(null))
			.pattern(property.pattern)
			.enumeration(property.enumeration)
			.defaultValue(property.defaultValue);
	}

	/**
	 * Same string constraint copy as for properties, reading from a parameter.
	 */
	private void handleParameterTypeConversion(StringDataType stringDataType, Parameter parameter) {
		stringDataType
				.minLength(Optional.ofNullable(parameter.minLength).map(BigInteger::longValue).orElse(null))
				.maxLength(Optional.ofNullable(parameter.maxLength).map(BigInteger::longValue).orElse(null))
				.pattern(parameter.pattern)
				.enumeration(parameter.enumeration)
				.defaultValue(parameter.defaultValue);
	}

	/**
	 * Bounds pass through the ".0" stripping before BigInteger parsing, so a minimum of "10.0"
	 * becomes 10. Enumeration and default are parsed as written, so a default of "10.0" fails, is
	 * warned about and is dropped.
	 */
	private void handlePropertyTypeConversion(IntegerDataType integerDataType, NumberFormat numberFormat, Property property, ElementPath propertyPath) {
		integerDataType.format(numberFormat)
			.minimum(Optional.ofNullable(property.getMin())
				.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
				.map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
			.maximum(Optional.ofNullable(property.getMax())
				.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
				.map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
			.enumeration(Optional.ofNullable(property.enumeration).map(convertListTypeOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null))
			.defaultValue(Optional.ofNullable(property.getDefaultValue()).map(convertElementOrWarnOnFailure(propertyPath, BigInteger::new)).orElse(null));
	}

	/**
	 * Parameter bounds are turned into text first, whatever type they hold. That text then goes
	 * through the same stripping and parsing as property bounds, so a bound that prints as 5.0
	 * ends up as 5.
	 */
	private void handleParameterTypeConversion(IntegerDataType integerDataType, NumberFormat numberFormat, Parameter parameter, ElementPath parameterPath) {
		integerDataType
				.format(numberFormat)
				.minimum(Optional.ofNullable(parameter.getMinimum()).map(Object::toString)
						.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
						.map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new)).orElse(null))
				.maximum(Optional.ofNullable(parameter.getMaximum()).map(Object::toString)
						.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
						.map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new)).orElse(null))
				.enumeration(Optional.ofNullable(parameter.enumeration).map(convertListTypeOrWarnOnFailure(parameterPath, BigInteger::new)).orElse(null))
				.defaultValue(Optional.ofNullable(parameter.getDefaultValue()).map(convertElementOrWarnOnFailure(parameterPath, BigInteger::new)).orElse(null));
	}

	/**
	 * Decimal bounds also pass through the ".0" stripping. This changes only the text, since
	 * BigDecimal parses "3.0" and "3" alike, though with different scale.
	 */
	private void handlePropertyTypeConversion(NumberDataType numberDataType, NumberFormat numberFormat, Property property, ElementPath propertyPath) {
		numberDataType.format(numberFormat)
			.minimum(Optional.ofNullable(property.getMin())
				.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
				.map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
			.maximum(Optional.ofNullable(property.getMax())
				.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
				.map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
			.enumeration(Optional.ofNullable(property.enumeration).map(convertListTypeOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null))
			.defaultValue(Optional.ofNullable(property.getDefaultValue()).map(convertElementOrWarnOnFailure(propertyPath, BigDecimal::new)).orElse(null));
	}

	/**
	 * Parameter variant of the decimal conversion, again turning the bounds into text before
	 * stripping and parsing.
	 */
	private void handleParameterTypeConversion(NumberDataType numberDataType, NumberFormat numberFormat, Parameter parameter, ElementPath parameterPath) {
		numberDataType.format(numberFormat)
				.minimum(Optional.ofNullable(parameter.getMinimum()).map(Object::toString)
						.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
						.map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new)).orElse(null))
				.maximum(Optional.ofNullable(parameter.getMaximum()).map(Object::toString)
						.map(STRIP_USELESS_ZERO_DECIMAL_FROM_NUMBER_STRING)
						.map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new)).orElse(null))
				.enumeration(Optional.ofNullable(parameter.enumeration).map(convertListTypeOrWarnOnFailure(parameterPath, BigDecimal::new)).orElse(null))
				.defaultValue(Optional.ofNullable(parameter.getDefaultValue()).map(convertElementOrWarnOnFailure(parameterPath, BigDecimal::new)).orElse(null));
	}

	/**
	 * `Boolean.valueOf` never throws: "true" in any case gives true and any other text gives
	 * false. So boolean values are never warned about or dropped.
	 */
	private void handlePropertyTypeConversion(BooleanDataType booleanDataType, Property property, ElementPath propertyPath) {
		booleanDataType.enumeration(Optional.ofNullable(property.enumeration).map(convertListTypeOrWarnOnFailure(propertyPath, Boolean::valueOf)).orElse(null))
			.defaultValue(Optional.ofNullable(property.getDefaultValue()).map(convertElementOrWarnOnFailure(propertyPath, Boolean::valueOf)).orElse(null));
	}

	/**
	 * Parameter variant of the boolean conversion, with the same never-failing parse.
	 */
	private void handleParameterTypeConversion(BooleanDataType booleanDataType, Parameter parameter, ElementPath parameterPath) {
		booleanDataType.enumeration(Optional.ofNullable(parameter.enumeration)
						.map(convertListTypeOrWarnOnFailure(parameterPath, Boolean::valueOf)).orElse(null))
				.defaultValue(Optional.ofNullable(parameter.getDefaultValue())
						.map(convertElementOrWarnOnFailure(parameterPath, Boolean::valueOf)).orElse(null));
	}

	/**
	 * Resources are keyed by their path. That path is also the root of the paths used in warnings
	 * for their operations and path variables.
	 */
	private Map<String, Resource> convertResources(List<com.obletix.definitions.rwadef.model.Resource> rwadef20Resources, Map<String, DataType<?>> createdRwadef3DataTypes) {
		Map<String, Resource> rwadef30Resources = new LinkedHashMap<>();

		for (com.obletix.definitions.rwadef.model.Resource rwadef20Resource : rwadef20Resources) {
			ElementPath resourcePath = new ElementPath(rwadef20Resource.resourcePath);
			rwadef30Resources.put(rwadef20Resource.resourcePath,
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
	 * Operations are keyed by their HTTP method, lower-cased before `Method.valueOf`, so the 2.0
	 * method must name a `Method` constant in lower case or the call throws. The 2.0 summary
	 * becomes the 3.0 name and the 2.0 name becomes the operation id. A second operation with the
	 * same method replaces the first.
	 */
	private Map<Method, com.obletix.definitions.rwadef30.model.Operation> convertOperations(ElementPath operationsPath, List<Operation> rwadef20Operations, Map<String, DataType<?>> createdRwadef3DataTypes) {
		Map<Method, com.obletix.definitions.rwadef30.model.Operation> rwadef30Operations = new LinkedHashMap<>();

		for (Operation rwadef20Operation : rwadef20Operations) {
			ElementPath operationPath = operationsPath.resolve(rwadef20Operation.method);
			rwadef30Operations.put(Method.valueOf(rwadef20Operation.method.toLowerCase()),
				new com.obletix.definitions.rwadef30.model.Operation()
					.name(rwadef20Operation.summary)
					.operationId(rwadef20Operation.name)
					.description(rwadef20Operation.description)
					.securedBy(convertSecurityRequirements(rwadef20Operation.securityRequirements))
					.bodies(convertInputBody(operationPath, rwadef20Operation.getInputPayLoad(), rwadef20Operation.getConsumes()))
					.queryParameters(convertQueryParameters(operationPath, rwadef20Operation.queryParameters))
					.headers(convertHeaders(operationPath, rwadef20Operation.headers))
					.responses(convertResponses(operationPath, rwadef20Operation.responses, rwadef20Operation.produces, createdRwadef3DataTypes))
			);
		}

		return rwadef30Operations;
	}

	/**
	 * Responses are keyed by status code. Each operation's `produces` list becomes the media types
	 * of every response body.
	 */
	private Map<Integer, com.obletix.definitions.rwadef30.model.Response> convertResponses(ElementPath responsesPath, List<Response> responses, List<String> produces, Map<String, DataType<?>> createdRwadef3DataTypes) {
		Map<Integer, com.obletix.definitions.rwadef30.model.Response> rwadef30Responses = new LinkedHashMap<>();

		for (Response response : responses) {
			ElementPath responsePath = responsesPath.resolve(Integer.toString(response.code));
			rwadef30Responses.put(response.code,
				new com.obletix.definitions.rwadef30.model.Response()
					.description(response.description)
					.headers(convertHeaders(responsePath, response.headers))
					.bodies(convertOutputBody(response.outputPayLoad, produces, createdRwadef3DataTypes, responsePath)));
		}

		return rwadef30Responses;
	}

	/**
	 * Returns null for a missing payload or an unsupported body type. Otherwise it returns a
	 * one-element list; the operation's `consumes` media types go on the outermost type.
	 */
	private List<DataType<?>> convertInputBody(ElementPath bodyPath, PayLoad inputPayLoad, List<String> consumes) {
		if (inputPayLoad == null) {
			return null;
		}
		DataType<?> body;

		// A referenced input type is always an object type naming the reference. Output bodies
		// instead copy the kind of the referenced type.
		if (Rwadef2ReferenceHelper.isReferenceType(inputPayLoad.type)) {
			body = new ObjectDataType().type(RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(inputPayLoad.type));
		}
		else if (Rwadef2Types.isPrimitive(inputPayLoad.type)) {
			body = getPrimitiveBodyDataType(inputPayLoad);
		}
		else if (!EvalUtils.isNullOrEmpty(inputPayLoad.formParameters)) {
			body = new ObjectDataType();

			for (FormParameter formParameter : inputPayLoad.formParameters) {
				((ObjectDataType) body).addProperty(formParameter.name, convertFormParam(bodyPath.resolve(formParameter.name), formParameter));
			}
		}
		else {
			LOGGER.warn("Unexpected body type: " + inputPayLoad.type);
			return null;
		}

		if (inputPayLoad.isArray()) {
			return Lists.newArrayList(new ArrayDataType()
				.items(body)
				.description(inputPayLoad.description)
				.mediaTypes(consumes));
		}
		else {
			return Lists.newArrayList(body
				.description(inputPayLoad.description)
				.mediaTypes(consumes));
		}
	}

	/**
	 * Resolves a response payload to a one-element body list. Form bodies are rejected with an
	 * exception because they are not allowed in responses.
	 */
	private List<DataType<?>> convertOutputBody(PayLoad outputPayLoad, List<String> produces, Map<String, DataType<?>> createdRwadef3DataTypes, ElementPath responsePath) {
		if (outputPayLoad == null) {
			return null;
		}
		else if (!EvalUtils.isNullOrEmpty(outputPayLoad.formParameters)) {
			throw new IllegalArgumentException("Form body is forbidden in response");
		}

		DataType<?> body;

		if (Rwadef2ReferenceHelper.isReferenceType(outputPayLoad.type)) {
			// The reference is resolved against the types converted from representations. This is
			// why those must exist before resources are converted.
			DataType<?> referencedType = createdRwadef3DataTypes.get(Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(outputPayLoad.type));
			if (referencedType == null) {
				// An unknown referenced type is warned about at "<response>/body" and replaced by
				// a string type, so conversion continues.
				Rwadef20ToRwadef30ConversionMessage.INVALID_TYPE.addMessage(this.readerTranslationResult, responsePath.resolve("body"), ValidationMessage.Type.warning, Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(outputPayLoad.type));
				body = new StringDataType();
			}
			else {
				// A found type is copied as a new instance of the same kind, such as a file type
				// for a raw representation, and pointed at the reference by name.
				body = referencedType.newInstance().type(RwadefConverterCommon.convertReferenceTypeFromRwadef2ToRwadef3(outputPayLoad.type));
			}
		}
		else if (Rwadef2Types.isPrimitive(outputPayLoad.type)) {
			body = getPrimitiveBodyDataType(outputPayLoad);
		}
		else if (Objects.equals(outputPayLoad.type, DefinitionType.FILE.getName().toLowerCase())) {
			body = new FileDataType();
		}
		else {
			body = new ObjectDataType();
		}

		if (outputPayLoad.isArray()) {
			return Lists.newArrayList(new ArrayDataType()
				.items(body)
				.description(outputPayLoad.description)
				.mediaTypes(produces));
		}
		else {
			body.description(outputPayLoad.description);
			return Lists.newArrayList(body.mediaTypes(produces).description(outputPayLoad.description));
		}
	}

	/**
	 * Maps a primitive payload type to a bare 3.0 type with only its numeric format and no
	 * constraints. Composite reaches the default branch and throws, so callers check `isPrimitive`
	 * first.
	 */
	private DataType<?> getPrimitiveBodyDataType(PayLoad payload) {
		DataType<?> dataType;

		switch (Rwadef2Types.getType(payload.type)) {
			case STRING: {
				dataType = new StringDataType();
				break;
			}
			case CHAR: {
				dataType = new StringDataType();
				break;
			}
			case LONG: {
				dataType = new IntegerDataType().format(NumberFormat.INT64);
				break;
			}
			case INTEGER: {
				dataType = new IntegerDataType().format(NumberFormat.INT32);
				break;
			}
			case SHORT: {
				dataType = new IntegerDataType().format(NumberFormat.INT16);
				break;
			}
			case BYTE: {
				dataType = new IntegerDataType().format(NumberFormat.INT8);
				break;
			}
			case DOUBLE: {
				dataType = new NumberDataType().format(NumberFormat.DOUBLE);
				break;
			}
			case FLOAT: {
				dataType = new NumberDataType().format(NumberFormat.FLOAT);
				break;
			}
			case BOOLEAN: {
				dataType = new BooleanDataType();
				break;
			}
			case DATE:
				dataType = new DatetimeDataType();
				break;
			case DATETIME:
				dataType = new DatetimeDataType();
				break;
			// Here a timestamp body gets no 64-bit format, unlike timestamp properties.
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
	 * A form parameter that allows multiple values becomes an array of its converted type.
	 * Required, description and example are set on the outer type in both branches.
	 */
	private DataType<?> convertFormParam(ElementPath formParameterPath, FormParameter formParameter) {
		DataType<?> dataType = getDataTypeWithTypeSpecificAttributes(formParameterPath, formParameter);

		if (formParameter.allowMultiple) {
			return new ArrayDataType()
				.items(dataType)
				.required(formParameter.required)
				.description(formParameter.description)
				.examples(Optional.ofNullable(formParameter.example).map(example -> Lists.newArrayList(new Example().value(example))).orElse(null));
		}

		return dataType
			.required(formParameter.required)
			.description(formParameter.description)
			.examples(Optional.ofNullable(formParameter.example).map(example -> Lists.newArrayList(new Example().value(example))).orElse(null));
	}

	/**
	 * Shared by path variables, query parameters and headers. Multi-valued parameters are wrapped
	 * in an array that carries the description and required flag.
	 */
	private DataType<?> convertParameter(ElementPath parameterPath, Parameter rwadef20Parameter) {
		DataType<?> rwadef30Parameter = getDataTypeWithTypeSpecificAttributes(parameterPath, rwadef20Parameter);

		if (rwadef20Parameter.allowMultiple) {
			return new ArrayDataType()
				.items(rwadef30Parameter)
				.description(rwadef20Parameter.description)
				.required(rwadef20Parameter.required);
		}

		return rwadef30Parameter.description(rwadef20Parameter.description).required(rwadef20Parameter.required);
	}

	/**
	 * Path variables are keyed by name under the resource path. A duplicate name replaces the
	 * earlier entry.
	 */
	private Map<String, DataType<?>> convertPathVariables(ElementPath pathVariablesPath, List<PathVariable> rwadef20PathVariables) {
		Map<String, DataType<?>> rwadef30PathVariables = new LinkedHashMap<>();

		for (PathVariable rwadef20PathVariable : rwadef20PathVariables) {
			ElementPath pathVariablePath = pathVariablesPath.resolve(rwadef20PathVariable.name);
			rwadef30PathVariables.put(rwadef20PathVariable.name, convertParameter(pathVariablePath, rwadef20PathVariable));
		}

		return rwadef30PathVariables;
	}

	/**
	 * Query parameters are keyed by name under the operation path, and their order is kept.
	 */
	private Map<String, DataType<?>> convertQueryParameters(ElementPath queryParametersPath, List<QueryParameter> rwadef20QueryParameters) {
		Map<String, DataType<?>> rwadef30QueryParameter = new LinkedHashMap<>();

		for (QueryParameter rwadef20QueryParameter : rwadef20QueryParameters) {
			ElementPath queryParameterPath = queryParametersPath.resolve(rwadef20QueryParameter.name);
			rwadef30QueryParameter.put(rwadef20QueryParameter.name, convertParameter(queryParameterPath, rwadef20QueryParameter));
		}

		return rwadef30QueryParameter;
	}

	/**
	 * Used for both operation headers and response headers; the path passed in tells which one a
	 * warning refers to.
	 */
	private Map<String, DataType<?>> convertHeaders(ElementPath headersPath, List<Header> rwadef20Headers) {
		Map<String, DataType<?>> rwadef30Headers = new LinkedHashMap<>();

		for (Header rwadef20Header : rwadef20Headers) {
			ElementPath headerPath = headersPath.resolve(rwadef20Header.name);
			DataType<?> rwadef3Header = convertParameter(headerPath, rwadef20Header);
			rwadef30Headers.put(rwadef20Header.name, rwadef3Header);
		}

		return rwadef30Headers;
	}

	/**
	 * Returns the first section name, or null when the list is null or empty.
	 */
	private static String firstInList(List<String> sectionList) {
		return EvalUtils.isNullOrEmpty(sectionList) ? null : sectionList.get(0);
	}

	/**
	 * Converts each element and drops the ones that fail. For example ["1", "x", "3"] parsed as
	 * BigInteger gives [1, 3], with one warning for "x" recorded at the element's path.
	 */
	private <T> Function<List<String>, List<T>> convertListTypeOrWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction) {
		return stringList -> stringList.stream().map(convertElementOrWarnOnFailure(elementPath, conversionFunction)).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Wraps a parser so it can be used in `Optional.map`. Because a failure returns null, the
	 * Optional becomes empty and the attribute is left unset.
	 */
	private <T> Function<String, T> convertElementOrWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction) {
		return stringValue -> applyFunctionAndWarnOnFailure(elementPath, conversionFunction, stringValue);
	}

	/**
	 * Any exception from the parser, not only number format errors, is turned into an
	 * invalid-value warning at the given path and a null result.
	 */
	private <T> T applyFunctionAndWarnOnFailure(ElementPath elementPath, Function<String, T> conversionFunction, String stringValue) {
		try {
			return conversionFunction.apply(stringValue);
		}
		catch (Exception e) {
			Rwadef20ToRwadef30ConversionMessage.INVALID_VALUE.addMessage(readerTranslationResult, elementPath, ValidationMessage.Type.warning);
			return null;
		}
	}
}
