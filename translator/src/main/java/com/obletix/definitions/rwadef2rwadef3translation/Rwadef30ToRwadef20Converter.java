/*
 * Converts a rwadef 3.0 definition model into a rwadef 2.0 Definition and collects conversion
 * warnings in a TranslationResult. The static entry point creates a fresh converter and calls
 * convertDefinition, which copies info fields and endpoints and builds the contract. Before
 * resources and representations are converted, handleUnsupportedNamedDataTypes removes the named
 * types that rwadef2 cannot express from the rwadef3 type map. It buffers them in three maps
 * (primitive, array, reference) so that property, payload and parameter conversion can inline
 * them. Body conversion can add anonymous object types to the same rwadef3 contract, and
 * representations are built from that contract afterwards, so the input model is mutated and the
 * step order in convertContract matters.
 */
package com.obletix.definitions.rwadef2rwadef3translation;

import com.google.common.collect.Lists;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef.model.Contact;
import com.obletix.definitions.rwadef.model.Contract;
import com.obletix.definitions.rwadef.model.Definition;
import com.obletix.definitions.rwadef.model.FormParameter;
import com.obletix.definitions.rwadef.model.Header;
import com.obletix.definitions.rwadef.model.License;
import com.obletix.definitions.rwadef.model.Parameter;
import com.obletix.definitions.rwadef.model.PathVariable;
import com.obletix.definitions.rwadef.model.PayLoad;
import com.obletix.definitions.rwadef.model.Property;
import com.obletix.definitions.rwadef.model.QueryParameter;
import com.obletix.definitions.rwadef.model.Representation;
import com.obletix.definitions.rwadef.model.Resource;
import com.obletix.definitions.rwadef.model.SecurityRequirement;
import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef.model.utils.Rwadef2Types;
import com.obletix.definitions.rwadef.utils.conversion.AnonymousRepresentationNameProvider;
import com.obletix.definitions.rwadef2rwadef3translation.utils.RwadefSecuritySchemesMapper;
import com.obletix.definitions.rwadef2rwadef3translation.utils.RwadefTypesMapper;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.Operation;
import com.obletix.definitions.rwadef30.model.Response;
import com.obletix.definitions.rwadef30.model.Section;
import com.obletix.definitions.rwadef30.model.interfaces.NumericDataType;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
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
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;
import com.obletix.definitions.rwadef30.utils.helpers.ElementOrderUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obletix.definitions.rwadef2rwadef3translation.Rwadef30ToRwadef20ConversionMessage.*;
import static com.obletix.definitions.rwadef2rwadef3translation.RwadefConverterCommon.convertReferenceTypeFromRwadef3ToRwadef2;
import static com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper.isReferenceType;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedResourceMap;
import static com.obletix.definitions.rwadef30.utils.GetOrderedElementsHelper.getOrderedTypesMap;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static java.util.Collections.emptyList;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

/**
 * Every field except the constants and the logger holds state for a single conversion. The private
 * constructor leaves the static convertRwadef30IntoRwadef20 as the only way to get an instance,
 * and it uses each instance once.
 */
public class Rwadef30ToRwadef20Converter {
	private static final Logger LOGGER = LoggerFactory.getLogger(Rwadef30ToRwadef20Converter.class);
	/**
	 * Every step adds its warnings here, keyed by an ElementPath. convertDefinition finally stores
	 * the built Definition in this same object, so the caller gets the result and all warnings
	 * together.
	 */
	private final TranslationResult<Definition> readerTranslationResult = new TranslationResult<>();
	private static final String UNSUPPORTED_REFERENCE_TYPE_WARNING = "Unsupported reference type will be inlined";
	/**
	 * Fallback payload type used when a body shape (array of arrays, reference of reference,
	 * unnamed object) has no rwadef2 form.
	 */
	private static final String DEFAULT_BODY_TYPE=Rwadef2Types.STRING.lowerCaseName();
	/**
	 * Type given to a parameter whose rwadef3 data type is null.
	 */
	private static final String DEFAULT_PARAMETER_TYPE=Rwadef2Types.STRING.lowerCaseName();
	/**
	 * A request body is turned into form parameters only when every media type it consumes is one
	 * of these two (see isFormParam).
	 */
	private static final List<String> FORM_PARAMETER_MEDIATYPES=Arrays.asList("application/x-www-form-urlencoded","multipart/form-data");
	/**
	 * Created anew in convertContract and filled by its builder chain; nothing else in the class
	 * reads it.
	 */
	private Contract rwadef20Contract;
	/**
	 * Turns enumeration values of any element type into strings by toString, e.g. [true, false]
	 * becomes ["true", "false"] and [1, 2.5] becomes ["1", "2.5"].
	 */
	private final Function<List<?>, List<String>> CONVERT_OBJECT_LIST_TO_STRING_LIST = stringList -> stringList.stream().map(Object::toString).collect(toList());
	/**
	 * Assigned in convertContract and read by resource, payload, form and type-name helpers. Body
	 * conversion writes anonymous types and element-order entries into it.
	 */
	private com.obletix.definitions.rwadef30.model.Contract rwadef30Contract;
	/**
	 * Named primitive (non-file) types removed from the contract, keyed by their former name, so
	 * references to them can be inlined.
	 */
	private final Map<String, DataType<?>> primitive_datatypes = new LinkedHashMap<>();
	/**
	 * Named array types removed from the contract, keyed by name. Their items may have been
	 * rewritten: primitive targets inlined, nested arrays and unusable references replaced by an
	 * empty object, or inline objects moved to an anonymous type.
	 */
	private final Map<String, DataType<?>> array_datatypes = new LinkedHashMap<>();
	/**
	 * Named alias types (a type that is only a reference) removed from the contract, mapped to
	 * what they resolve to. An alias of an object maps to the very same instance held in the
	 * contract types, which lets getContractTypeName recover the object's name.
	 */
	private final Map<String, DataType<?>> reference_datatypes = new LinkedHashMap<>();

	/**
	 * The same instance names both the anonymous types made for arrays of inline objects in
	 * handleUnsupportedNamedDataTypes and those made for inline object bodies in
	 * fillPayloadWithNewAnonymousRepresentation.
	 */
	private final AnonymousRepresentationNameProvider anonymousRepresentationProvider = new AnonymousRepresentationNameProvider();

	/**
	 * Not callable from outside, so every conversion goes through convertRwadef30IntoRwadef20 with
	 * fresh buffer maps.
	 */
	private Rwadef30ToRwadef20Converter() {
	}

	/**
	 * Each info-derived field is null when info is absent, and endpoints are null when the
	 * contract is absent. convertContract still runs without info and then only loses the name and
	 * description.
	 */
	private TranslationResult<Definition> convertDefinition(com.obletix.definitions.rwadef30.model.Definition rwadef30Definition) {
		final Optional<Info> optionalInfo = ofNullable(rwadef30Definition.info);
		final Optional<com.obletix.definitions.rwadef30.model.Contract> optionalContract = ofNullable(rwadef30Definition.contract);

		// The builder calls run in the order written, so contract warnings are added before
		// endpoint warnings.
		final Definition definition = new Definition()
				.version(optionalInfo.map(info -> info.version).orElse(null))
				.termsOfService(optionalInfo.map(info -> info.termsOfService).orElse(null))
				.contact(optionalInfo.map(info -> info.contact).map(this::convertContact).orElse(null))
				.contract(convertContract(rwadef30Definition, optionalInfo))
				.endpoints(optionalContract.map(contract -> contract.endpoints).map(this::convertEndpoints).orElse(null))
				.license(optionalInfo.map(info -> info.license).map(this::convertLicense).orElse(null));

		// setResult is expected to return the same translation result that already holds every
		// warning added during the chain above.
		return readerTranslationResult.setResult(definition);
	}

	/**
	 * Must run before anything that reads rwadef30Contract or the buffer maps, because it assigns
	 * the contract field and triggers the type cleanup that fills those maps.
	 */
	private Contract convertContract(com.obletix.definitions.rwadef30.model.Definition rwadef30Definition, Optional<Info> optionalInfo) {

		// A root path shared by the type warnings and by the resource paths, so those warnings are
		// all addressed from the contract root.
		ElementPath contractElementPath = new ElementPath();

		this.rwadef20Contract = new Contract();
		// Stored in a field because most helpers reach the contract through it rather than through
		// parameters.
		this.rwadef30Contract = rwadef30Definition.contract;

		if (rwadef30Contract != null) {
			handleUnsupportedNamedDataTypes(contractElementPath, rwadef30Contract);
		}

		// A null rwadef3 contract yields a null rwadef2 contract. handleUnsupportedNamedDataTypes
		// above runs only for a non-null contract.
		return ofNullable(rwadef30Contract)
				.map(contract -> rwadef20Contract
						.description(optionalInfo.map(info -> info.description).orElse(null))
						.name(optionalInfo.map(info -> info.name).orElse(null))
						.securitySchemes(convertSecuritySchemes(contract.securitySchemes))
						.securityRequirements(convertSecuredBy(contract.securedBy))
						.sections(convertSections(contract.sections))
						.resources(convertResources(contractElementPath, rwadef30Definition))
						.representations(convertDataTypesToRepresentations(rwadef30Definition))

				)
				.orElse(null);
	}

	/**
	 * Handle types which are not supported in the rwadef2 spec.
	 *	- invalid array type
	 *	- invalid datatype
	 *	- reference to invalid datatype
	 *	- primitive datatype defined in contract types
	 *	- rwadef3 array type referencing rwadef2 primitive type
	 *	- rwadef3 reference type referencing rwadef2 primitive type
	 *	- Remove types that have an invalid definition
	 */
	@SuppressWarnings("unchecked")
	private void handleUnsupportedNamedDataTypes(ElementPath contractElementPath, com.obletix.definitions.rwadef30.model.Contract rwadef30Contract) {

		// The contract's own map is edited in place: null values are replaced, unsupported names
		// are removed, and anonymous types are added. The caller's model therefore no longer
		// contains the removed types.
		final Map<String, DataType<?>> rwadef3Types = rwadef30Contract.types;
		// With no types map, nothing is buffered and all three buffer maps stay empty.
		if (rwadef3Types == null) {
			return;
		}

		// Removal is deferred to the end so each pass below still sees every original entry. The
		// reference pass, for example, must look up the target of an alias even when that target
		// is itself being removed.
		final List<String> typesToRemove = new ArrayList<>();
		// Curried helper: given a buffer map, it returns a consumer that stores the entry under
		// its name in that buffer and queues the name for removal.
		final Function<Map<String, DataType<?>>, Consumer<Entry<String, DataType<?>>>> markAsRemovedAndAddToBufferMap =
				bufferMap -> dataTypeEntry -> {
					bufferMap.put(dataTypeEntry.getKey(), dataTypeEntry.getValue());
					typesToRemove.add(dataTypeEntry.getKey());
				};

		// null datatypes are replaced by empty object datatypes
		final Map<String, DataType<?>> typesToReplace = new HashMap<>();

		// Every later pass calls methods on each value, so a null value would throw there. Nulls
		// are therefore first swapped for an empty ObjectDataType, with an INVALID_TYPE_OBJECT
		// warning.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue() == null)
				.forEach(entry -> {
					final String name = entry.getKey();
					INVALID_TYPE_OBJECT.addMessage(readerTranslationResult, contractElementPath.resolve(name), ValidationMessage.Type.warning, "null");
					typesToReplace.put(name, new ObjectDataType());
				});

		// The replacements are written only after the stream over the same map has finished, so
		// the map is not changed while it is being iterated.
		typesToReplace.entrySet().forEach(entry -> rwadef3Types.put(entry.getKey(), entry.getValue()));


		// File types are kept because convertDataTypeToRepresentation turns a file type into a raw
		// representation. Every other primitive is buffered for inlining and removed.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue().isPrimitive() && !entry.getValue().isFile())
				.forEach(entry -> {
					markAsRemovedAndAddToBufferMap.apply(primitive_datatypes).accept(entry);
					UNSUPPORTED_PRIMITIVE_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(entry.getKey()), ValidationMessage.Type.warning);
				});

		// An array of primitive items, checked by the items' type string, is kept as is in the
		// array buffer for inlining.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue() instanceof ArrayDataType)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items != null)
				.filter(entry -> Rwadef3Types.isPrimitive(((ArrayDataType) entry.getValue()).items.type))
				.forEach(entry -> {
					markAsRemovedAndAddToBufferMap.apply(array_datatypes).accept(entry);
					UNSUPPORTED_ARRAY_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(entry.getKey()), ValidationMessage.Type.warning);
				});

		// The anonymous types are held here and added only after removal, so none of the passes
		// below processes them.
		Map<String, DataType<?>> anonymousRepresentationsToAdd = new LinkedHashMap<>();
		// The inline object's properties and description move to a new anonymous named type, and
		// the buffered array gets items that reference it, keeping uniqueItems. For example,
		// "Pets" defined as an array of an inline object with a property "name" becomes a new
		// anonymous object with "name", plus a buffered "Pets" array whose items point to it.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue() instanceof ArrayDataType)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items != null)
				.filter(entry -> !(((ArrayDataType) entry.getValue()).items.isReference()))
				.filter(entry -> ((ArrayDataType) entry.getValue()).items instanceof ObjectDataType)
				.forEach(entry -> {
					final String name = entry.getKey();
					ArrayDataType dataType = (ArrayDataType) entry.getValue();

					String anonymousRepresentationName = anonymousRepresentationProvider.generateNewAnonymousRepresentationName();
					DataType<?> content = new ObjectDataType().properties(((ObjectDataType) dataType.items).properties).description(dataType.items.description);
					anonymousRepresentationsToAdd.put(anonymousRepresentationName, content);
					array_datatypes.put(name, new ArrayDataType()
							.items(new ObjectDataType().type(Rwadef3ReferenceHelper.getJsonReferenceFromTypeName(anonymousRepresentationName)))
							.uniqueItems(dataType.isUniqueItems()));
					typesToRemove.add(name);
					UNSUPPORTED_ARRAY_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(entry.getKey()), ValidationMessage.Type.warning);
				});

		// An array whose items reference another named type is buffered with its items mutated in
		// place. Because the primitive pass and the earlier array passes have already run, those
		// buffers are filled when this pass looks into them.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue() instanceof ArrayDataType)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items != null)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items.isReference())
				.forEach(entry -> {
					final String name = entry.getKey();
					ArrayDataType dataType = (ArrayDataType) entry.getValue();

					String referencedType = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(dataType.items.type);
					// A reference to a buffered primitive is replaced by that primitive, so the
					// items no longer depend on a removed name.
					if (primitive_datatypes.containsKey(referencedType)) {
						dataType.items(primitive_datatypes.get(referencedType));
					}
					// Items pointing to another array or to an alias become an empty object, since
					// rwadef2 has no list of lists and the alias is about to be removed.
					if (array_datatypes.containsKey(referencedType) || rwadef3Types.get(referencedType).isReference()) {
						dataType.items(new ObjectDataType());
					}
					array_datatypes.put(name, dataType);
					typesToRemove.add(name);

					UNSUPPORTED_ARRAY_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(name), ValidationMessage.Type.warning);
				});


		// rwadef2 has no nested lists, so the inner array is replaced by an empty object before
		// the type is buffered.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue() instanceof ArrayDataType)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items != null)
				.filter(entry -> ((ArrayDataType) entry.getValue()).items.isArray())
				.forEach(entry -> {
					final String name = entry.getKey();
					ArrayDataType dataType = (ArrayDataType) entry.getValue();
					dataType.items(new ObjectDataType());
					array_datatypes.put(name, dataType);
					typesToRemove.add(name);
					UNSUPPORTED_ARRAY_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(name), ValidationMessage.Type.warning);
				});

		// Each alias is buffered under its own name with the target resolved one level. A
		// primitive target resolves to its buffered copy, or to the file type itself. An object
		// target resolves to the same instance. An alias target resolves to an empty object. An
		// array target resolves to its buffered array.
		rwadef3Types.entrySet().stream()
				.filter(entry -> entry.getValue().isReference())
				.forEach(entry -> {
					final String name = entry.getKey();
					DataType<?> dataType = entry.getValue();
					String referencedTypeAsString = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(dataType.type);
					DataType<?> referencedDataType = rwadef3Types.get(referencedTypeAsString);
					if (referencedDataType.isPrimitive()) {
						// Raw type because the buffer map is typed DataType<?>. Files are never
						// buffered, so a referenced file type is used directly.
						DataType referenceDataType = primitive_datatypes.getOrDefault(referencedTypeAsString, referencedDataType);
						reference_datatypes.put(name, referenceDataType);
					}
					// The instance stored here stays in the contract types, so getContractTypeName
					// can later find the object's name by identity.
					if (referencedDataType.isObject()) {
						reference_datatypes.put(name, referencedDataType);
					}
					if (referencedDataType.isReference()) {
						reference_datatypes.put(name, new ObjectDataType());
					}
					if (referencedDataType.isArray()) {
						DataType referenceDataType = array_datatypes.get(referencedTypeAsString);
						reference_datatypes.put(name, referenceDataType);
					}
					UNSUPPORTED_REFERENCE_TYPE_INLINED.addMessage(readerTranslationResult, contractElementPath.resolve(name), ValidationMessage.Type.warning);
					typesToRemove.add(name);
				});

		// For each removed name, its JSON reference is also dropped from the element-order list
		// that ElementOrderUtils returns for the type. This keeps the ordered views from listing a
		// type that no longer exists.
		typesToRemove.forEach(typeNameToRemove -> {
			DataType<?> typeToRemove = rwadef3Types.get(typeNameToRemove);
			List<String> unsortedElementOrder = ElementOrderUtils.getSectionElementOrderAndRemoveSectionIfDoesntExist(typeToRemove, rwadef30Contract);
			unsortedElementOrder.remove(Rwadef3ReferenceHelper.getJsonReferenceFromTypeName(typeNameToRemove));
			rwadef3Types.remove(typeNameToRemove);
		});

		// Anonymous types are appended to the unsorted element order, so they belong to no
		// section.
		anonymousRepresentationsToAdd.forEach((name, representation) -> {
			rwadef3Types.put(name, representation);
			String representationReference = Rwadef3ReferenceHelper.getJsonReferenceFromTypeName(name);
			rwadef30Contract.unsortedElementOrder.add(representationReference);
		});
	}

	/**
	 * A null contact gives null; otherwise email, name and url are copied one to one.
	 */
	private Contact convertContact(com.obletix.definitions.rwadef30.model.Contact rwadef30Contact) {
		return ofNullable(rwadef30Contact).map(contact -> new Contact()
				.email(contact.email)
				.name(contact.name)
				.url(contact.url))
				.orElse(null);
	}

	/**
	 * Only the map keys, the endpoint URLs, are used. URLs that the rwadef2 Endpoint rejects come
	 * back as null and are filtered out, so the list can be shorter than the map.
	 */
	private List<com.obletix.definitions.rwadef.model.Endpoint> convertEndpoints(Map<String, Endpoint> rwadef30Endpoints) {
		return rwadef30Endpoints
				.entrySet()
				.stream()
				.map(Entry::getKey)
				.map(this::convertEndpoint)
				.filter(Objects::nonNull)
				.collect(toList());
	}

	/**
	 * Any exception from the constructor is turned into an UNSUPPORTED_ENDPOINT_REMOVED warning at
	 * endpoints/<url>, and the endpoint is dropped instead of stopping the conversion.
	 */
	private com.obletix.definitions.rwadef.model.Endpoint convertEndpoint(String url) {
		try {
			return new com.obletix.definitions.rwadef.model.Endpoint(url);
		} catch (Exception e) {
			UNSUPPORTED_ENDPOINT_REMOVED.addMessage(readerTranslationResult, new ElementPath("endpoints").resolve(url), ValidationMessage.Type.warning);
			return null;
		}
	}

	/**
	 * A null license gives null; otherwise name and url are copied.
	 */
	private License convertLicense(com.obletix.definitions.rwadef30.model.License rwadef30License) {
		return ofNullable(rwadef30License).map(license -> new License()
				.name(license.name)
				.url(license.url))
				.orElse(null);
	}

	/**
	 * A LinkedHashMap keeps the schemes in their source order. OAuth2 and custom schemes get their
	 * own builders. Every other type is mapped by RwadefSecuritySchemesMapper and keeps only its
	 * type, description and name, with the remaining constructor arguments left null.
	 */
	private Map<String, com.obletix.definitions.rwadef.model.SecurityScheme> convertSecuritySchemes(Map<String, SecurityScheme> rwadef30SecuritySchemes) {
		Map<String, com.obletix.definitions.rwadef.model.SecurityScheme> rwadef20SecuritySchemes = new LinkedHashMap<>();

		for (String securitySchemeName : rwadef30SecuritySchemes.keySet()) {
			com.obletix.definitions.rwadef30.model.security.SecurityScheme rwadef30SecurityScheme = rwadef30SecuritySchemes.get(securitySchemeName);
			if (rwadef30SecurityScheme.type == SecurityScheme.SchemeType.OAUTH2) {
				rwadef20SecuritySchemes.put(securitySchemeName, convertOauth2SecurityScheme(rwadef30SecurityScheme));
			} else if (rwadef30SecurityScheme.type == SecurityScheme.SchemeType.CUSTOM) {
				rwadef20SecuritySchemes.put(securitySchemeName, convertCustomSecurityScheme(rwadef30SecurityScheme));
			} else {
				com.obletix.definitions.rwadef.model.SecurityScheme.SchemeType rwadef2SecuritySchemeType = RwadefSecuritySchemesMapper.getRwadef2SecuritySchemeType(rwadef30SecurityScheme.type);
				rwadef20SecuritySchemes.put(securitySchemeName, new com.obletix.definitions.rwadef.model.SecurityScheme(
						rwadef2SecuritySchemeType,
						rwadef30SecurityScheme.description,
						securitySchemeName,
						null,
						null,
						null,
						null,
						null
				));
			}
		}

		return rwadef20SecuritySchemes;
	}

	/**
	 * A custom scheme becomes an API key when it declares exactly one header or query parameter in
	 * total, and that key's name is used. For example, headers {X-Key} with no query parameters
	 * gives headerApiKey("X-Key"), while two headers, or one header plus one query parameter, give
	 * a plain custom scheme.
	 */
	private com.obletix.definitions.rwadef.model.SecurityScheme convertCustomSecurityScheme(com.obletix.definitions.rwadef30.model.security.SecurityScheme rwadef30SecurityScheme) {
		// A missing describedBy is replaced by an empty one, so both counts read as zero and the
		// scheme falls through to custom.
		SecuritySchemeDescribedBy describedBy = ofNullable(rwadef30SecurityScheme.describedBy).orElse(new SecuritySchemeDescribedBy());
		int headersCount = ofNullable(describedBy.headers).map(Map::size).orElse(0);
		int queryParametersCount = ofNullable(describedBy.queryParameters).map(Map::size).orElse(0);
		if (headersCount + queryParametersCount == 1) {
			if (headersCount == 1) {
				return com.obletix.definitions.rwadef.model.SecurityScheme.headerApiKey(
						describedBy.headers.keySet().iterator().next(),
						rwadef30SecurityScheme.description);
			}
			return com.obletix.definitions.rwadef.model.SecurityScheme.queryApiKey(
					describedBy.queryParameters.keySet().iterator().next(),
					rwadef30SecurityScheme.description);

		}
		return com.obletix.definitions.rwadef.model.SecurityScheme.custom(rwadef30SecurityScheme.description);
	}

	/**
	 * Only the first grant is used; any further grants are ignored. A missing settings object is
	 * replaced by an empty one, so its URIs and scopes reach the builders as whatever an empty
	 * settings holds.
	 */
	private com.obletix.definitions.rwadef.model.SecurityScheme convertOauth2SecurityScheme(com.obletix.definitions.rwadef30.model.security.SecurityScheme rwadef30SecurityScheme) {
		SecuritySchemeSettings settings = ofNullable(rwadef30SecurityScheme.settings).orElse(new SecuritySchemeSettings());
		List<OAuth2Grant> authorizationGrants = ofNullable(settings.authorizationGrants).orElse(new ArrayList<>());
		if (authorizationGrants.size() > 0) {
			OAuth2Grant oAuth2Grant = authorizationGrants.get(0);
			if (oAuth2Grant == SecuritySchemeSettings.OAuth2Grant.AUTHORIZATION_CODE) {
				return com.obletix.definitions.rwadef.model.SecurityScheme.oAuth2AuthorizationCode(
						settings.authorizationUri,
						settings.accessTokenUri,
						settings.scopes,
						rwadef30SecurityScheme.description);
			} else if (oAuth2Grant == SecuritySchemeSettings.OAuth2Grant.CLIENT_CREDENTIALS) {
				return com.obletix.definitions.rwadef.model.SecurityScheme.oAuth2ClientCredentials(
						settings.accessTokenUri,
						settings.scopes,
						rwadef30SecurityScheme.description);
			} else if (oAuth2Grant == SecuritySchemeSettings.OAuth2Grant.IMPLICIT) {
				return com.obletix.definitions.rwadef.model.SecurityScheme.oAuth2Implicit(
						settings.authorizationUri,
						settings.scopes,
						rwadef30SecurityScheme.description);
			} else if (oAuth2Grant == SecuritySchemeSettings.OAuth2Grant.PASSWORD) {
				return com.obletix.definitions.rwadef.model.SecurityScheme.oAuth2ResourceOwnerPasswordCredentials(
						settings.accessTokenUri,
						settings.scopes,
						rwadef30SecurityScheme.description);
			}
			// Reached only for a grant value outside the four handled above, and it ends the whole
			// conversion.
			throw new RuntimeException("Unexpected oauth2 grant " + oAuth2Grant);
		} else {
			// implicit by default if grant list is empty
			return com.obletix.definitions.rwadef.model.SecurityScheme.oAuth2Implicit(
					settings.authorizationUri,
					settings.scopes,
					rwadef30SecurityScheme.description);
		}
	}

	/**
	 * Builds one requirement per entry, keyed by scheme name. A null entry is recorded as "_NONE"
	 * with a null value. If a name repeats, the later entry overwrites the earlier one while
	 * keeping the first position.
	 */
	private Map<String, SecurityRequirement> convertSecuredBy(List<SecuredBy> rwadef3SecuredBy) {
		Map<String, SecurityRequirement> rwadef20SecurityRequirements = new LinkedHashMap<>();

		rwadef3SecuredBy.forEach(securedBy -> {
			if (securedBy == null) {
				rwadef20SecurityRequirements.put("_NONE", null);
			} else if (securedBy instanceof SecuredByStringWrapper) {
				final SecuredByStringWrapper securedByStringWrapper = (SecuredByStringWrapper) securedBy;
				// A bare scheme name carries no scopes, so it gets an empty requirement.
				rwadef20SecurityRequirements.put(securedByStringWrapper.value, SecurityRequirement.empty());
			} else if (securedBy instanceof SecuredByObjectWrapper) {
				SecuredByObjectWrapper securedByObjectWrapper = (SecuredByObjectWrapper) securedBy;
				String securitySchemeName = (String) securedByObjectWrapper.getKey();
				SecuredByObjectContent securedByObjectContent = ((SecuredByObjectContent) securedByObjectWrapper.getValue());
				// Null content means no scopes. The LinkedHashSet keeps scope order and drops
				// duplicates, e.g. [read, write, read] becomes {read, write}.
				List<String> scopes = ofNullable(securedByObjectContent).map(content -> content.scopes).orElse(Collections.emptyList());

				rwadef20SecurityRequirements.put(securitySchemeName, SecurityRequirement.forOAuth2(new LinkedHashSet<>(scopes)));
			} else throw new RuntimeException("Unsupported type " + securedBy);
		});

		return rwadef20SecurityRequirements;
	}

	/**
	 * Only the name and description of each section are carried over, in map order; element order
	 * stays in the rwadef3 model.
	 */
	private List<com.obletix.definitions.rwadef.model.Section> convertSections(Map<String, Section> rwadef30Sections) {
		List<com.obletix.definitions.rwadef.model.Section> rwadef20Sections = new ArrayList<>();

		for (String sectionName : rwadef30Sections.keySet()) {
			Section rwadef30Section = rwadef30Sections.get(sectionName);
			rwadef20Sections.add(new com.obletix.definitions.rwadef.model.Section(sectionName, rwadef30Section.description));
		}

		return rwadef20Sections;
	}

	/**
	 * Runs after convertResources in the contract builder, so the ordered map reflects the
	 * cleaned-up types plus any anonymous body types added meanwhile.
	 */
	private List<Representation> convertDataTypesToRepresentations(com.obletix.definitions.rwadef30.model.Definition rwadef30Definition) {
		ArrayList<Representation> representations = new ArrayList<>();
		getOrderedTypesMap(rwadef30Definition).forEach((key, dataType) ->
				representations.add(convertDataTypeToRepresentation(key, dataType)));
		return representations;
	}

	/**
	 * Only object and file types can become representations, and any other kind throws. This is
	 * why primitives, arrays and aliases must be removed from the types beforehand.
	 */
	private Representation convertDataTypeToRepresentation(String name, DataType<?> dataType) {
		final Representation representation = new Representation(name);
		final ElementPath representationPath = new ElementPath(name);
		// Sections are set only when the type has a non-empty section; otherwise the
		// representation keeps its default.
		if (!EvalUtils.isNullOrEmpty(dataType.section)) {
			representation.setSections(Collections.singletonList(dataType.section));
		}
		representation.description(dataType.description);
		switch (Rwadef3Types.getType(dataType.type)) {
			case OBJECT:

				((ObjectDataType) dataType).properties.forEach((key, propertyDataType) -> {
					representation.addProperty(convertDataTypeToProperty(key, propertyDataType, representationPath));
				});
				break;
			case FILE:
				// A named file type becomes a raw representation with no properties.
				representation.setRaw(true);
				break;

			default:
				throw new IllegalArgumentException("Unknown type " + dataType.type);
		}

		return representation;
	}

	/**
	 * Resolution runs in three steps. An array unwraps to its items and marks the property as a
	 * list. A reference to a removed type is then resolved through the buffers. Finally, whatever
	 * remains is turned into type-specific facets. A null data type yields a null property.
	 */
	private Property convertDataTypeToProperty(String name, DataType<?> propertyDataType, ElementPath representationPath) {
		if (propertyDataType == null) {
			return null;
		}

		final Property property = new Property()
				.name(name)
				.description(propertyDataType.description)
				.required(propertyDataType.isRequired());

		if (propertyDataType.isArray()) {
			final ArrayDataType arrayDataType = (ArrayDataType) propertyDataType;
			property.setList(true);
			property.uniqueItems(arrayDataType.isUniqueItems());
			// From here on the checks apply to the items, while the list flag and uniqueItems come
			// from the outer array.
			propertyDataType = arrayDataType.items;
			// rwadef20 doesn't support array of array
			if (propertyDataType.isArray()) {
				UNSUPPORTED_ARRAY_OF_ARRAY.addMessage(readerTranslationResult, representationPath, ValidationMessage.Type.warning);
				// A nested array is kept as a list of strings rather than dropped, with an
				// UNSUPPORTED_ARRAY_OF_ARRAY warning.
				propertyDataType = new StringDataType();
			}
		}
		// References are checked in this order: a buffered primitive is inlined; a buffered array
		// or an alias of an array becomes a list; an alias of a named object refers to that
		// object; any other alias is inlined; and a reference to a type still in the contract
		// becomes a rwadef2 reference.
		if (propertyDataType.isReference()) {
			final String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(propertyDataType.type);
			// A named alias was removed from types, so it resolves to its buffered target.
			final DataType<?> aliasedDataType = reference_datatypes.get(referencedTypeName);
			if (primitive_datatypes.containsKey(referencedTypeName)) {
				// E.g. a property referring to a removed "Code" string type is converted as that
				// string type itself, facets included.
				propertyDataType = primitive_datatypes.get(referencedTypeName);
			} else if (array_datatypes.containsKey(referencedTypeName) || (aliasedDataType != null && aliasedDataType.isArray())) {
				// The array comes from the array buffer when the name is there, otherwise from the
				// alias entry. For example, a property of type "TagList" (an array of string)
				// becomes a string property flagged as a list.
				ArrayDataType arrayDataType = (ArrayDataType) (array_datatypes.containsKey(referencedTypeName) ? array_datatypes.get(referencedTypeName) : aliasedDataType);
				property.setList(true);
				property.uniqueItems(arrayDataType.isUniqueItems());
				// Items that are still a reference, such as an anonymous type made for an array of
				// inline objects, make the property a reference list, and no facets are filled.
				if (isReferenceType(arrayDataType.items.type)) {
					return property.type(RwadefConverterCommon.convertReferenceTypeFromRwadef3ToRwadef2(arrayDataType.items.type));
				}
				propertyDataType = arrayDataType.items;
			} else if (aliasedDataType != null && getContractTypeName(aliasedDataType) != null) {
				// An alias of a named object refers to that object's representation.
				return property.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(getContractTypeName(aliasedDataType)));
			} else if (aliasedDataType != null) {
				// Covers aliases whose target was inlined, such as an alias of an alias that
				// resolved to an empty object; the target is converted in place as a composite or
				// primitive.
				propertyDataType = aliasedDataType;
			} else {
				// Not buffered, so the target is still a contract type and becomes a rwadef2
				// reference with no further facets.
				return property.type(convertReferenceTypeFromRwadef3ToRwadef2(propertyDataType.type));
			}
		}

		return fillPropertyWithTypeSpecificAttribute(property, propertyDataType, representationPath);
	}

	/**
	 * Maps each rwadef3 kind to a rwadef2 type name with its facets. Date becomes datetime and
	 * time becomes string. Any kind not listed, including a leftover reference, throws.
	 */
	private Property fillPropertyWithTypeSpecificAttribute(Property property, DataType<?> propertyDataType, ElementPath representationPath) {
		switch (Rwadef3Types.getType(propertyDataType.type)) {
			case OBJECT:
				// An inline object becomes a composite property whose sub-properties are converted
				// recursively, each with its path extended by the sub-property name.
				final ArrayList<Property> properties = new ArrayList<>();
				((ObjectDataType) propertyDataType).properties
						.forEach((subPropertyName, subProperty) -> properties.add(
								convertDataTypeToProperty(subPropertyName, subProperty, representationPath.resolve(subPropertyName))
						));
				property
						.properties(properties)
						.type(Rwadef2Types.COMPOSITE.lowerCaseName());
				break;
			case FILE: {
				final FileDataType fileDataType = (FileDataType) propertyDataType;
				property.type(Rwadef2Types.FILE.getName())
						.minLength(ofNullable(fileDataType.minLength).map(BigInteger::valueOf).orElse(null))
						.maxLength(ofNullable(fileDataType.maxLength).map(BigInteger::valueOf).orElse(null));
				break;
			}
			case STRING: {
				final StringDataType stringDataType = (StringDataType) propertyDataType;
				property.type(Rwadef2Types.STRING.lowerCaseName())
						.defaultValue((String) stringDataType.defaultValue)
						.minLength(ofNullable(stringDataType.minLength).map(BigInteger::valueOf).orElse(null))
						.maxLength(ofNullable(stringDataType.maxLength).map(BigInteger::valueOf).orElse(null))
						.pattern(stringDataType.pattern)
						.enumeration(stringDataType.enumeration);
				break;
			}
			case DATE: {
				final DateDataType dateDataType = (DateDataType) propertyDataType;
				property.type(Rwadef2Types.DATETIME.lowerCaseName())
						.defaultValue((String) dateDataType.defaultValue)
						.enumeration(dateDataType.enumeration);
				break;
			}
			case DATETIME: {
				final DatetimeDataType datetimeDataType = (DatetimeDataType) propertyDataType;
				property.type(Rwadef2Types.DATETIME.lowerCaseName())
						.defaultValue((String) datetimeDataType.defaultValue)
						.enumeration(datetimeDataType.enumeration);
				break;
			}
			case TIME: {
				final TimeDataType timeDataType = (TimeDataType) propertyDataType;
				// time is converted to a string
				property.type(Rwadef2Types.STRING.lowerCaseName())
						.defaultValue((String) timeDataType.defaultValue)
						.enumeration(timeDataType.enumeration);
				break;
			}
			case BOOLEAN: {
				final BooleanDataType booleanDataType = (BooleanDataType) propertyDataType;
				property.type(Rwadef2Types.BOOLEAN.lowerCaseName())
						.defaultValue(ofNullable((Boolean) booleanDataType.defaultValue).map(Object::toString).orElse(null))
						.enumeration(ofNullable(booleanDataType.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null));
				break;
			}
			case INTEGER: {
				final IntegerDataType integerDataType = (IntegerDataType) propertyDataType;
				property
						.defaultValue(ofNullable((BigInteger) integerDataType.defaultValue).map(Object::toString).orElse(null))
						.min(ofNullable(integerDataType.minimum).map(Object::toString).orElse(null))
						.max(ofNullable(integerDataType.maximum).map(Object::toString).orElse(null))
						.enumeration(ofNullable(integerDataType.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null));
				// No format means INT64, i.e. "long". For example, format INT32 gives "integer"
				// and INT8 gives "byte", while any non-integer format on an integer type throws.
				switch (ofNullable(integerDataType.format).orElse(NumberFormat.INT64)) {
					case INT64:
						property.type(Rwadef2Types.LONG.lowerCaseName());
						break;
					case INT32:
						property.type(Rwadef2Types.INTEGER.lowerCaseName());
						break;
					case INT16:
						property.type(Rwadef2Types.SHORT.lowerCaseName());
						break;
					case INT8:
						property.type(Rwadef2Types.BYTE.lowerCaseName());
						break;
					default:
						throw new RuntimeException("Format not implemented: " + integerDataType.format);

				}
				break;
			}
			case NUMBER: {
				final NumberDataType numberDataType = (NumberDataType) propertyDataType;
				property
						.defaultValue(ofNullable((BigDecimal) numberDataType.defaultValue).map(Object::toString).orElse(null))
						.min(ofNullable(numberDataType.minimum).map(Object::toString).orElse(null))
						.max(ofNullable(numberDataType.maximum).map(Object::toString).orElse(null))
						.enumeration(ofNullable(numberDataType.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null));
				// No format means DOUBLE. Integer formats on a number type map to the integer type
				// names, so format INT16 gives "short".
				switch (ofNullable(numberDataType.format).orElse(NumberFormat.DOUBLE)) {
					case INT64:
						property.type(Rwadef2Types.LONG.lowerCaseName());
						break;
					case INT32:
						property.type(Rwadef2Types.INTEGER.lowerCaseName());
						break;
					case INT16:
						property.type(Rwadef2Types.SHORT.lowerCaseName());
						break;
					case INT8:
						property.type(Rwadef2Types.BYTE.lowerCaseName());
						break;
					case FLOAT:
						property.type(Rwadef2Types.FLOAT.lowerCaseName());
						break;
					case DOUBLE:
						property.type(Rwadef2Types.DOUBLE.lowerCaseName());
						break;
					default:
						throw new RuntimeException("Format not implemented: " + numberDataType.format);
				}
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown type " + propertyDataType.type);
		}

		// Examples have no place on a rwadef2 property, so they only cause an UNSUPPORTED_EXAMPLES
		// warning and are not copied.
		if (propertyDataType.examples != null && !propertyDataType.examples.isEmpty()) {
			UNSUPPORTED_EXAMPLES.addMessage(readerTranslationResult, representationPath, ValidationMessage.Type.warning);
		}

		return property;
	}

	/**
	 * Resources are taken in the order given by getOrderedResourceMap. Each resource's path
	 * extends the contract root path, and its section is passed down so anonymous body types are
	 * placed in that section.
	 */
	private List<Resource> convertResources(ElementPath resourcesPath, com.obletix.definitions.rwadef30.model.Definition rwadef30Definition) {
		List<Resource> rwadef20Resources = new ArrayList<>();

		Map<String, com.obletix.definitions.rwadef30.model.Resource> rwadef30Resources = getOrderedResourceMap(rwadef30Definition);

		for (String resourcePath : rwadef30Resources.keySet()) {
			com.obletix.definitions.rwadef30.model.Resource rwadef30Resource = rwadef30Resources.get(resourcePath);

			// A resource has at most one section, so the list holds zero or one entry.
			List<String> rwadef20Sections = EvalUtils.isNullOrEmpty(rwadef30Resource.section) ?
					new ArrayList<>() :
					Lists.newArrayList(rwadef30Resource.section);

			ElementPath resourceElementPath = resourcesPath.resolve(resourcePath);
			rwadef20Resources.add(
					new Resource()
							.description(rwadef30Resource.description)
							.name(rwadef30Resource.name)
							.resourcePath(resourcePath)
							.sections(rwadef20Sections)
							.securityRequirements(convertSecuredBy(rwadef30Resource.securedBy))
							.operations(convertOperations(resourceElementPath, rwadef30Contract, rwadef30Resource.operations, rwadef30Resource.section))
							.pathVariables(convertPathVariables(rwadef30Resource.pathVariables, resourceElementPath))
			);
		}

		return rwadef20Resources;
	}

	/**
	 * Consumes and produces are computed before the payloads because the input payload's form
	 * check depends on consumes. The operation's rwadef3 name becomes the rwadef2 summary, and its
	 * operationId becomes the rwadef2 name.
	 */
	private List<com.obletix.definitions.rwadef.model.Operation> convertOperations(ElementPath operationsPath, com.obletix.definitions.rwadef30.model.Contract rwadef30Contract, Map<Method, Operation> rwadef30Operations
			, String resourceSection) {
		List<com.obletix.definitions.rwadef.model.Operation> rwadef20Operations = new ArrayList<>();

		for (Method operationMethod : rwadef30Operations.keySet()) {
			Operation rwadef30Operation = rwadef30Operations.get(operationMethod);

			// Warnings for this operation are addressed under <resource>/<METHOD name>, then body
			// or responses.
			ElementPath operationPath = operationsPath.resolve(operationMethod.name());
			List<String> consumes = getConsumes(rwadef30Operation.bodies, rwadef30Contract, operationPath);
			List<String> produces = getProduces(rwadef30Operation.responses, rwadef30Contract);

			rwadef20Operations.add(
					new com.obletix.definitions.rwadef.model.Operation()
							.method(operationMethod.name().toUpperCase())
							.description(rwadef30Operation.description)
							.summary(rwadef30Operation.name)
							.name(rwadef30Operation.operationId)
							.securityRequirements(convertSecuredBy(rwadef30Operation.securedBy))
							.inputPayLoad(convertPayLoadList(operationPath.resolve("body"), rwadef30Operation.bodies, PayloadType.INPUT_PAYLOAD, consumes, resourceSection))
							.consumes(consumes)
							.produces(produces)
							.queryParameters(convertQueryParameters(rwadef30Operation.queryParameters, operationPath))
							.headers(convertHeaders(rwadef30Operation.headers, operationPath))
							.responses(convertResponses(operationPath.resolve("responses"), rwadef30Operation.responses, produces, resourceSection))
			);
		}


		return rwadef20Operations;
	}

	/**
	 * Collects the media types of every response body in the operation, using the contract's
	 * default media types for any body that lists none, without duplicates. For example, a 200
	 * body with [json] and a 404 body with none, under contract defaults [xml], give [json, xml].
	 * Null responses give null.
	 */
	private List<String> getProduces(Map<Integer, Response> responses, com.obletix.definitions.rwadef30.model.Contract rwadef30Contract) {
		if (responses == null) return null;

		return responses.values()
				.stream()
				.filter(Objects::nonNull)
				.filter(response -> nonNull(response.bodies))
				.flatMap(response -> response.bodies.stream())
				.filter(Objects::nonNull)
				.flatMap(dataType -> {
					List<String> mediaTypes = dataType.mediaTypes;
					boolean isDataTypeFormatNullOrEmpty = mediaTypes == null || mediaTypes.isEmpty();
					if (isDataTypeFormatNullOrEmpty) {
						return rwadef30Contract.mediaTypes != null ? rwadef30Contract.mediaTypes.stream() : Stream.empty();
					}
					return mediaTypes.stream();
				})
				.distinct()
				.collect(toList());
	}

	/**
	 * Collects body media types the same way, falling back to the contract defaults per body and
	 * dropping null entries and duplicates. Null bodies give null.
	 */
	private List<String> getConsumes(List<DataType<?>> bodies, com.obletix.definitions.rwadef30.model.Contract rwade30Contract, ElementPath operationsPath) {
		if (bodies == null) return null;

		List<String> bodiesFormats = bodies.stream()
				.map(dataType -> dataType)
				.filter(Objects::nonNull)
				.map(dataType -> dataType.mediaTypes)
				.flatMap(mediaTypes -> {
					if (mediaTypes != null && !mediaTypes.isEmpty()) {
						return mediaTypes.stream()
								.filter(Objects::nonNull);
					}
					return ofNullable(rwade30Contract.mediaTypes)
							.map(Collection::stream)
							.orElse(Stream.empty());
				})
				.distinct()
				.collect(toList());

		// Non-empty bodies that produced no formats give an empty list plus a
		// NO_MEDIA_TYPES_FOUND_FOR_BODY warning when the contract has no defaults. Otherwise the
		// defaults are added, e.g. when every body entry is null.
		if (!bodies.isEmpty() && bodiesFormats.isEmpty()) {
			if (rwade30Contract.mediaTypes == null || rwade30Contract.mediaTypes.isEmpty()) {
				NO_MEDIA_TYPES_FOUND_FOR_BODY.addMessage(readerTranslationResult, operationsPath, ValidationMessage.Type.warning);
				return emptyList();
			} else {
				bodiesFormats.addAll(rwade30Contract.mediaTypes);
			}
		}

		return new ArrayList<>(bodiesFormats);
	}

	/**
	 * Each response is addressed as responses/<code>. All responses share the operation-wide
	 * produces list, which has no effect on their payloads because the form check applies to input
	 * payloads only.
	 */
	private List<com.obletix.definitions.rwadef.model.Response> convertResponses(ElementPath responsesPath, Map<Integer, Response> responses, List<String> produces, String resourceSection) {
		if (responses == null) return null;

		return responses.entrySet()
				.stream()
				.map(entry -> {
					Integer responseCode = entry.getKey();
					com.obletix.definitions.rwadef30.model.Response rwadef30Response = entry.getValue();
					ElementPath responsePath = responsesPath.resolve(responseCode.toString());
					return new com.obletix.definitions.rwadef.model.Response()
							.code(responseCode)
							.description(rwadef30Response.description)
							.headers(convertHeaders(rwadef30Response.headers, responsePath))
							.outputPayLoad(convertPayLoadList(responsePath.resolve("body"), rwadef30Response.bodies, PayloadType.OUTPUT_PAYLOAD, produces, resourceSection));
				})
				.collect(Collectors.toList());
	}

	/**
	 * rwadef2 allows one payload, so only the first body is converted; two or more bodies also add
	 * an ONLY_FIRST_BODY_SUPPORTED warning.
	 */
	private PayLoad convertPayLoadList(ElementPath bodyPath, List<DataType<?>> bodies, PayloadType payloadType, List<String> relatedFormats, String resourceSection) {
		if (bodies == null || bodies.isEmpty()) return null;

		if (bodies.size() >= 2) {
			ONLY_FIRST_BODY_SUPPORTED.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
		}
		return convertPayLoad(bodyPath, bodies.get(0), payloadType, relatedFormats, resourceSection);
	}

	private PayLoad convertPayLoad(ElementPath bodyPath, DataType<?> body, PayloadType payloadType, List<String> relatedFormats, String resourceSection) {
		if (body == null) return null;

		// Form handling applies only to request bodies whose consumes are all form media types.
		final boolean isFormParamPayload = payloadType == PayloadType.INPUT_PAYLOAD && isFormParam(relatedFormats);
		final PayLoad payload = new PayLoad();

		// A primitive body keeps its primitive type. If the body should have been form data, the
		// type is still set, with an INVALID_FORM_PARAMS warning.
		if (body.isPrimitive()) {
			if (isFormParamPayload) INVALID_FORM_PARAMS.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
			Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(body);
			payload.type(rwadef2Type.getName());
		} else if (body.isObject()) {
			// An inline object becomes form parameters in form mode; otherwise it is registered as
			// a new anonymous representation that the payload references.
			if (isFormParamPayload) {
				final ObjectDataType object = (ObjectDataType) body;
				fillPayloadWithFormParams(bodyPath, payload, object);
			} else {
				fillPayloadWithNewAnonymousRepresentation(body, payload, resourceSection);
			}
		} else if (body.isArray()) {
			if (isFormParamPayload) INVALID_FORM_PARAMS.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
			// Array bodies always set the array flag; the branches below only choose the item
			// type.
			payload.setArray(true);
			DataType<?> arrayItems = ((ArrayDataType) body).items;
			if (arrayItems.isPrimitive()) {
				Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(arrayItems);
				payload.type(rwadef2Type.lowerCaseName());
			} else if (arrayItems.isObject()) {
				fillPayloadWithNewAnonymousRepresentation(arrayItems, payload, resourceSection);
			} else if (arrayItems.isReference()) {
				final String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(arrayItems.type);

				// True when the referenced name was buffered, i.e. removed from the contract
				// types. False means the target is still a contract type and can be referenced
				// directly.
				final boolean referenceDoesNotExistInContractTypes = primitive_datatypes.containsKey(referencedTypeName) ||
						array_datatypes.containsKey(referencedTypeName) ||
						reference_datatypes.containsKey(referencedTypeName);


				if (referenceDoesNotExistInContractTypes) {
					DataType<?> referencedType = getReferenceFromFilteredDataTypesMaps(referencedTypeName);

					if (referencedType == null) {
						throw new RuntimeException("Payload inline type not in inline lists => should not happen");
					}
					payload.description(referencedType.description);

					if (referencedType.isPrimitive()) {
						Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(referencedType);
						payload.type(rwadef2Type.lowerCaseName());
					} else if (referencedType.isArray()) {
						payload.type(DEFAULT_BODY_TYPE);
					} else if (referencedType.isObject()) {
						// A buffered object is referenced only if that name is still a contract
						// type; otherwise the payload falls back to string.
						if (rwadef30Contract.types.containsKey(referencedTypeName)) {
							payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(referencedTypeName));
						} else {
							payload.type(DEFAULT_BODY_TYPE);
						}
					} else if (referencedType.isReference()) {
						payload.type(DEFAULT_BODY_TYPE);
					}
				} else {
					payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(referencedTypeName));
				}
			} else if (arrayItems.isArray()) {
				payload.type(DEFAULT_BODY_TYPE);
			}
		} else if (body.isReference()) {
			final String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(body.type);

			final boolean referenceDoesNotExistInContractTypes = primitive_datatypes.containsKey(referencedTypeName) ||
					array_datatypes.containsKey(referencedTypeName) ||
					reference_datatypes.containsKey(referencedTypeName);


			if (referenceDoesNotExistInContractTypes) {
				DataType<?> referencedType = getReferenceFromFilteredDataTypesMaps(referencedTypeName);

				if (referencedType == null) {
					throw new RuntimeException("Payload inline type not in inline lists => should not happen");
				}
				// The referenced type's description is set first; the body's own description, when
				// present, overrides it at the end.
				payload.description(referencedType.description);

				if (isFormParamPayload && !referencedType.isObject()) {
					INVALID_FORM_PARAMS.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
				}

				if (referencedType.isPrimitive()) {
					Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(referencedType);
					payload.type(rwadef2Type.lowerCaseName());
				} else if (referencedType.isArray()) {
					// A buffered array target may be a payload list. Primitive items give an array
					// of that primitive, and items referencing a contract type give an array of
					// that reference. Nested arrays, other references and missing items fall back
					// to string.
					final ArrayDataType arrayReferencedType = (ArrayDataType) referencedType;
					final DataType itemsArrayReferencedType = arrayReferencedType.items;
					if (itemsArrayReferencedType != null) {
						if (itemsArrayReferencedType.isPrimitive()) {
							payload.setArray(true);
							Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(itemsArrayReferencedType);
							payload.type(rwadef2Type.lowerCaseName());
						} else if (itemsArrayReferencedType.isObject()) {
							// handleUnsupportedNamedDataTypes replaces inline object items with a
							// reference to an anonymous type, so this branch only logs and falls
							// back to string.
							LOGGER.warn("Convert body: reference of array of object case should never happen");
							payload.type(DEFAULT_BODY_TYPE);
						} else if (itemsArrayReferencedType.isArray()) {
							INVALID_REFERENCE_OF_ARRAY_REFERENCE.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
							payload.type(DEFAULT_BODY_TYPE);
						} else if (itemsArrayReferencedType.isReference()) {
							final String itemsReferencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(itemsArrayReferencedType.type);
							// For example, a body referring to the removed "Pets" array of inline
							// objects ends here, because its items point to the anonymous type
							// added to the contract, and the payload becomes an array of that
							// type.
							if (rwadef30Contract.types.containsKey(itemsReferencedTypeName)) {
								// Array of anonymous representation case
								payload.setArray(true);
								payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(itemsReferencedTypeName));
							} else {
								INVALID_REFERENCE_OF_ARRAY_REFERENCE.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
								payload.type(DEFAULT_BODY_TYPE);
							}
						} else throw new RuntimeException("Error while computing reference of array of body");
					} else {
						payload.type(DEFAULT_BODY_TYPE);
					}
				} else if (referencedType.isObject()) {
					// An alias of an object either expands into form parameters in form mode, or
					// refers to the object's own name when getContractTypeName finds the instance
					// among the contract types.
					if (isFormParamPayload) {
						final ObjectDataType object = (ObjectDataType) referencedType;
						fillPayloadWithFormParams(bodyPath, payload, object);
					} else if (getContractTypeName(referencedType) != null) {
						// named object type case
						payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(getContractTypeName(referencedType)));
					} else {
						payload.type(DEFAULT_BODY_TYPE);
					}
				} else if (referencedType.isReference()) {
					payload.type(DEFAULT_BODY_TYPE);
				}
			} else if (isFormParamPayload) {
				// The target is still in the contract. Only an object can expand into form
				// parameters; anything else gets an INVALID_FORM_PARAMS warning and stays a
				// reference.
				final DataType<?> referencedType = rwadef30Contract.types.get(referencedTypeName);
				if (referencedType.isObject()) {
					fillPayloadWithFormParams(bodyPath, payload, (ObjectDataType) referencedType);
				} else {
					INVALID_FORM_PARAMS.addMessage(readerTranslationResult, bodyPath, ValidationMessage.Type.warning);
					payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(referencedTypeName));
				}
			} else {
				payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(referencedTypeName));
			}
		}

		/*
			Set description if not set by previous case (for array or reference case when array of reference), override if (body.description != null)
		 */
		if (body.description != null) {
			payload.description(body.description);
		}

		return payload;
	}

	/**
	 * Looks in the primitive, then array, then reference buffer and returns the first hit. It
	 * returns null when the name is in none of them, which callers treat as impossible after their
	 * own containsKey check.
	 */
	private DataType<?> getReferenceFromFilteredDataTypesMaps(String referencedTypeName) {
		DataType<?> referencedType;
		if (primitive_datatypes.containsKey(referencedTypeName)) {
			referencedType = primitive_datatypes.get(referencedTypeName);
		} else if (array_datatypes.containsKey(referencedTypeName)) {
			referencedType = array_datatypes.get(referencedTypeName);
		} else if (reference_datatypes.containsKey(referencedTypeName)) {
			referencedType = reference_datatypes.get(referencedTypeName);
		} else {
			referencedType = null;
		}
		return referencedType;
	}

	/**
	 * Matches by identity (==), not equals, so only the exact instance stored in the contract
	 * types is found, and the first match in iteration order wins. It returns null for inlined or
	 * copied types.
	 */
	private String getContractTypeName(DataType<?> dataType) {
		return rwadef30Contract.types.entrySet().stream()
				.filter(entry -> entry.getValue() == dataType)
				.map(Entry::getKey)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Marks the payload as form and adds one form parameter per object property, skipping null
	 * properties; null properties on the object leave the payload with no parameters.
	 */
	private void fillPayloadWithFormParams(ElementPath bodyPath, PayLoad payload, ObjectDataType object) {
		payload.type(Rwadef2Types.FORM.lowerCaseName());
		if (object.properties != null) {
			object.properties.entrySet().stream()
					.map(formBody -> convertFormParameter(bodyPath.resolve(formBody.getKey()), formBody.getKey(), formBody.getValue()))
					.filter(Objects::nonNull)
					.forEach(payload::addFormParameter);
		}
	}

	/**
	 * The inline body type is given a fresh anonymous name and registered in the contract, so the
	 * later representation step converts it; the payload then refers to that name.
	 */
	private void fillPayloadWithNewAnonymousRepresentation(DataType<?> dataType, PayLoad payload, String resourceSection) {
		String anonymousRepresentationName = anonymousRepresentationProvider.generateNewAnonymousRepresentationName();
		String typeReference = Rwadef3ReferenceHelper.getJsonReferenceFromTypeName(anonymousRepresentationName);

		// The data type takes the resource's section, which may be empty, so the representation
		// keeps it; the section's element order lists it when that section exists.
		dataType.section(resourceSection);
		// An empty or unknown section puts the new type in the unsorted element order; otherwise
		// it joins that section's element order.
		if (EvalUtils.isNullOrEmpty(resourceSection) || !rwadef30Contract.sections.containsKey(resourceSection)) {
			rwadef30Contract.unsortedElementOrder.add(typeReference);
		} else {
			rwadef30Contract.sections.get(resourceSection).elementOrder.add(typeReference);
		}

		rwadef30Contract.types.put(anonymousRepresentationName, dataType);
		payload.type(Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(anonymousRepresentationName));
	}

	/**
	 * Returns null for a null property, and the caller filters that out. A primitive is filled
	 * directly, and a reference is resolved through the buffers. Objects, nested arrays and other
	 * kinds become strings with an INVALID_FORM_PARAM_ELEMENT warning.
	 */
	private FormParameter convertFormParameter(ElementPath formParamPath, String formName, DataType<?> formBodyProperty) {
		if (formBodyProperty == null) {
			return null;
		}
		final FormParameter formParameter = new FormParameter();
		formParameter.name(formName);
		if (formBodyProperty.isPrimitive()) {
			fillPrimitiveFormParam(formParamPath, formBodyProperty, formParameter);
		} else if (formBodyProperty.isObject()) {
			setFormParamToStringAndWarn(formParamPath, formBodyProperty, formParameter);
		} else if (formBodyProperty.isArray()) {
			final ArrayDataType arrayFormBodyProperty = (ArrayDataType) formBodyProperty;
			DataType<?> items = arrayFormBodyProperty.items;
			if (items.isPrimitive()) {
				fillPrimitiveFormParam(formParamPath, items, formParameter);
			} else if (items.isObject()) {
				setFormParamToStringAndWarn(formParamPath, items, formParameter);
			} else if (items.isArray()) {
				setFormParamToStringAndWarn(formParamPath, items, formParameter);
			} else if (items.isReference()) {
				fillFormParameterFromReference(formParamPath, items, formParameter);
			} else {
				setFormParamToStringAndWarn(formParamPath, items, formParameter);
			}
			// An array becomes a multi-valued parameter. Its own required flag and description are
			// set last, so they override the values taken from its items.
			formParameter.allowMultiple(true);
			formParameter.required(arrayFormBodyProperty.isRequired());
			formParameter.description(arrayFormBodyProperty.description);

		} else if (formBodyProperty.isReference()) {
			fillFormParameterFromReference(formParamPath, formBodyProperty, formParameter);
		} else {
			INVALID_FORM_PARAM_ELEMENT.addMessage(readerTranslationResult, formParamPath, ValidationMessage.Type.warning, formBodyProperty.type);
			formParameter.type(Rwadef2Types.STRING.lowerCaseName());
		}
		return formParameter;
	}

	/**
	 * A buffered target is filled only when it is primitive. An unbuffered target still in the
	 * contract is filled only when primitive, which after the cleanup means a file type. Anything
	 * else becomes a string with a warning naming the referencing type.
	 */
	private void fillFormParameterFromReference(ElementPath formParamPath, DataType<?> formBodyProperty, FormParameter formParameter) {
		String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(formBodyProperty.type);
		final boolean referenceDoesNotExistInContractTypes = primitive_datatypes.containsKey(referencedTypeName) ||
				array_datatypes.containsKey(referencedTypeName) ||
				reference_datatypes.containsKey(referencedTypeName);
		if (referenceDoesNotExistInContractTypes) {
			DataType<?> referencedType = getReferenceFromFilteredDataTypesMaps(referencedTypeName);
			if (referencedType == null) {
				throw new RuntimeException("Payload inline type not in inline lists => should not happen");
			}
			formParameter.description(referencedType.description);
			if (referencedType.isPrimitive()) {
				fillPrimitiveFormParam(formParamPath, referencedType, formParameter);
			} else {
				setFormParamToStringAndWarn(formParamPath, formBodyProperty, formParameter);
			}
		} else {
			final DataType<?> referencedType = rwadef30Contract.types.get(referencedTypeName);
			if (referencedType.isPrimitive()) {
				fillPrimitiveFormParam(formParamPath, referencedType, formParameter);
			} else {
				setFormParamToStringAndWarn(formParamPath, formBodyProperty, formParameter);
			}
		}
	}

	/**
	 * The warning carries the offending type string, and the parameter falls back to string.
	 */
	private void setFormParamToStringAndWarn(ElementPath formParamPath, DataType<?> formBodyProperty, FormParameter formParameter) {
		INVALID_FORM_PARAM_ELEMENT.addMessage(readerTranslationResult, formParamPath, ValidationMessage.Type.warning, formBodyProperty.type);
		formParameter.type(Rwadef2Types.STRING.lowerCaseName());
	}

	/**
	 * A file type is first filled through the shared primitive mapping and then given the rwadef2
	 * FILE name. A non-primitive type string gets an INVALID_TYPE_OBJECT warning and then throws,
	 * which propagates out and ends the conversion.
	 */
	private void fillPrimitiveFormParam(ElementPath formParamPath, DataType<?> formBody, FormParameter formParameter) {
		if (Rwadef3Types.isPrimitive(formBody.type)) {
			fillPrimitiveParameter(formParameter, formBody);
			if (Rwadef3Types.FILE.lowerCaseName().equals(formBody.type)) formParameter.type(Rwadef2Types.FILE.getName());
		} else {
			INVALID_TYPE_OBJECT.addMessage(readerTranslationResult, formParamPath, ValidationMessage.Type.warning, formBody.type);
			throw new IllegalArgumentException("Invalid form body type: " + formBody.type);
		}
	}

	/**
	 * True only for a non-empty list whose every entry is a form media type. For example,
	 * [multipart/form-data] is true, while [multipart/form-data, application/json] is false.
	 */
	private boolean isFormParam(List<String> mediaTypes) {
		return !isNullOrEmpty(mediaTypes) && mediaTypes.stream().allMatch(FORM_PARAMETER_MEDIATYPES::contains);
	}

	/**
	 * Builds the query, path or header parameter named by parameterType, and callers cast the
	 * result back. Non-primitive shapes fall back to string with a specific warning. The early
	 * returns for null data and for array path variables skip the final facet step.
	 */
	private <T extends Parameter> T convertParameter(ParameterType parameterType, String parameterName, DataType<?> rwadef30Parameter, ElementPath parameterPath) {
		final T parameterToFill;
		switch (parameterType) {
			case QUERY_PARAMETER:
				parameterToFill = (T) new QueryParameter();
				break;
			case PATH_VARIABLE:
				parameterToFill = (T) new PathVariable();
				break;
			case HEADER:
				parameterToFill = (T) new Header();
				break;
			default:
				throw new RuntimeException();
		}

		// A parameter declared with no data type still appears, typed as string.
		if (rwadef30Parameter == null) {
			parameterToFill
					.name(parameterName)
					.type(DEFAULT_PARAMETER_TYPE);
			return parameterToFill;
		}
		parameterToFill
				.name(parameterName)
				.description(rwadef30Parameter.description);

		if (rwadef30Parameter.isPrimitive()) {
			fillPrimitiveParameter(parameterToFill, rwadef30Parameter);
		} else if (rwadef30Parameter.isObject()) {
			INVALID_TYPE_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
			parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
		} else if (rwadef30Parameter.isArray()) {
			// Path variables cannot be multi-valued, so an array path variable becomes a single
			// string with an INVALID_TYPE_ARRAY warning.
			if (parameterType == ParameterType.PATH_VARIABLE) {
				INVALID_TYPE_ARRAY.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
				parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
				return parameterToFill;
			}
			final ArrayDataType arrayParameter = (ArrayDataType) rwadef30Parameter;
			DataType<?> arrayItems = arrayParameter.items;
			// Primitive items give a multi-valued parameter whose name, required flag and
			// description come from the outer array rather than from the items.
			if (arrayItems.isPrimitive()) {
				fillPrimitiveParameter(parameterToFill, arrayItems)
						.allowMultiple(true)
						.name(parameterName)
						.required(arrayParameter.isRequired())
						.description(arrayParameter.description);

			} else if (arrayItems.isObject()) {
				INVALID_TYPE_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
				parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
			} else if (arrayItems.isReference()) {
				final String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(arrayItems.type);

				final boolean referenceDoesNotExistInContractTypes = primitive_datatypes.containsKey(referencedTypeName) ||
						array_datatypes.containsKey(referencedTypeName) ||
						reference_datatypes.containsKey(referencedTypeName);


				// A buffered target that is primitive makes a multi-valued parameter. A buffered
				// array, object or alias target overrides the type with string and adds the
				// matching array-of-reference warning.
				if (referenceDoesNotExistInContractTypes) {
					DataType<?> referencedType = getReferenceFromFilteredDataTypesMaps(referencedTypeName);

					if (referencedType == null) {
						throw new RuntimeException("parameterToFill inline type not in inline lists => should not happen");
					}

					if (referencedType.isPrimitive()) {
						fillPrimitiveParameter(parameterToFill, referencedType)
								.allowMultiple(true)
								.name(parameterName)
								.required(arrayParameter.isRequired())
								.description(arrayParameter.description);
					}

					if (referencedType.isArray()) {
						INVALID_TYPE_ARRAY_OF_REFERENCE_OF_ARRAY.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
						// in case of primitive array, parameter type is already set
						parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
					} else if (referencedType.isObject()) {
						INVALID_TYPE_ARRAY_OF_REFERENCE_OF_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
						parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
					} else if (referencedType.isReference()) {
						INVALID_TYPE_ARRAY_OF_REFERENCE_OF_REFERENCE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
						parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
					}
				} else {
					INVALID_TYPE_ARRAY_OF_REFERENCE_OF_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
					parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
				}
			} else if (arrayItems.isArray()) {
				INVALID_TYPE_ARRAY_OF_ARRAY.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
				parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
			}
		} else if (rwadef30Parameter.isReference()) {
			final String referencedTypeName = Rwadef3ReferenceHelper.getTypeNameFromJsonReference(rwadef30Parameter.type);

			final boolean referenceDoesNotExistInContractTypes = primitive_datatypes.containsKey(referencedTypeName) ||
					array_datatypes.containsKey(referencedTypeName) ||
					reference_datatypes.containsKey(referencedTypeName);

			if (referenceDoesNotExistInContractTypes) {
				DataType<?> referencedType = getReferenceFromFilteredDataTypesMaps(referencedTypeName);

				if (referencedType == null) {
					throw new RuntimeException("parameterToFill inline type not in inline lists => should not happen");
				}

				if (referencedType.isPrimitive()) {
					fillPrimitiveParameter(parameterToFill, referencedType);
				} else if (referencedType.isArray()) {
					// A path variable cannot hold the list that the referenced array would
					// produce.
					if (parameterType == ParameterType.PATH_VARIABLE) {
						INVALID_TYPE_REFERENCE_OF_ARRAY.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
						parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
						return parameterToFill;
					}

					final ArrayDataType arrayReferencesType = (ArrayDataType) referencedType;
					// Only an array of primitives becomes multi-valued. Items that are a
					// reference, an array or an object each give their own warning and a string
					// type, and missing items give string silently.
					if (arrayReferencesType.items != null) {
						DataType<?> referencedArrayItems = arrayReferencesType.items;
						if (referencedArrayItems.isPrimitive()) {
							parameterToFill.allowMultiple(true);
							fillPrimitiveParameter(parameterToFill, referencedArrayItems);
						} else {
							if (referencedArrayItems.isReference()) {
								INVALID_TYPE_REFERENCE_OF_ARRAY_OF_REFERENCE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
							} else if (referencedArrayItems.isArray()) {
								INVALID_TYPE_REFERENCE_OF_ARRAY_OF_ARRAY.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
							} else if (referencedArrayItems.isObject()) {
								INVALID_TYPE_REFERENCE_OF_ARRAY_OF_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
							} else
								throw new RuntimeException("Error while computing reference of array of parameter: " + parameterName);

							parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
						}
					} else {
						parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
					}
				} else if (referencedType.isObject()) {
					// anonymous representation are only handled in body context
					INVALID_TYPE_REFERENCE_OF_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
					parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
				}
				// Checked separately from the chain above; an alias that resolved to another alias
				// becomes a string.
				if (referencedType.isReference()) {
					INVALID_TYPE_REFERENCE_OF_REFERENCE.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
					parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
				}
			} else {
				// anonymous representation are only handled in body context
				INVALID_TYPE_REFERENCE_OF_OBJECT.addMessage(readerTranslationResult, parameterPath, ValidationMessage.Type.warning);
				parameterToFill.type(Rwadef2Types.STRING.lowerCaseName());
			}
		}

		// Facets of the declared data type are applied last, so the outer type's required flag,
		// default, enumeration and first example override those taken from array items or a
		// referenced type. Description is overridden only when non-null.
		fillPrimitiveParameterWithFacets(parameterToFill, rwadef30Parameter);

		return parameterToFill;
	}

	/**
	 * Selects which Parameter subclass convertParameter creates and enables the path-variable
	 * restrictions on arrays.
	 */
	private enum ParameterType {
		QUERY_PARAMETER,
		PATH_VARIABLE,
		HEADER
	}

	/**
	 * Calls the setter only for a non-null value, so the target keeps its current value rather
	 * than being cleared; the setter's return value is discarded.
	 */
	private <T, U> void setIfNotNull(final T property, final Function<T, U> setter) {
		if (property != null) {
			setter.apply(property);
		}
	}

	/**
	 * The rwadef2 type name comes from RwadefTypesMapper; facets are then copied from the same
	 * data type.
	 */
	private <T extends Parameter> T fillPrimitiveParameter(T parameterToFill, DataType<?> rwadef30Parameter) {
		Rwadef2Types rwadef2Type = RwadefTypesMapper.getRwadef2Types(rwadef30Parameter);
		setIfNotNull(rwadef2Type.getName(), parameterToFill::type);
		return fillPrimitiveParameterWithFacets(parameterToFill, rwadef30Parameter);
	}

	/**
	 * Description, default and enumeration are copied only when present, while required is always
	 * copied. Values are turned into strings, e.g. enumeration [1, 2] becomes ["1", "2"]. Numeric,
	 * string and file facets are copied only for data types of those kinds.
	 */
	private <T extends Parameter> T fillPrimitiveParameterWithFacets(T parameterToFill, DataType<?> rwadef30Parameter) {
		setIfNotNull(rwadef30Parameter.description, parameterToFill::description);
		parameterToFill.required(rwadef30Parameter.isRequired());
		setIfNotNull((String) ofNullable(rwadef30Parameter.defaultValue).map(Object::toString).orElse(null), parameterToFill::defaultValue);
		setIfNotNull((List<String>) ofNullable(rwadef30Parameter.enumeration).map(CONVERT_OBJECT_LIST_TO_STRING_LIST).orElse(null), parameterToFill::enumeration);

		if (!EvalUtils.isNullOrEmpty(rwadef30Parameter.examples)) {
			// Only the first example is kept, as a string; an example whose value is null sets
			// nothing.
			final Example example = rwadef30Parameter.examples.get(0);
			setIfNotNull(ofNullable(example.value).map(Object::toString).orElse(null), parameterToFill::example);
		}
		if (rwadef30Parameter instanceof NumericDataType) {
			final NumericDataType<?> numericDataType = (NumericDataType<?>) rwadef30Parameter;
			setIfNotNull(numericDataType.getMinimum(), parameterToFill::minimum);
			setIfNotNull(numericDataType.getMaximum(), parameterToFill::maximum);
		}
		if (rwadef30Parameter instanceof StringDataType) {
			final StringDataType stringDataType = (StringDataType) rwadef30Parameter;
			setIfNotNull(stringDataType.pattern, parameterToFill::pattern);
			setIfNotNull(ofNullable(stringDataType.minLength).map(BigInteger::valueOf).orElse(null), parameterToFill::minLength);
			setIfNotNull(ofNullable(stringDataType.maxLength).map(BigInteger::valueOf).orElse(null), parameterToFill::maxLength);
		}
		if (rwadef30Parameter instanceof FileDataType) {
			final FileDataType fileDataType = (FileDataType) rwadef30Parameter;
			setIfNotNull(ofNullable(fileDataType.minLength).map(BigInteger::valueOf).orElse(null), parameterToFill::minLength);
			setIfNotNull(ofNullable(fileDataType.maxLength).map(BigInteger::valueOf).orElse(null), parameterToFill::maxLength);
		}

		return parameterToFill;
	}

	/**
	 * Each variable's path is the resource path plus its name. The cast holds because
	 * PATH_VARIABLE makes convertParameter create a PathVariable, and a null data type still
	 * yields a string variable.
	 */
	private List<PathVariable> convertPathVariables(Map<String, DataType<?>> rwadef30PathVariables, ElementPath resourcePath) {
		return rwadef30PathVariables.entrySet()
				.stream()
				.map(entry -> (PathVariable) convertParameter(ParameterType.PATH_VARIABLE, entry.getKey(), entry.getValue(), resourcePath.resolve(entry.getKey())))
				.collect(toList());
	}

	/**
	 * One QueryParameter per entry in map order, with warnings addressed under the operation path
	 * plus the parameter name.
	 */
	private List<QueryParameter> convertQueryParameters(Map<String, DataType<?>> rwadef30QueryParameter, ElementPath parentPath) {
		return rwadef30QueryParameter.entrySet()
				.stream()
				.map(entry -> (QueryParameter) convertParameter(ParameterType.QUERY_PARAMETER, entry.getKey(), entry.getValue(), parentPath.resolve(entry.getKey())))
				.collect(toList());
	}

	/**
	 * Used for both operation and response headers; the parent path decides where the warnings are
	 * attached.
	 */
	private List<Header> convertHeaders(Map<String, DataType<?>> rwadef30Headers, ElementPath parentPath) {
		return rwadef30Headers
				.entrySet()
				.stream()
				.map(entry -> (Header) convertParameter(ParameterType.HEADER, entry.getKey(), entry.getValue(), parentPath.resolve(entry.getKey())))
				.collect(toList());
	}


	/**
	 * A new converter per call keeps buffers, anonymous names and warnings from one conversion out
	 * of the next. The given rwadef3 definition is modified in place during the conversion.
	 */
	public static TranslationResult<Definition> convertRwadef30IntoRwadef20(com.obletix.definitions.rwadef30.model.Definition rwadef30Definition) {
		return new Rwadef30ToRwadef20Converter().convertDefinition(rwadef30Definition);
	}

	/**
	 * Only INPUT_PAYLOAD lets a body be turned into form parameters; response bodies are never
	 * treated as forms.
	 */
	private enum PayloadType {
		INPUT_PAYLOAD,
		OUTPUT_PAYLOAD
	}

}
