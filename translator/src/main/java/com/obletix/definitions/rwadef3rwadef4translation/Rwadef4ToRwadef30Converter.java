/*
 * Converts an RWADEF 4 definition into an RWADEF 3.0 definition and collects warnings for whatever
 * the older model cannot hold. The public static entry point builds a fresh converter for each
 * definition, and messages gather in the translationResult that convertDefinition finally returns
 * with the built definition. Conversion runs top-down: info, then the contract, which fans out to
 * base URLs, sections, types, security schemes, securedBy lists, resources, operations and
 * responses. Data types and references are handed to dataTypeMapper and referenceMapper. Bearer
 * and OpenID schemes, components, default statuses and range statuses are dropped with warnings
 * rather than converted.
 */
package com.obletix.definitions.rwadef3rwadef4translation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Contact;
import com.obletix.definitions.rwadef30.model.Contract;
import com.obletix.definitions.rwadef30.model.Endpoint;
import com.obletix.definitions.rwadef30.model.Info;
import com.obletix.definitions.rwadef30.model.License;
import com.obletix.definitions.rwadef30.model.Method;
import com.obletix.definitions.rwadef30.model.security.SecuredBy;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectContent;
import com.obletix.definitions.rwadef30.model.security.SecuredByObjectWrapper;
import com.obletix.definitions.rwadef30.model.security.SecuredByStringWrapper;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.references.ReferenceResolver.RecursivenessOption;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.DEFAULT_STATUS_UNSUPPORTED;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.IGNORED_COMPONENTS;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.RANGE_STATUS_UNSUPPORTED;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.REFERENCE_COMPONENT;
import static com.obletix.definitions.rwadef3rwadef4translation.Rwadef4ToRwadef30ConversionMessage.UNSUPPORTED_SECURITY_SCHEME_TYPE;
import static com.obletix.definitions.rwadef3rwadef4translation.utils.MapUtils.convertIgnoringKey;
import static com.obletix.definitions.rwadef4.references.ReferenceMessage.INVALID_BROKEN_REFERENCE;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.getResolvedSectionName;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.resolveResponseComponent;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.resolveSecuredBy;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.resolveSecuredByScopes;
import static com.obletix.definitions.rwadef4.utils.StatusUtils.DEFAULT_STATUS;
import static com.obletix.definitions.utils.utilitary.StreamUtils.optionalAsStream;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static java.util.Arrays.asList;
import static java.util.Optional.ofNullable;

/**
 * Converter from RWADEF 4 to RWADEF 3.0 model.
 * Warning: Mapping is not perfect as several things are not supported in RWADEF 3.0 so there will be some
 * warning.
 */
public class Rwadef4ToRwadef30Converter extends
    BaseRwadef3Rwadef4Converter<Definition, com.obletix.definitions.rwadef30.model.Definition> {

  /**
   * Scheme types with no RWADEF 3.0 counterpart. The list is checked in three places.
   * convertContract warns about each such scheme and also leaves it out of the securitySchemes
   * map. convertSecuredBy drops any securedBy entry that resolves to one, so no converted entry
   * names a scheme that was removed.
   */
  private static final List<SchemeType> IGNORED_RWADEF4_SECURITY_SCHEMES = asList(
      SchemeType.BEARER,
      SchemeType.OPEN_ID
  );

  /**
   * Private so that callers go through convertRwadef4IntoRwadef30, which builds a new converter
   * for each definition it converts.
   */
  private Rwadef4ToRwadef30Converter() {
  }

  private TranslationResult<com.obletix.definitions.rwadef30.model.Definition> convertDefinition(
      Definition rwadef4Definition) {
    // A null info or contract in the source becomes null in the result rather than an empty
    // object.
    com.obletix.definitions.rwadef30.model.Definition definition =
        com.obletix.definitions.rwadef30.model.Definition.newDefinition()
            .info(ofNullable(rwadef4Definition.info)
             .map(this::convertInfo)
              .orElse(null))
            .contract(ofNullable(rwadef4Definition.contract)
              .map(contract -> convertContract(rwadef4Definition, contract))
              .orElse(null));

    // Components are checked only after the contract has been converted, so this warning is added
    // after the messages the contract produced.
    emitWarningIfComponents(rwadef4Definition);

    return translationResult.setResult(definition);
  }

  private void emitWarningIfComponents(Definition rwadef4Definition) {
    // Components are read without a null check, so the source definition must carry a components
    // object even when it is empty. Only these five collections are looked at. If any of them is
    // non-empty, a single warning is raised for the whole components element, not one per item.
    boolean noComponentsDefined = rwadef4Definition.components.examples.isEmpty()
        && rwadef4Definition.components.pathVariables.isEmpty()
        && rwadef4Definition.components.queryParameters.isEmpty()
        && rwadef4Definition.components.headers.isEmpty()
        && rwadef4Definition.components.responses.isEmpty();
    if (!noComponentsDefined) {
      IGNORED_COMPONENTS.addMessage(this.translationResult, rwadef4Definition.components.getFunctionalPath(),
          ValidationMessage.Type.warning);
    }
  }

  private Info convertInfo(com.obletix.definitions.rwadef4.Info rwadef4Info) {
    // Scalar fields are copied one to one. License and contact are converted only when present and
    // otherwise stay null.
    return new Info()
        .name(rwadef4Info.name)
        .description(rwadef4Info.description)
        .version(rwadef4Info.version)
        .license(ofNullable(rwadef4Info.license)
            .map(this::convertLicense)
            .orElse(null))
        .contact(ofNullable(rwadef4Info.contact)
            .map(this::convertContact)
            .orElse(null))
        .termsOfService(rwadef4Info.termsOfService);
  }

  private License convertLicense(com.obletix.definitions.rwadef4.License rwadef4License) {
    return new License()
        .name(rwadef4License.name)
        .url(rwadef4License.url);
  }

  private Contact convertContact(com.obletix.definitions.rwadef4.Contact rwadef4Contact) {
    return new Contact()
        .email(rwadef4Contact.email)
        .name(rwadef4Contact.name)
        .url(rwadef4Contact.url);
  }

  private Contract convertContract(Definition rwadef4Definition,
      com.obletix.definitions.rwadef4.Contract rwadef4Contract) {
    // Warnings for Bearer and OpenID schemes are emitted before the contract is built, one per
    // scheme at the path securitySchemes/<name>. The schemes themselves are left out later, by the
    // filter passed to convertIgnoringKey for securitySchemes.
    rwadef4Contract.securitySchemes.values().stream()
        .filter(securityScheme -> IGNORED_RWADEF4_SECURITY_SCHEMES.contains(securityScheme.type))
        .forEach(securityScheme -> {
          ElementPath securitySchemePath =
              new ElementPath("securitySchemes")
                  .resolve(securityScheme.name);
          UNSUPPORTED_SECURITY_SCHEME_TYPE.addMessage(this, securitySchemePath,
              ValidationMessage.Type.warning, securityScheme.type.value);
        });

    // Only published base URLs become endpoints, keyed by their URL in insertion order; an
    // unpublished URL is dropped without a warning. In unsortedElementOrder each reference is
    // resolved non-recursively. A reference that cannot be resolved raises a broken-reference
    // warning at the contract's element path and is left out, so the list can be shorter than the
    // source list.
    return new Contract()
        .endpoints(rwadef4Contract.baseUrls.values().stream()
            .filter(baseUrl -> baseUrl.isPublished)
            .collect(
                toLinkedHashMap(
                    baseUrl -> baseUrl.url,
                    this::convertBaseUrl)))
        .mediaTypes(rwadef4Contract.mediaTypes)
        .sections(convertIgnoringKey(rwadef4Contract.sections,
            section -> section.name,
            section -> convertSection(rwadef4Definition, section)))
        .types(convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4Contract.types))
        .unsortedElementOrder(
            rwadef4Contract.unsortedElementOrder
            .stream()
            .map(unsortedElement -> referenceMapper.resolveAndConvertRwadef4Reference(
                rwadef4Definition,
                unsortedElement,
                RecursivenessOption.NON_RECURSIVE))
            .flatMap(resolvedReference
                -> optionalReferenceAsStream(resolvedReference, rwadef4Contract.getElementPath()))
            .map(resolvedReference -> resolvedReference.convertedReference)
            .collect(Collectors.toList()))
        .securitySchemes(convertIgnoringKey(rwadef4Contract.securitySchemes,
            securityScheme -> securityScheme.name,
            securityScheme -> convertSecurityScheme(rwadef4Definition, securityScheme),
            (securityScheme) -> !IGNORED_RWADEF4_SECURITY_SCHEMES.contains(securityScheme.type)))
        .securedBy(convertSecuredByList(rwadef4Definition, rwadef4Contract.securedBy))
        .resources(convertIgnoringKey(rwadef4Contract.resources,
            resource -> resource.path,
            resource -> convertResource(rwadef4Definition, resource)))
        .texts(convertIgnoringKey(rwadef4Contract.texts,
            text -> text.title,
            text -> convertText(rwadef4Definition, text)))
        .vendorExtensions(
            cloneVendorExtensions(rwadef4Contract.vendorExtensions).orElse(null));
  }

  private Endpoint convertBaseUrl(BaseUrl baseUrl) {
    // An endpoint carries only the description, because the URL becomes the endpoint's map key in
    // convertContract.
    return new Endpoint()
        .description(baseUrl.description);
  }

  private com.obletix.definitions.rwadef30.model.Text convertText(
      Definition rwadef4Definition, Text rwadef4Text) {
    // A text whose section cannot be resolved gets a null section instead of failing; the resolver
    // is handed translationResult for its messages.
    String resolvedSectionName = getResolvedSectionName(translationResult,
        rwadef4Definition, rwadef4Text)
        .orElse(null);

    return new com.obletix.definitions.rwadef30.model.Text()
        .title(rwadef4Text.title)
        .content(rwadef4Text.content)
        .section(resolvedSectionName);
  }

  private com.obletix.definitions.rwadef30.model.Section convertSection(
      Definition rwadef4Definition, Section rwadef4Section) {
    // Unlike unsortedElementOrder in convertContract, a reference here that fails to resolve is
    // dropped without this converter adding a broken-reference warning. Each resolved reference
    // contributes only its converted form.
    return new com.obletix.definitions.rwadef30.model.Section()
        .description(rwadef4Section.description)
        .elementOrder(rwadef4Section.elementOrder
            .stream()
            .flatMap(reference -> optionalAsStream(referenceMapper.resolveAndConvertRwadef4Reference(
                rwadef4Definition,
                reference,
                RecursivenessOption.NON_RECURSIVE)))
            .map(mappedReference -> mappedReference.convertedReference)
            .collect(Collectors.toList())
        );
  }

  private SecurityScheme convertSecurityScheme(Definition rwadef4Definition,
      com.obletix.definitions.rwadef4.security.SecurityScheme rwadef4SecurityScheme) {
    // Type, describedBy and settings are each converted only when present and otherwise stay null.
    // Bearer and OpenID schemes do not reach this method, because convertContract filters them out
    // first.
    return new SecurityScheme()
        .type(
            ofNullable(rwadef4SecurityScheme.type)
                .map(this::convertSecuritySchemeType)
                .orElse(null))
        .description(rwadef4SecurityScheme.description)
        .describedBy(ofNullable(rwadef4SecurityScheme.describedBy)
            .map(securitySchemeDescribedBy ->
                convertSecuritySchemeDescribedBy(rwadef4Definition, securitySchemeDescribedBy))
            .orElse(null))
        .settings(ofNullable(rwadef4SecurityScheme.settings)
            .map(this::convertSecuritySchemeSettings)
            .orElse(null));
  }

  private SecurityScheme.SchemeType convertSecuritySchemeType(
      SchemeType rwadef4SchemeType) {
    // Mapped through the string value of the RWADEF 4 type, so the two enums must share a value
    // for each type that reaches here.
    return SecurityScheme.SchemeType.fromValue(rwadef4SchemeType.value);
  }

  private SecuritySchemeDescribedBy convertSecuritySchemeDescribedBy(
      Definition rwadef4Definition,
      com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy rwadef4DescribedBy) {
    // Headers and query parameters use the same name-keyed conversion as other data-type maps, so
    // null entries are skipped and each type's messages are merged in.
    return new SecuritySchemeDescribedBy()
        .headers(convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4DescribedBy.headers))
        .queryParameters(convertDataTypeMapToMapWithNameKey(rwadef4Definition,
            rwadef4DescribedBy.queryParameters));
  }

  private List<SecuredBy> convertSecuredByList(
      Definition rwadef4Definition,
      List<com.obletix.definitions.rwadef4.security.SecuredBy> rwadef4SecuredByList) {
    // A null entry is kept as null in the same position. A non-null entry that cannot be resolved,
    // or that resolves to an ignored scheme, is dropped. For example, [null, a Bearer reference,
    // an OAuth 2 reference without scopes] becomes [null, a string wrapper holding the OAuth 2
    // scheme's name].
    List<SecuredBy> securedBy = new ArrayList<>();
    rwadef4SecuredByList.forEach(rwadef4SecuredBy -> {
      if (rwadef4SecuredBy == null) {
        securedBy.add(null);
      } else {
        convertSecuredBy(rwadef4Definition, rwadef4SecuredBy)
            .ifPresent(securedBy::add);
      }
    });
    return securedBy;
  }

  private Optional<SecuredBy> convertSecuredBy(
      Definition rwadef4Definition,
      com.obletix.definitions.rwadef4.security.SecuredBy rwadef4SecuredBy) {
    // The path is always the bare securedBy, whether the list belongs to the contract, a resource
    // or an operation. Messages raised from here therefore do not say which of these held the
    // entry.
    ElementPath securedByElementPath = new ElementPath("securedBy");
    // Resolution yields the RWADEF 4 scheme. An empty result or an ignored scheme type leaves the
    // returned Optional empty.
    return resolveSecuredBy(translationResult, rwadef4Definition, rwadef4SecuredBy,
        securedByElementPath)
        .filter(securityScheme -> !IGNORED_RWADEF4_SECURITY_SCHEMES.contains(securityScheme.type))
        .map(rwadef4SecurityScheme -> {
          ElementPath securitySchemePath = securedByElementPath.resolve(rwadef4SecurityScheme.name);
          // With no scopes, the entry takes the short form: just the scheme name as a string. An
          // empty scope list is not null, so it takes the object form below.
          if (rwadef4SecuredBy.scopes == null) {
            return new SecuredByStringWrapper(rwadef4SecurityScheme.name);
          }

          SecuredByObjectContent objectContent = new SecuredByObjectContent();

          // The scopes are resolved against the scheme, with messages reported at
          // securedBy/<scheme name>. The result is then stored under the scheme name in an object
          // wrapper.
          objectContent.scopes(
              resolveSecuredByScopes(translationResult, rwadef4Definition, securitySchemePath,
                  rwadef4SecuredBy));
          return new SecuredByObjectWrapper().set(rwadef4SecurityScheme.name, objectContent);
        });
  }

  private Map<String, DataType<?>> convertDataTypeMapToMapWithNameKey(
      Definition rwadef4Definition,
      UuidMap<com.obletix.definitions.rwadef4.types.DataType<?>> rwadef4DataTypeMap) {
    // Null entries are skipped before keying. The key is the type's name or, for a reference, its
    // target name, and the linked map keeps the order of the UuidMap's values.
    return rwadef4DataTypeMap.values().stream()
        .filter(Objects::nonNull)
        .collect(
            toLinkedHashMap(
                com.obletix.definitions.rwadef4.types.DataType::getNameOrReferenceTargetName,
                dataType -> {
                  // Each type is translated on its own. Its messages are copied into this
                  // converter's result before the translated type is returned, so warnings from
                  // nested types are kept.
                  TranslationResult<DataType<?>> dataTypeTranslation =
                      dataTypeMapper.mapToRwadef3(rwadef4Definition, dataType);
                  this.translationResult.addMessages(dataTypeTranslation.getMessages());
                  return dataTypeTranslation.getResult();
                }));
  }

  private com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings convertSecuritySchemeSettings(
      com.obletix.definitions.rwadef4.security.SecuritySchemeSettings rwadef4SchemeSettings) {
    // Grants are read without a null check, so settings must hold a grants list, possibly empty.
    // Scopes become a map from name to description, in which a missing description is written as
    // an empty string.
    return new com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings()
        .accessTokenUri(rwadef4SchemeSettings.accessTokenUri)
        .authorizationUri(rwadef4SchemeSettings.authorizationUri)
        .authorizationGrants(rwadef4SchemeSettings.authorizationGrants.stream()
            .map(this::convertOAuth2Grant)
            .collect(Collectors.toList()))
        .scopes(convertIgnoringKey(rwadef4SchemeSettings.scopes,
            scope -> scope.name,
            scope -> ofNullable(scope.description).orElse("")));

  }

  private com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant convertOAuth2Grant(
      OAuth2Grant rwadef4OAuth2Grant) {
    // Mapped by value, in the same way as convertSecuritySchemeType.
    return com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings.OAuth2Grant
        .fromValue(rwadef4OAuth2Grant.value);
  }

  private com.obletix.definitions.rwadef30.model.Resource convertResource(
      Definition rwadef4Definition,
      Resource rwadef4Resource) {
    // As in convertText, a resource whose section cannot be resolved gets a null section.
    String resolvedSectionName = getResolvedSectionName(translationResult,
        rwadef4Definition, rwadef4Resource)
        .orElse(null);

    // Operations are keyed by their HTTP method, converted to the RWADEF 3.0 Method enum. Path
    // variables use the name-keyed data-type conversion.
    return new com.obletix.definitions.rwadef30.model.Resource()
        .name(rwadef4Resource.name)
        .description(rwadef4Resource.description)
        .section(resolvedSectionName)
        .securedBy(convertSecuredByList(rwadef4Definition, rwadef4Resource.securedBy))
        .pathVariables(
            convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4Resource.pathVariables))
        .operations(
            convertIgnoringKey(rwadef4Resource.operations,
                operation ->
                    convertOperationMethod(operation.method),
                operation ->
                    convertOperation(rwadef4Definition, operation)));
  }

  private Method convertOperationMethod(com.obletix.definitions.rwadef4.utils.Method rwadef4Method) {
    // The RWADEF 4 constant name is lower-cased and looked up by constant name, so GET becomes
    // get. Enum.valueOf throws IllegalArgumentException if no constant has the lower-cased name.
    return Method.valueOf(rwadef4Method.name().toLowerCase());
  }

  private com.obletix.definitions.rwadef30.model.Operation convertOperation(
      Definition rwadef4Definition,
      Operation rwadef4Operation) {
    // Response references are inlined. Each one raises a warning and is resolved to its component
    // response, with the reference's status applied; a reference that cannot be resolved is
    // dropped. Both streams are lazy and run only when the concatenation below is collected.
    Stream<Response> componentResponses =
        rwadef4Operation.responses.values().stream()
            .filter(responseOrReference -> responseOrReference instanceof ResponseReference)
            .map(responseOrReference -> (ResponseReference) responseOrReference)
            .map(responseReference -> inlineResponseReferenceAsResponse(rwadef4Definition,
                responseReference))
            .flatMap(StreamUtils::optionalAsStream);
    // Inline responses form a separate stream, so in the final map every resolved reference comes
    // before every inline response, whatever the original order.
    Stream<Response> inlineResponses = rwadef4Operation.responses.values().stream()
        .filter(responseOrReference -> responseOrReference instanceof Response)
        .map(responseOrReference -> (Response) responseOrReference);
    // Default and range statuses are filtered out before the status is parsed. Every remaining
    // status must therefore be a decimal number, or Integer.parseInt throws NumberFormatException.
    // For example, responses 200, default and 4XX give a map with the single key 200.
    Map<Integer, com.obletix.definitions.rwadef30.model.Response> rwadef3Responses =
        Stream.concat(componentResponses, inlineResponses)
            .filter(this::validateResponseStatus)
            .collect(
                StreamUtils.toLinkedHashMap(
                    response -> Integer.parseInt(response.status),
                    response -> convertResponse(rwadef4Definition, response)));

    // Bodies go through convertDataTypeMapToList and keep no key, while headers and query
    // parameters are keyed by name.
    return new com.obletix.definitions.rwadef30.model.Operation()
        .name(rwadef4Operation.name)
        .description(rwadef4Operation.description)
        .operationId(rwadef4Operation.operationId)
        .tags(rwadef4Operation.tags)
        .headers(convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4Operation.headers))
        .queryParameters(
            convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4Operation.queryParameters))
        .securedBy(convertSecuredByList(rwadef4Definition, rwadef4Operation.securedBy))
        .bodies(convertDataTypeMapToList(rwadef4Definition, rwadef4Operation.bodies))
        .responses(rwadef3Responses);
  }

  /**
   * Unlike convertDataTypeMapToMapWithNameKey, this does not skip nulls. Messages from each data
   * type translation are merged into this converter's result.
   */
  @NotNull
  private List<DataType<?>> convertDataTypeMapToList(Definition rwadef4Definition,
      UuidMap<com.obletix.definitions.rwadef4.types.DataType<?>> dataTypes) {
    return dataTypes.values().stream()
        .map(dataType -> {
          TranslationResult<DataType<?>> dataTypeTranslation =
              dataTypeMapper.mapToRwadef3(rwadef4Definition, dataType);
          this.translationResult.addMessages(dataTypeTranslation.getMessages());
          return dataTypeTranslation.getResult();
        })
        .collect(Collectors.toList());
  }

  private Optional<Response> inlineResponseReferenceAsResponse(Definition rwadef4Definition,
      ResponseReference responseReference) {
    // The warning is raised for every reference before resolution. A reference that then fails to
    // resolve carries this warning as well as whatever the resolver reports.
    REFERENCE_COMPONENT.addMessage(this, responseReference.getFunctionalPath(),
        ValidationMessage.Type.warning);
    // The resolved component takes the status of the reference, because the status is given where
    // the operation lists the reference, not in the component.
    return resolveResponseComponent(translationResult, rwadef4Definition, responseReference)
        .map(response -> response.status(responseReference.status));
  }

  private boolean validateResponseStatus(Response rwadef4Response) {
    // Both checks ignore case. The default check comes first, so a status that matches both gets
    // only the default warning. Any status that contains an X counts as a range, so 4XX and 4xx
    // both match, while 404 passes and is kept.
    boolean isDefaultStatus = DEFAULT_STATUS.toLowerCase().equals(rwadef4Response.status.toLowerCase());
    boolean isRangeStatus = rwadef4Response.status.toUpperCase().contains("X");
    if (isDefaultStatus) {
      DEFAULT_STATUS_UNSUPPORTED.addMessage(this.translationResult,
          rwadef4Response.getFunctionalPath(), ValidationMessage.Type.warning);
      return false;
    }
    else if (isRangeStatus) {
      RANGE_STATUS_UNSUPPORTED.addMessage(this.translationResult,
          rwadef4Response.getFunctionalPath(), ValidationMessage.Type.warning);
      return false;
    }
    else {
      return true;
    }
  }

  private com.obletix.definitions.rwadef30.model.Response convertResponse(Definition rwadef4Definition,
      Response rwadef4Response) {
    // A response keeps only its description, headers and bodies; its status becomes the map key in
    // convertOperation.
    return new com.obletix.definitions.rwadef30.model.Response()
        .description(rwadef4Response.description)
        .headers(convertDataTypeMapToMapWithNameKey(rwadef4Definition, rwadef4Response.headers))
        .bodies(convertDataTypeMapToList(rwadef4Definition, rwadef4Response.bodies));
  }

  private <T> Stream<T> optionalReferenceAsStream(
      Optional<T> optionalReference,
      ElementPath elementPath) {
    // Unlike optionalAsStream on its own, an empty Optional raises a broken-reference warning at
    // the given path before yielding an empty stream. A present value yields a stream of one
    // element.
    if (!optionalReference.isPresent()) {
      INVALID_BROKEN_REFERENCE.addMessage(this.translationResult, elementPath,
          ValidationMessage.Type.warning);
    }
    return optionalAsStream(optionalReference);
  }

  /**
   * Converts a given RWADEF 4 definition into a RWADEF 3.0 definition
   *
   * @param rwadef4Definition - the RWADEF 4 definition to convert
   * @return the converted RWADEF 3 definition
   */
  public static TranslationResult<com.obletix.definitions.rwadef30.model.Definition> convertRwadef4IntoRwadef30(
      Definition rwadef4Definition) {
    // Each call uses a new converter instance. The returned result holds the converted definition
    // together with the warnings gathered along the way.
    return new Rwadef4ToRwadef30Converter().convertDefinition(rwadef4Definition);
  }
}
