/*
 * Converts security scheme types and OAuth2 grants between the RWADEF 2 and RWADEF 3 models using
 * three fixed immutable tables, built once when the class loads. Each static getter reads one
 * table and returns null when its input has no entry. The scheme tables go both ways, but the
 * grant table goes only from RWADEF 2 to RWADEF 3. The RWADEF 3 SecurityScheme is written with its
 * full package because its simple name clashes with the imported RWADEF 2 class.
 */
package com.obletix.definitions.rwadef2rwadef3translation.utils;

import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.rwadef.model.SecurityScheme;
import com.obletix.definitions.rwadef30.model.security.SecuritySchemeSettings;

import java.util.Map;

public class RwadefSecuritySchemesMapper {

	/**
	 * API_KEY and CUSTOM both map to CUSTOM, so an API_KEY scheme sent through both tables comes
	 * back as CUSTOM. Putting the same key twice makes build() throw, which fails class
	 * initialization.
	 */
	@SuppressWarnings("serial")
	private static final Map<SecurityScheme.SchemeType, com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType> RWADEF_2_TO_RWADEF_3 = new ImmutableMap.Builder<SecurityScheme.SchemeType, com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType>()
		.put(SecurityScheme.SchemeType.API_KEY , com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.CUSTOM)
		.put(SecurityScheme.SchemeType.BASIC , com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.BASIC)
		.put(SecurityScheme.SchemeType.DIGEST , com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.DIGEST)
		.put(SecurityScheme.SchemeType.PASS_THROUGH , com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.PASS_THROUGH)
		.put(SecurityScheme.SchemeType.OAUTH1, com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.OAUTH1)
		.put(SecurityScheme.SchemeType.OAUTH2, com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.OAUTH2)
		.put(SecurityScheme.SchemeType.CUSTOM , com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.CUSTOM)
		.build();

	/**
	 * Has no source for API_KEY, so the lossy forward mapping is not reversed. Any RWADEF 3 scheme
	 * type left out of this table makes the reverse getter return null.
	 */
	@SuppressWarnings("serial")
	private static final Map<com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType, SecurityScheme.SchemeType> RWADEF_3_TO_RWADEF_2 = new ImmutableMap.Builder<com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType, SecurityScheme.SchemeType>()
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.BASIC , SecurityScheme.SchemeType.BASIC)
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.DIGEST , SecurityScheme.SchemeType.DIGEST)
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.PASS_THROUGH , SecurityScheme.SchemeType.PASS_THROUGH)
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.OAUTH1, SecurityScheme.SchemeType.OAUTH1)
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.OAUTH2, SecurityScheme.SchemeType.OAUTH2)
		.put(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType.CUSTOM, SecurityScheme.SchemeType.CUSTOM)
	.build();
	
	/**
	 * Only the password grant changes name on the way, from RESOURCE_OWNER_PASSWORD_CREDENTIALS to
	 * PASSWORD. Grants without an entry yield null.
	 */
	@SuppressWarnings("serial")
	private static final Map<SecurityScheme.OAuth2Grant, SecuritySchemeSettings.OAuth2Grant> RWADEF_2_GRANTS_TO_RWADEF_3_GRANTS = new ImmutableMap.Builder<SecurityScheme.OAuth2Grant, SecuritySchemeSettings.OAuth2Grant>()
		.put(SecurityScheme.OAuth2Grant.AUTHORIZATION_CODE, SecuritySchemeSettings.OAuth2Grant.AUTHORIZATION_CODE)	
		.put(SecurityScheme.OAuth2Grant.CLIENT_CREDENTIALS, SecuritySchemeSettings.OAuth2Grant.CLIENT_CREDENTIALS)
		.put(SecurityScheme.OAuth2Grant.IMPLICIT, SecuritySchemeSettings.OAuth2Grant.IMPLICIT)
		.put(SecurityScheme.OAuth2Grant.RESOURCE_OWNER_PASSWORD_CREDENTIALS, SecuritySchemeSettings.OAuth2Grant.PASSWORD)
		.build();

	/**
	 * Callers must handle a null result for any type missing from the table.
	 */
	public static com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType getRwadef3SecuritySchemeType(SecurityScheme.SchemeType rwadef2SecuritySchemeType) {
		return RWADEF_2_TO_RWADEF_3.getOrDefault(rwadef2SecuritySchemeType, null);
	}

	/**
	 * Reads the reverse table, so CUSTOM maps back to CUSTOM and never to API_KEY.
	 */
	public static SecurityScheme.SchemeType getRwadef2SecuritySchemeType(com.obletix.definitions.rwadef30.model.security.SecurityScheme.SchemeType rwadef3securitySchemeType) {
		return RWADEF_3_TO_RWADEF_2.getOrDefault(rwadef3securitySchemeType, null);
	}

	/**
	 * No reverse lookup exists for grants.
	 */
	public static SecuritySchemeSettings.OAuth2Grant getRwadef3SecuritySchemeSettingsOAuth2Grant(SecurityScheme.OAuth2Grant oAuth2Grant){
		return RWADEF_2_GRANTS_TO_RWADEF_3_GRANTS.getOrDefault(oAuth2Grant, null);
	}
}
