/*
 * Converts OAS3 security schemes and security requirements into the rwadef4 security model,
 * reporting each unsupported or conflicting construct as a warning on the shared TranslationResult
 * instead of failing. convertSecurityScheme maps one named scheme by its type, and for OAuth2
 * builds a single settings object by walking the four flows in a fixed order, where the first flow
 * to set a URL keeps it. convertSecurityRequirements resolves a requirement by name against
 * schemes already held in the Definition's contract, so schemes must be converted and added there
 * before requirements are mapped. OAuth2 scope names are then turned into JSON references to the
 * scopes the flows collected.
 */
package com.obletix.definitions.oas3rwadef4translation.security;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances keep only the result they were built with; every conversion appends its warnings to
 * it.
 */
public class Oas3ToRwadef4SecurityMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(Oas3ToRwadef4SecurityMapper.class);
    private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    /**
     * Root for message locations: a scheme named "oauth" reports under this path resolved with
     * "oauth", then "flows" and the flow name.
     */
    private static final ElementPath SECURITY_SCHEMES_FUNCTIONAL_PATH = new ElementPath("securitySchemes");
    private static final String SECURED_BY_ATTRIBUTE = "security";
    private static final String AUTHORIZATION_URI_ATTRIBUTE = "authorizationUri";
    private static final String ACCESS_TOKEN_URI_ATTRIBUTE = "accessTokenUri";
    private static final String REFRESH_URL_ATTRIBUTE = "refreshUrl";
    private static final String DIGEST_SCHEME = "digest";
    private static final String BASIC_SCHEME = "basic";
    private static final String BEARER_SCHEME = "bearer";
    private static final String FLOWS_FUNCTIONAL_ATTRIBUTE = "flows";
    private static final String IMPLICIT_FLOW = "implicit";
    private static final String CLIENT_CREDENTIALS_FLOW = "clientCredentials";
    private static final String AUTHORIZATION_CODE_FLOW = "authorizationCode";
    private static final String PASSWORD_FLOW = "password";

    /**
     * Sink for all conversion warnings; it is owned by the caller and only ever appended to here.
     */
    private final TranslationResult<Definition> translationResult;

    public Oas3ToRwadef4SecurityMapper(TranslationResult<Definition> translationResult) {
        this.translationResult = translationResult;
    }

    public SecurityScheme convertSecurityScheme(String name, io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
        // Computed up front so OAuth2 and API key sub-mappings can report warnings at this
        // scheme's location.
        final ElementPath securitySchemeFunctionalPath = SECURITY_SCHEMES_FUNCTIONAL_PATH.resolve(name);
        final var securityScheme = new SecurityScheme()
                .name(name)
                .description(oas3SecurityScheme.getDescription());
        // A null OAS3 type makes this switch throw NullPointerException before any case runs.
        switch (oas3SecurityScheme.getType()) {
            case HTTP -> {
                // An unrecognised HTTP scheme such as "negotiate" leaves the type null, and no
                // warning is recorded.
                securityScheme.type(mapHTTPSchemeType(oas3SecurityScheme.getScheme()).orElse(null));
                // The bearer format is only carried over for bearer schemes; basic and digest
                // schemes drop it.
                if (securityScheme.type == SchemeType.BEARER) {
                    importBearerFormatIfDefined(securityScheme, oas3SecurityScheme);
                }
            }
            case OPENIDCONNECT -> {
                securityScheme.type(SchemeType.OPEN_ID);
                securityScheme.settings(newOIDCSecuritySettings(oas3SecurityScheme));
            }
            case OAUTH2 -> {
                securityScheme.type(SchemeType.OAUTH2);
                securityScheme.settings(newOAuth2SecuritySettings(securitySchemeFunctionalPath, oas3SecurityScheme));
            }
            case APIKEY -> {
                securityScheme.type(SchemeType.CUSTOM);
                // For an unsupported key location the scheme stays CUSTOM with nothing attached,
                // and a warning is recorded.
                newApiKeyDescribedBy(securitySchemeFunctionalPath, oas3SecurityScheme.getIn(), oas3SecurityScheme.getName())
                        .ifPresent(securityScheme::attachDescribedBy);
            }
        }
        return securityScheme;
    }

    public Optional<SecuredBy> convertSecurityRequirements(ElementPath parentFunctionalPath,
                                                           Definition rwadef4Definition,
                                                           SecurityRequirement securityRequirements) {
        ElementPath securedByFunctionalPath = parentFunctionalPath.resolve(SECURED_BY_ATTRIBUTE);
        // An empty requirement object is an explicit opt-out of authentication, mapped to
        // NoAuthentication rather than to an empty result.
        if (securityRequirements.size() == 0) {
            return Optional.of(new SecuredBy.NoAuthentication());
        }

        // Several schemes in one requirement mean all must apply together, which the model cannot
        // express, so this warns and keeps only one.
        if (securityRequirements.size() > 1) {
            Oas3ToRwadef4ConversionMessage.UNSUPPORTED_MULTIPLE_SCHEMES_REQUIREMENT.addMessage(
                    translationResult,
                    securedByFunctionalPath,
                    ValidationMessage.Type.warning);
        }
        // Takes the first entry in the requirement's iteration order; the others are dropped after
        // the warning above.
        final var securityEntry = new ArrayList<>(securityRequirements.entrySet()).get(0);
        return convertSecurityRequirement(
                securedByFunctionalPath,
                rwadef4Definition,
                securityEntry.getKey(),
                securityEntry.getValue());
    }

    private Optional<SecuredBy> convertSecurityRequirement(
            ElementPath parentFunctionalPath,
            Definition rwadef4Definition,
            String schemeName,
            List<String> scopes) {
        ElementPath schemeFunctionalPath = parentFunctionalPath.resolve(schemeName);
        // Resolved by scheme name, so this only succeeds once the scheme has been converted and
        // stored in the contract.
        Optional<SecurityScheme> optionalScheme = findSecuritySchemeByName(rwadef4Definition, schemeName);
        if (optionalScheme.isPresent()) {
            SecurityScheme securityScheme = optionalScheme.get();
            SecuredBy securedBy = new SecuredBy();
            securedBy.scheme(optionalScheme.get().getJsonReference());
            // Scopes are kept only for OAUTH2 and OPEN_ID schemes; for any other type they are
            // silently dropped.
            if (!EvalUtils.isNullOrEmpty(scopes)) {
                if (securityScheme.type == SchemeType.OAUTH2) {
                    securedBy.scopes(mapOauth2SecuritySchemeScopes(schemeFunctionalPath, securityScheme, scopes));
                } else if (securityScheme.type == SchemeType.OPEN_ID) {
                    // OpenID Connect scopes are not declared in the settings, so they stay plain
                    // names rather than references.
                    securedBy.scopes(scopes);
                }
            }

            return Optional.of(securedBy);
        } else {
            Oas3ToRwadef4ConversionMessage.UNKNOWN_REFERENCED_SECURITY_SCHEME.addMessage(
                    translationResult,
                    schemeFunctionalPath,
                    ValidationMessage.Type.warning,
                    schemeName);
        }
        // An unknown scheme yields an empty result, and the caller attaches no securedBy.
        return Optional.empty();
    }

    /**
     * Example: requested ["read", "admin"], where the flows declared only "read", gives a list
     * holding read's JSON reference and one warning for "admin"; order follows the OAS3 list.
     */
    private List<String> mapOauth2SecuritySchemeScopes(
            ElementPath schemeFunctionalPath,
            SecurityScheme rwadef4SecurityScheme,
            List<String> oas3Scopes) {
        final List<String> rwadef4Scopes = new ArrayList<>();
        oas3Scopes.forEach(oas3Scope -> {
            // These scopes were gathered from all flows by mapCommonFlowProperties, so names are
            // unique within the settings.
            final Optional<Scope> optionalScope = rwadef4SecurityScheme.settings.scopes.values().stream()
                    .filter(scope -> scope.name.equals(oas3Scope))
                    .findFirst();
            if(optionalScope.isPresent()) {
                final Scope referencedScope = optionalScope.get();
                rwadef4Scopes.add(referencedScope.getJsonReference());
            } else {
                Oas3ToRwadef4ConversionMessage.UNKNOWN_REFERENCED_SCOPE.addMessage(
                        translationResult,
                        schemeFunctionalPath,
                        ValidationMessage.Type.warning,
                        oas3Scope,
                        rwadef4SecurityScheme.name
                );
            }
        });
        return rwadef4Scopes;
    }

    private Optional<SecurityScheme> findSecuritySchemeByName(Definition rwadef4Definition, String securitySchemeName) {
        // If two schemes share a name, the first in the map's iteration order wins.
        return rwadef4Definition.contract.securitySchemes.values().stream()
                .filter(securityScheme -> securityScheme.name.equals(securitySchemeName))
                .findFirst();
    }

    private Optional<SchemeType> mapHTTPSchemeType(String schemeType) {
        // Matching is exact and case-sensitive, so "Basic" yields an empty result and a null type
        // upstream.
        if (BASIC_SCHEME.equals(schemeType)) return Optional.of(SchemeType.BASIC);
        else if (DIGEST_SCHEME.equals(schemeType)) return Optional.of(SchemeType.DIGEST);
        else if (BEARER_SCHEME.equals(schemeType)) return Optional.of(SchemeType.BEARER);
        else return Optional.empty();
    }

    private void importBearerFormatIfDefined(SecurityScheme rwadef4SecurityScheme,
                                             io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
        // Settings are created only when a bearer format exists; otherwise the scheme keeps no
        // settings.
        Optional.ofNullable(oas3SecurityScheme.getBearerFormat())
                .ifPresent(bearerFormat -> rwadef4SecurityScheme.settings(new SecuritySchemeSettings().bearerFormat(bearerFormat)));
    }

    private SecuritySchemeSettings newOIDCSecuritySettings(io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
        return new SecuritySchemeSettings().openIdConnectUrl(oas3SecurityScheme.getOpenIdConnectUrl());
    }

    private SecuritySchemeSettings newOAuth2SecuritySettings(ElementPath securitySchemeFunctionalPath,
                                                             io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
        // The OAuth2 settings also copy bearerFormat, which may be null.
        final var schemeSettings = new SecuritySchemeSettings()
                .bearerFormat(oas3SecurityScheme.getBearerFormat());

        // Without flows the settings carry no grants or URLs, and no warning is recorded.
        Optional.ofNullable(oas3SecurityScheme.getFlows()).ifPresent(oAuth2Flows -> {
            // The order matters because the settings hold one authorizationUri and one
            // accessTokenUri. Implicit claims authorizationUri before authorization code does, and
            // password claims accessTokenUri before client credentials does; a later flow needing
            // a taken URL is warned about and not registered as a grant.
            mapImplicitFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getImplicit());
            mapPasswordFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getPassword());
            mapClientCredentialsFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getClientCredentials());
            mapAuthorizationCodeDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getAuthorizationCode());
        });
        return schemeSettings;

    }

    private void mapImplicitFlowDetails(ElementPath securitySchemeFunctionalPath,
                                        SecuritySchemeSettings rwadef4SchemeSettings,
                                        OAuthFlow oas3ImplicitFlowDetails) {
        ElementPath flowFunctionalPath = securitySchemeFunctionalPath
                .resolve(FLOWS_FUNCTIONAL_ATTRIBUTE)
                .resolve(IMPLICIT_FLOW);
        if (Objects.nonNull(oas3ImplicitFlowDetails)) {
            // An implicit flow needs only the authorization URL; when that property is already
            // set, the grant and its scopes are skipped.
            boolean flowIsValid =  setSchemeSettingsPropertyIfNotDefined(
                    flowFunctionalPath,
                    AUTHORIZATION_URI_ATTRIBUTE,
                    oas3ImplicitFlowDetails.getAuthorizationUrl(),
                    rwadef4SchemeSettings.authorizationUri,
                    rwadef4SchemeSettings::authorizationUri);
            if(flowIsValid) {
                rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.IMPLICIT);
                mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3ImplicitFlowDetails);    
            }            
        }
    }

    private void mapPasswordFlowDetails(ElementPath securitySchemeFunctionalPath,
                                        SecuritySchemeSettings rwadef4SchemeSettings,
                                        OAuthFlow oas3PasswordFlowDetails) {
        ElementPath flowFunctionalPath = securitySchemeFunctionalPath
                .resolve(FLOWS_FUNCTIONAL_ATTRIBUTE)
                .resolve(PASSWORD_FLOW);
        if (Objects.nonNull(oas3PasswordFlowDetails)) {
            // If client credentials ran first it would win the token URL, but the fixed order
            // always lets password claim it.
            boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(
                    flowFunctionalPath,
                    ACCESS_TOKEN_URI_ATTRIBUTE,
                    oas3PasswordFlowDetails.getTokenUrl(),
                    rwadef4SchemeSettings.accessTokenUri,
                    rwadef4SchemeSettings::accessTokenUri);
            if(flowIsValid) {
                rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.PASSWORD);
                mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3PasswordFlowDetails);    
            }
        }
    }

    private void mapClientCredentialsFlowDetails(ElementPath securitySchemeFunctionalPath,
                                                 SecuritySchemeSettings rwadef4SchemeSettings,
                                                 OAuthFlow oas3ClientCredentialsFlowDetails) {
        ElementPath flowFunctionalPath = securitySchemeFunctionalPath
                .resolve(FLOWS_FUNCTIONAL_ATTRIBUTE)
                .resolve(CLIENT_CREDENTIALS_FLOW);
        if (Objects.nonNull(oas3ClientCredentialsFlowDetails)) {
            boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(
                    flowFunctionalPath,
                    ACCESS_TOKEN_URI_ATTRIBUTE,
                    oas3ClientCredentialsFlowDetails.getTokenUrl(),
                    rwadef4SchemeSettings.accessTokenUri,
                    rwadef4SchemeSettings::accessTokenUri);
            if(flowIsValid) {
                rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.CLIENT_CREDENTIALS);
                mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3ClientCredentialsFlowDetails);
            }
        }
    }

    private void mapAuthorizationCodeDetails(ElementPath securitySchemeFunctionalPath,
                                             SecuritySchemeSettings rwadef4SchemeSettings,
                                             OAuthFlow oas3AuthorizationCodeFlowDetails) {
        ElementPath flowFunctionalPath = securitySchemeFunctionalPath
                .resolve(FLOWS_FUNCTIONAL_ATTRIBUTE)
                .resolve(AUTHORIZATION_CODE_FLOW);
        if (Objects.nonNull(oas3AuthorizationCodeFlowDetails)) {
            // Because of the short-circuit, an already-set authorizationUri stops the token URL
            // from being checked or written, and both warnings never appear together.
            boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(
                    flowFunctionalPath,
                    AUTHORIZATION_URI_ATTRIBUTE,
                    oas3AuthorizationCodeFlowDetails.getAuthorizationUrl(),
                    rwadef4SchemeSettings.authorizationUri,
                    rwadef4SchemeSettings::authorizationUri) &&
                    setSchemeSettingsPropertyIfNotDefined(
                    flowFunctionalPath,
                    ACCESS_TOKEN_URI_ATTRIBUTE,
                    oas3AuthorizationCodeFlowDetails.getTokenUrl(),
                    rwadef4SchemeSettings.accessTokenUri,
                    rwadef4SchemeSettings::accessTokenUri);
            if(flowIsValid) {
                rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.AUTHORIZATION_CODE);
                mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3AuthorizationCodeFlowDetails);
            }
        }
    }

    /**
     * Runs only for flows that were registered as grants, so scopes of a rejected flow are not
     * collected.
     */
    private void mapCommonFlowProperties(ElementPath securitySchemeFunctionalPath,
                                         SecuritySchemeSettings rwadef4SchemeSettings,
                                         OAuthFlow oas3FlowDetails) {
        // The result is ignored, so a flow whose refresh URL clashes keeps its grant; only the
        // first refresh URL written is kept.
        setSchemeSettingsPropertyIfNotDefined(
                securitySchemeFunctionalPath,
                REFRESH_URL_ATTRIBUTE,
                oas3FlowDetails.getRefreshUrl(),
                rwadef4SchemeSettings.refreshUrl,
                rwadef4SchemeSettings::refreshUrl);

        // Scopes from every accepted flow are merged into one set on the settings.
        if (oas3FlowDetails.getScopes() != null) {
            oas3FlowDetails.getScopes().entrySet().stream()
                    .map(scopeEntry -> new Scope().name(scopeEntry.getKey()).description(scopeEntry.getValue()))
                    .forEach(scope -> attachScopeIfNonExisting(rwadef4SchemeSettings, scope));
        }
    }

    private void attachScopeIfNonExisting(SecuritySchemeSettings rwadef4SchemeSettings, Scope rwadef4Scope) {
        // Deduplication is by name only; when two flows declare "read" with different
        // descriptions, the first flow's description is kept.
        boolean scopesAlreadyExists = rwadef4SchemeSettings.scopes.values().stream()
                .anyMatch(scope -> scope.name.equals(rwadef4Scope.name));
        if (!scopesAlreadyExists) {
            rwadef4SchemeSettings.attachScope(rwadef4Scope);
        }
    }

    /**
     * The current settings value is passed in separately from the setter so this can tell whether
     * an earlier flow already claimed the property.
     */
    private boolean setSchemeSettingsPropertyIfNotDefined(ElementPath securitySchemeFunctionalPath,
                                                       String propertyName,
                                                       String oas3PropertyValue,
                                                       String rwadef4PropertyValue,
                                                       Consumer<String> propertySetter) {
        if (Objects.nonNull(rwadef4PropertyValue)) {
            Oas3ToRwadef4ConversionMessage.ALREADY_DEFINED_FLOW_URL.addMessage(
                    translationResult,
                    securitySchemeFunctionalPath,
                    ValidationMessage.Type.warning,
                    propertyName
            );
            return false;            
        } else {
            // A null OAS3 value is still written and reported as success; the property stays null,
            // and a later flow may still claim it.
            propertySetter.accept(oas3PropertyValue);
            return true;
        }
    }

    private Optional<SecuritySchemeDescribedBy> newApiKeyDescribedBy(
            ElementPath securitySchemeFunctionalPath,
            io.swagger.v3.oas.models.security.SecurityScheme.In apiKeyParameterType,
            String elementName) {
        final var describedBy = new SecuritySchemeDescribedBy();
        // The cast restores the concrete string type that the attach methods below receive; the
        // API key's name becomes the parameter or header name.
        final var apiKeyDataType = (StringDataType) new StringDataType().name(elementName);
        // A null location makes this switch throw NullPointerException; any location other than
        // query or header, such as cookie, falls to the default branch.
        switch (apiKeyParameterType) {
            case QUERY -> {
                describedBy.attachQueryParameter(apiKeyDataType);
                return Optional.of(describedBy);
            }
            case HEADER -> {
                describedBy.attachHeader(apiKeyDataType);
                return Optional.of(describedBy);
            }
            default -> {
                Oas3ToRwadef4ConversionMessage.UNSUPPORTED_API_KEY_LOCATION.addMessage(
                        translationResult,
                        securitySchemeFunctionalPath,
                        ValidationMessage.Type.warning,
                        apiKeyParameterType.toString());
                return Optional.empty();
            }
        }
    }
}
