/*
 * Converts the security part of an rwadef4 definition into OpenAPI 3 security schemes and security
 * requirements, reporting anything it cannot carry over as warnings inside each TranslationResult.
 * Scheme conversion dispatches on the scheme type, and each type builds its own OAS3 scheme.
 * OAUTH1 and PASS_THROUGH schemes are dropped and remembered in the mapper's ignored-scheme map.
 * Requirement conversion checks that map, so schemes must be converted before any requirement that
 * references them, or the requirement is not dropped. Operations with no securedBy of their own
 * take the requirements of their parent resource.
 */
package com.obletix.definitions.oas3rwadef4translation.security;

import com.google.common.collect.Iterables;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.collections.CollectionUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.OAuthFlows;
import io.swagger.v3.oas.models.security.Scopes;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves a single definition; ignored-scheme state builds up across calls and is
 * never cleared.
 */
public class Rwadef4ToOas3SecurityMapper
{
    /**
     * Used to resolve securedBy references to schemes and to resolve OAuth2 scope references.
     */
    private final Definition definition;
    /**
     * Keyed by the scheme's JSON reference, which convertSecuredByItem compares with
     * securedBy.scheme, so both must use the same reference form; filled only by
     * convertSecuritySchemeSpecificAttributes.
     */
    private final Map<String, SecurityScheme> ignoredSecuritySchemes = new HashMap<>();

    public Rwadef4ToOas3SecurityMapper(Definition definition)
    {
        this.definition = definition;
    }

    /**
     * Builds the type-specific OAS3 scheme, copies the source description onto it, and pairs it
     * with the source scheme name as the key for the components section.
     */
    public TranslationResult<Map.Entry<String, io.swagger.v3.oas.models.security.SecurityScheme>> convertSecurityScheme(SecurityScheme securityScheme)
    {
        return convertSecuritySchemeSpecificAttributes(securityScheme)
            .mapResult(oas3Scheme -> oas3Scheme
                .description(securityScheme.description))
            // create entry for components.securitySchemes section of OAS3 document using security scheme name as key
            .toEntryTranslationResult(securityScheme.name);
    }

    /**
     * BEARER and CUSTOM skip the describedBy parameter warning: CUSTOM turns those parameters into
     * the API key itself, and BEARER does not look at them. Any type outside the listed cases
     * throws UnsupportedOperationException.
     */
    private TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertSecuritySchemeSpecificAttributes(SecurityScheme securityScheme)
    {
        switch (securityScheme.type)
        {
            case BASIC:
                // The parameter check is combined in so that its warning, if any, is reported
                // alongside the converted scheme.
                return convertBasicSchemeAttributes()
                    .combineMessages(warnIfDescribedByParameters(securityScheme));

            case OAUTH2:
                return convertOauth2ShemeAttributes(securityScheme)
                    .combineMessages(warnIfDescribedByParameters(securityScheme));

            case OPEN_ID:
                return convertOpenIdSchemeAttributes(securityScheme)
                    .combineMessages(warnIfDescribedByParameters(securityScheme));

            case BEARER:
                return convertBearerSchemeAttributes(securityScheme);

            case CUSTOM:
                return convertCustomSchemeAttributes(securityScheme);

            case DIGEST:
                return convertDigestSchemeAttributes()
                    .combineMessages(warnIfDescribedByParameters(securityScheme));

            case OAUTH1:
            case PASS_THROUGH:
                // Recorded before returning so that later securedBy items pointing at this scheme
                // can be dropped with a warning instead of being resolved.
                ignoredSecuritySchemes.put(securityScheme.getJsonReference(), securityScheme);
                // No OAS3 scheme is produced; the warning carries the type value as its argument.
                return TranslationResult.<io.swagger.v3.oas.models.security.SecurityScheme>empty()
                    .addFieldMessage(
                        Rwadef4ToOas3ConversionMessage.UNSUPPORTED_SECURITY_SCHEME,
                        securityScheme.getFunctionalPath(),
                        Rwadef4ToOas3ConversionMessage.UNSUPPORTED_SECURITY_SCHEME.getCode(),
                        ValidationMessage.Type.warning,
                        securityScheme.type.getValue());

            default:
                throw new UnsupportedOperationException("Unsupported securityScheme type: " + securityScheme.type);
        }
    }

    /**
     * Warns only when describedBy lists at least one header or query parameter, because OAS3
     * schemes of these types have no place for them. A null describedBy, or one with both maps
     * empty, gives no warning. The scheme is returned in every case.
     */
    private TranslationResult<SecurityScheme> warnIfDescribedByParameters(SecurityScheme securityScheme)
    {
        if (securityScheme.describedBy == null)
        {
            return TranslationResult.of(securityScheme);
        }
        else if (securityScheme.describedBy.headers.isEmpty() && securityScheme.describedBy.queryParameters.isEmpty())
        {
            return TranslationResult.of(securityScheme);
        }
        else
        {
            return TranslationResult.of(securityScheme)
                .addFieldMessage(
                    Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_SCHEME_PARAMETER,
                    securityScheme.getFunctionalPath(),
                    Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_SCHEME_PARAMETER.getCode(),
                    ValidationMessage.Type.warning);
        }
    }

    /**
     * Dereferences settings without a null check, so OAUTH2 schemes must carry settings; each
     * listed grant becomes one OAS3 flow.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertOauth2ShemeAttributes(SecurityScheme securityScheme)
    {
        SecuritySchemeSettings settings = securityScheme.settings;
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.OAUTH2)
            .flows(getAuth2FlowsForGrants(settings.authorizationGrants, settings)));
    }

    @NotNull
    private static Scopes getScopes(SecuritySchemeSettings settings)
    {
        // A fresh Scopes object is built for each call, so every flow gets its own copy.
        Scopes oas3Scopes = new Scopes();
        // A null scope description becomes an empty string; a later scope with the same name
        // overwrites an earlier one in the map.
        settings.scopes.values().forEach(scope ->
            oas3Scopes.addString(scope.name, Optional.ofNullable(scope.description).orElse("")));
        return oas3Scopes;
    }

    @NotNull
    private static OAuthFlows getAuth2FlowsForGrants(List<OAuth2Grant> authorizationGrants, SecuritySchemeSettings securitySchemeSettings)
    {
        OAuthFlows oAuthFlows = new OAuthFlows();
        // Each grant fills its own flow slot, so a repeated grant replaces the earlier flow of
        // that kind; an empty grant list yields an OAuthFlows with no flows set.
        authorizationGrants.forEach(grant ->
            fillOauthFlow(grant, oAuthFlows, securitySchemeSettings));
        return oAuthFlows;
    }

    /**
     * URLs differ per grant: implicit has no token URL, while password and client credentials have
     * no authorization URL. Authorization code sets both, and every flow gets the refresh URL and
     * scopes.
     */
    private static void fillOauthFlow(OAuth2Grant grant, OAuthFlows oAuthFlows, SecuritySchemeSettings settings)
    {
        switch (grant)
        {
            case IMPLICIT:
                oAuthFlows.implicit(
                    new OAuthFlow()
                        .scopes(getScopes(settings))
                        .authorizationUrl(settings.authorizationUri)
                        .refreshUrl(settings.refreshUrl));
                break;

            case AUTHORIZATION_CODE:
                oAuthFlows.authorizationCode(
                    new OAuthFlow()
                        .scopes(getScopes(settings))
                        .authorizationUrl(settings.authorizationUri)
                        .tokenUrl(settings.accessTokenUri)
                        .refreshUrl(settings.refreshUrl));
                break;

            case PASSWORD:
                oAuthFlows.password(
                    new OAuthFlow()
                        .scopes(getScopes(settings))
                        .tokenUrl(settings.accessTokenUri)
                        .refreshUrl(settings.refreshUrl));
                break;

            case CLIENT_CREDENTIALS:
                oAuthFlows.clientCredentials(
                    new OAuthFlow()
                        .scopes(getScopes(settings))
                        .tokenUrl(settings.accessTokenUri)
                        .refreshUrl(settings.refreshUrl));

                break;

            // Grants other than the four above throw rather than being skipped.
            default:
                throw new UnsupportedOperationException("Unsupported Oauth2 grant: " + grant);
        }
    }

    /**
     * Requires non-null settings; only the OpenID Connect URL is carried over.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertOpenIdSchemeAttributes(SecurityScheme securityScheme)
    {
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.OPENIDCONNECT)
            .openIdConnectUrl(securityScheme.settings.openIdConnectUrl));
    }

    /**
     * The bearer format is null when either the settings or their bearerFormat is missing, so
     * settings are optional for BEARER.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertBearerSchemeAttributes(SecurityScheme securityScheme)
    {
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
            .scheme(SchemeType.BEARER.value)
            .bearerFormat(Optional.ofNullable(securityScheme.settings)
                .flatMap(settings -> Optional.ofNullable(settings.bearerFormat))
                .orElse(null)));
    }

    /**
     * Maps a custom scheme to an API-key scheme named after its first describedBy parameter.
     * Headers come before query parameters in the candidate list, so a header always wins when
     * both exist.
     */
    private TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertCustomSchemeAttributes(SecurityScheme securityScheme)
    {
        io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme = new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.APIKEY);

        // resolve describedBy
        SecuritySchemeDescribedBy describedBy = securityScheme.describedBy != null
            ? securityScheme.describedBy
            : new SecuritySchemeDescribedBy();

        // an api key scheme with multiple field should be warned about it
        List<String> allParameterNames = Stream.concat(describedBy.headers.values().stream(), describedBy.queryParameters.values().stream())
            .map(DataType::getNameOrReferenceTargetName)
            .collect(Collectors.toList());

        // Without any parameter there is no key name, so the scheme built above is discarded; the
        // result is empty with a warning naming the scheme.
        if (allParameterNames.size() == 0)
        {
            return TranslationResult.<io.swagger.v3.oas.models.security.SecurityScheme>empty()
                .addFieldMessage(
                    Rwadef4ToOas3ConversionMessage.INVALID_API_KEY_SCHEME,
                    securityScheme.getFunctionalPath(),
                    Rwadef4ToOas3ConversionMessage.INVALID_API_KEY_SCHEME.getCode(),
                    ValidationMessage.Type.warning,
                    securityScheme.name);
        }

        // Example: headers [X-Key] and query parameters [key] give first name "X-Key", and the
        // warning below lists ["key"] as the extra parameters.
        String firstParameterName = Iterables.get(allParameterNames, 0);
        TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> schemeTranslationResult = TranslationResult.of(oas3SecurityScheme);

        // Extra parameters only cause a warning; the output still uses the first name alone.
        if (allParameterNames.size() > 1)
        {
            Rwadef4ToOas3ConversionMessage.MULTIPLE_API_KEY_PARAMETERS.addMessage(
                schemeTranslationResult,
                securityScheme.getFunctionalPath(),
                ValidationMessage.Type.warning,
                firstParameterName,
                allParameterNames.stream()
                    .skip(1)
                    .collect(Collectors.toList()));
        }

        // The lambda ignores its argument and mutates the scheme built above. The location is
        // HEADER whenever any header exists, which matches the first name being a header.
        return schemeTranslationResult
            .mapResult(scheme -> oas3SecurityScheme
                .in(describedBy.headers.isEmpty()
                    ? io.swagger.v3.oas.models.security.SecurityScheme.In.QUERY
                    : io.swagger.v3.oas.models.security.SecurityScheme.In.HEADER)
                .name(firstParameterName));
    }

    /**
     * Digest becomes an HTTP scheme with the digest scheme name; describedBy parameters are only
     * warned about by the caller.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertDigestSchemeAttributes()
    {
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
            .scheme(SchemeType.DIGEST.value));
    }

    /**
     * Basic becomes an HTTP scheme with the basic scheme name and nothing else.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertBasicSchemeAttributes()
    {
        io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme = new io.swagger.v3.oas.models.security.SecurityScheme()
            .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
            .scheme(SchemeType.BASIC.value);

        return TranslationResult.of(oas3SecurityScheme);
    }

    /**
     * Converts each securedBy entry in order into one requirement and accumulates the requirements
     * and their messages in a single list result. Example: [A, null] gives [{A: []}, {}], while
     * [null] alone gives an empty list.
     */
    public TranslationResult<List<SecurityRequirement>> convertSecurityRequirements(List<SecuredBy> securedByList, ElementPath functionalPath)
    {
        TranslationResult<List<SecurityRequirement>> securityRequirementsResult = TranslationResult.of(new ArrayList<>());

        CollectionUtils.forEachIndexed(securedByList, (index, securedBy) ->
        {
            // Each element gets its own indexed path so that messages point at the exact entry.
            ElementPath elementFunctionalPath = functionalPath.resolve("Security requirements", index);

            // null securedBy means: This overwrites other requirements and means optional security
            // OpenAPI 3 has not a straight forward way to represent this. Therefore we add an empty security requirement to match for any conditions
            if (securedBy == null)
            {
                // do not add if it's the single element of web api allowed.
                if (securedByList.size() == 1)
                {
                    // Returning from the lambda skips only this element; a lone null entry adds no
                    // requirement.
                    return;
                }

                // An empty SecurityRequirement matches requests with no credentials, which is how
                // optional security is expressed here.
                TranslationResult<SecurityRequirement> emptySecurityRequirement = TranslationResult.of(new SecurityRequirement());

                // Merges the element's result into the list result, together with its messages.
                securityRequirementsResult
                    .combineWith(Combiner.addInListIfNotNull(emptySecurityRequirement)
                        .with(emptySecurityRequirement));
            }
            else
            {
                TranslationResult<SecurityRequirement> securityRequirementResult = convertSecuredByItem(securedBy, elementFunctionalPath);

                securityRequirementsResult
                    .combineWith(Combiner.addInListIfNotNull(securityRequirementResult)
                        .with(securityRequirementResult));
            }
        });

        return securityRequirementsResult;
    }

    /**
     * Requires a non-null item. Ignored schemes are checked before resolution, so they never reach
     * the resolver.
     */
    private TranslationResult<SecurityRequirement> convertSecuredByItem(@Nonnull SecuredBy securedBy, ElementPath functionalPath)
    {
        Objects.requireNonNull(securedBy, "null securedBy items should already be handled");

        // if pointing on a ignored security scheme, just don't output the security section
        if (ignoredSecuritySchemes.containsKey(securedBy.scheme))
        {
            // The requirement is dropped, and the warning names the ignored scheme.
            return TranslationResult.<SecurityRequirement>empty()
                .addFieldMessage(
                    Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_REQUIREMENT,
                    functionalPath,
                    Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_REQUIREMENT.getCode(),
                    ValidationMessage.Type.warning,
                    ignoredSecuritySchemes.get(securedBy.scheme).name);
        }

        // Gathers messages from the resolver calls below; this same result is returned with the
        // requirement set.
        TranslationResult<SecurityRequirement> translationResult = new TranslationResult<>();

        // An unresolvable reference throws IllegalArgumentException instead of producing a
        // message.
        SecurityScheme securityScheme = ReferenceResolver.resolveSecuredBy(translationResult, definition, securedBy, functionalPath)
            .orElseThrow(() -> new IllegalArgumentException("Invalid securedBy reference: " + securedBy.scheme));

        // for open id scheme type
        if (securityScheme.type == SchemeType.OPEN_ID)
        {
            // OpenID schemes take the scopes exactly as written on securedBy.
            return translationResult.setResult(new SecurityRequirement()
                .addList(securityScheme.name, securedBy.scopes));
        }

        if (securityScheme.type == SchemeType.OAUTH2)
        {
            // OAuth2 scopes are resolved against the definition first; messages from that step go
            // into translationResult.
            List<String> resolvedScopes = ReferenceResolver.resolveSecuredByScopes(translationResult, definition, functionalPath, securedBy);

            return translationResult.setResult(new SecurityRequirement()
                .addList(securityScheme.name, resolvedScopes));
        }

        // All other scheme types get an empty scope list.
        return translationResult.setResult(new SecurityRequirement()
            .addList(securityScheme.name));
    }

    /**
     * The operation's own securedBy wins; the parent resource's list is used only when the
     * operation's list is empty. Messages use the operation's path either way.
     */
    public TranslationResult<List<SecurityRequirement>> convertOperationSecurityRequirements(Operation operation)
    {
        if (!operation.securedBy.isEmpty())
        {
            return convertSecurityRequirements(operation.securedBy, operation.getFunctionalPath());
        }

        // check parent resource if has securedBy
        Resource parentResource = (Resource) ((UuidMap<?>) operation.getParent()).getParent();

        if (!parentResource.securedBy.isEmpty())
        {
            return convertSecurityRequirements(parentResource.securedBy, operation.getFunctionalPath());
        }

        // Returns an empty result, not a result holding an empty list, when neither level declares
        // security.
        return TranslationResult.empty();
    }
}
