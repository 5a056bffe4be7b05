/*
 * Converts a Swagger 2.0 security definition into an rwadef30 SecurityScheme, with one constant
 * for each supported definition kind. Each constant holds its scheme type, and the base toRwadef30
 * creates a scheme with that type and the definition's description. The API key and OAuth2
 * constants extend that result, while basic auth uses it unchanged. OAuth2 conversion adds a
 * warning to the TranslationResult when no grant can be derived from the flow.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.google.common.base.MoreObjects;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.rwadef30.model.security.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.auth.ApiKeyAuthDefinition;
import io.swagger.models.auth.In;
import io.swagger.models.auth.OAuth2Definition;
import io.swagger.models.auth.SecuritySchemeDefinition;

import java.util.HashMap;
import java.util.Optional;

public enum SwaggerSecurityDefinitionType {
    /**
     * Basic auth needs nothing beyond the type and description, so the override only calls the
     * base method.
     */
    BasicAuthDefinition(SecurityScheme.SchemeType.BASIC) {
        @Override
        public SecurityScheme toRwadef30(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition, TranslationResult<Definition> translationResult) {
            return super.toRwadef30(securityDefinitionPath, securitySchemeDefinition, translationResult);
        }
    },

    /**
     * An API key maps to a custom scheme described by one string-typed header or query parameter
     * named after the key.
     */
    ApiKeyAuthDefinition(SecurityScheme.SchemeType.CUSTOM) {
        @Override
        public SecurityScheme toRwadef30(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition, TranslationResult<Definition> translationResult) {
            ApiKeyAuthDefinition apiKeyDefinition = (ApiKeyAuthDefinition) securitySchemeDefinition;

            return super
                    .toRwadef30(securityDefinitionPath, securitySchemeDefinition, translationResult)
                    .describedBy(
                            apiKeyDefinition.getIn() == In.HEADER
                                    ? new SecuritySchemeDescribedBy()
                                        .putHeader(apiKeyDefinition.getName(), new StringDataType())
                                    : new SecuritySchemeDescribedBy()
                                        .putQueryParameter(apiKeyDefinition.getName(), new StringDataType())
                    );
        }
    },

    OAuth2Definition(SecurityScheme.SchemeType.OAUTH2) {
        @Override
        public SecurityScheme toRwadef30(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition, TranslationResult<Definition> translationResult) {
            OAuth2Definition oauth2Definition = (OAuth2Definition) securitySchemeDefinition;

            SecuritySchemeSettings securitySchemeSettings = new SecuritySchemeSettings();
            // The flow string is looked up first and then mapped to a grant; if the lookup yields
            // null, or the mapper has no entry for the flow, oAuth2Grant is empty.
            Swagger2Oauth2Flow swagger2Oauth2Flow = Swagger2Oauth2Flow.getSwagger2Oauth2FlowByName(oauth2Definition.getFlow());

            Optional<SecuritySchemeSettings.OAuth2Grant> oAuth2Grant = Optional.ofNullable(swagger2Oauth2Flow).map(Swagger20Rwadef30Mappers.SWAGGER_2_FLOWS_TO_RWADEF_3_GRANTS::get);
            if (oAuth2Grant.isPresent()) {
                securitySchemeSettings
                        .addAuthorizationGrant(oAuth2Grant.get());
            } else {
                // The warning goes to the translation result at the security definition's path and
                // takes no arguments.
                Swagger20ToRwadef30ConversionMessage.INVALID_OAUTH2_MISSING_GRANT.addMessage(translationResult, securityDefinitionPath, ValidationMessage.Type.warning);
                // Fall back to IMPLICIT when the flow could not be mapped to a grant.
                securitySchemeSettings
                        .addAuthorizationGrant(SecuritySchemeSettings.OAuth2Grant.IMPLICIT);
            }

            return super
                    .toRwadef30(securityDefinitionPath, securitySchemeDefinition, translationResult)
                    .settings(
                            securitySchemeSettings
                                    .accessTokenUri(oauth2Definition.getTokenUrl())
                                    .authorizationUri(oauth2Definition.getAuthorizationUrl())
                                    .scopes(MoreObjects.firstNonNull(oauth2Definition.getScopes(), new HashMap<>()))
                    );
        }
    };

    /**
     * Set once per constant and written into every scheme that the base method builds.
     */
    private final SecurityScheme.SchemeType schemeType;

    SwaggerSecurityDefinitionType(SecurityScheme.SchemeType schemeType) {
        this.schemeType = schemeType;
    }

    public SecurityScheme toRwadef30(ElementPath securityDefinitionPath, SecuritySchemeDefinition securitySchemeDefinition, TranslationResult<Definition> translationResult) {
        // Builds a new scheme on each call, and the description is copied even when it is null.
        return new SecurityScheme().type(schemeType).description(securitySchemeDefinition.getDescription());
    }

}
