/*
 * Checks each security scheme of the contract and adds warnings to a TranslationResult built from
 * the definition. Only OAuth2 schemes are examined: a scheme without grants gets a warning and a
 * default implicit grant, and the grants then present decide which endpoint URIs must be set. The
 * scheme's settings are changed in place.
 */
package com.obletix.definitions.rwadef4.validation.specific;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.validation.RwaDef4ValidationMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

public class SecuritySchemesValidator implements DefinitionElementValidator {


    @Override
    public TranslationResult<Definition> validateAndAdapt(Definition definition) {
        TranslationResult<Definition> translationResult = TranslationResult.of(definition);
        definition.contract.securitySchemes.values().forEach(securityScheme -> {
            validateSecurityScheme(translationResult, securityScheme);
        });
        return translationResult;
    }

    private void validateSecurityScheme(TranslationResult<Definition> translationResult, SecurityScheme securityScheme) {
        // Schemes of any other type pass without checks or messages.
        if (securityScheme.type == SchemeType.OAUTH2) {
            validateOAuth2SecurityScheme(translationResult, securityScheme);
        }
    }

    private void validateOAuth2SecurityScheme(TranslationResult<Definition> translationResult, SecurityScheme securityScheme) {
        // Missing settings and an empty grant list are treated alike, as having no grant.
        boolean hasAtLeastOneGrantDefined = securityScheme.settings != null && securityScheme.settings.authorizationGrants.size() > 0;
        if (!hasAtLeastOneGrantDefined) {
            RwaDef4ValidationMessage.MISSING_OAUTH2_GRANT
                    .addMessage(translationResult, securityScheme.getFunctionalPath(), ValidationMessage.Type.warning);
            if (securityScheme.settings == null) {
                securityScheme.settings = new SecuritySchemeSettings();
            }
            // The default grant is added before the URI checks below, so a scheme that had no
            // grants is then checked as implicit; if its settings have no authorization URI, a
            // second warning follows.
            securityScheme.settings.authorizationGrants.add(OAuth2Grant.IMPLICIT);
        }

        boolean hasImplicitGrant = securityScheme.settings != null && securityScheme.settings.authorizationGrants.contains(OAuth2Grant.IMPLICIT);
        // The implicit grant needs an authorization URI, and the authorization-code grant needs an
        // access-token URI; a scheme with both grants is checked for both URIs, and a missing URI
        // gives only a warning, with nothing filled in.
        if (hasImplicitGrant && securityScheme.settings.authorizationUri == null) {
            RwaDef4ValidationMessage.MISSING_OAUTH2_AUTHORIZATION_URI
                    .addMessage(translationResult, securityScheme.getFunctionalPath(), ValidationMessage.Type.warning);
        }

        boolean hasAuthorizationCodeGrant = securityScheme.settings != null && securityScheme.settings.authorizationGrants.contains(OAuth2Grant.AUTHORIZATION_CODE);
        if (hasAuthorizationCodeGrant && securityScheme.settings.accessTokenUri == null) {
            RwaDef4ValidationMessage.MISSING_OAUTH2_ACCESS_TOKEN_URI
                    .addMessage(translationResult, securityScheme.getFunctionalPath(), ValidationMessage.Type.warning);
        }
    }
}
