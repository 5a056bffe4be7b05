package com.obletix.definitions.rwadef2rwadef3translation;

import com.obletix.definitions.rwadef.model.utils.Rwadef2ReferenceHelper;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;

/**
 * What both directions of the RWADEF 2 <-> RWADEF 3 conversion share: a reference to a named type
 * is "#/representations/<name>" in RWADEF 2 and "#/types/<name>" in RWADEF 3.
 */
public class RwadefConverterCommon {

	/**
	 * No instances: the class only holds static helpers.
	 */
	private RwadefConverterCommon() {
	}

	/**
	 * "#/representations/Pet" gives "#/types/Pet". The type must be a RWADEF 2 reference.
	 */
	public static String convertReferenceTypeFromRwadef2ToRwadef3(String rwadef2ReferenceType) {
		// The RWADEF 2 prefix is stripped first, then the bare name is wrapped in the RWADEF 3
		// form.
		return Rwadef3ReferenceHelper.getJsonReferenceFromTypeName(Rwadef2ReferenceHelper.getReferenceNameWithoutPrefix(rwadef2ReferenceType));
	}

	/**
	 * "#/types/Pet" gives "#/representations/Pet". The type must be a RWADEF 3 reference.
	 */
	public static String convertReferenceTypeFromRwadef3ToRwadef2(String rwadef3ReferenceType) {
		// The same steps in reverse: strip the RWADEF 3 form, then add the RWADEF 2 prefix.
		return Rwadef2ReferenceHelper.addReferencePrefixToReferenceName(Rwadef3ReferenceHelper.getTypeNameFromJsonReference(rwadef3ReferenceType));
	}
}
