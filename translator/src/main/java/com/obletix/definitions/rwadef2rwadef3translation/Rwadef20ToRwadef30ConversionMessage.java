/*
 * Lists the messages the RWADEF 2 to RWADEF 3 conversion can report; each constant is fixed to a
 * code and a key, which the ConversionMessage getters return unchanged.
 */
package com.obletix.definitions.rwadef2rwadef3translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

/**
 * Defines all INTERNAL_2_TO_3_ conversion messages
 *
 */
public enum Rwadef20ToRwadef30ConversionMessage implements ConversionMessage {

	/**
	 * Each code is INTERNAL_2_TO_3_ and each key is RWADEF2_RWADEF3_, followed in both cases by
	 * the constant's own name.
	 */
	INVALID_OAUTH2_SCHEME ("INTERNAL_2_TO_3_INVALID_OAUTH2_SCHEME","RWADEF2_RWADEF3_INVALID_OAUTH2_SCHEME"),
	INVALID_TYPE("INTERNAL_2_TO_3_INVALID_TYPE", "RWADEF2_RWADEF3_INVALID_TYPE"),
	INVALID_VALUE("INTERNAL_2_TO_3_INVALID_VALUE", "RWADEF2_RWADEF3_INVALID_VALUE");
	
	private final String code;
	private final String i18nKey;

	private Rwadef20ToRwadef30ConversionMessage (String code, String i18nKey){
		this.code = code;
		this.i18nKey = i18nKey;
	}
	
	@Override
	public String getI18nKey() {
		return i18nKey;
	}

	@Override
	public String getCode() {
		return code;
	}

}
