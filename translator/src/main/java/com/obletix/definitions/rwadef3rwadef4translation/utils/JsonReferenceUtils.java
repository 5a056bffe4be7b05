/*
 * Converts JSON references between the RWADef3 form, rooted at "#/", and a form rooted under
 * "#/contract/", and tells whether a reference points into "#/components/".
 */
package com.obletix.definitions.rwadef3rwadef4translation.utils;

import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;

public class JsonReferenceUtils {

    // ---------------------------------------- PUBLIC METHODS ----------------------------------------
    public static boolean isReferenceToComponent(String jsonReference) {
        // The match is a plain prefix test, so the reference must not be null and must keep the
        // exact case and slashes.
        return jsonReference.startsWith(RWADEF4_COMPONENT_REFERENCE_PREFIX);
    }

    public static NonUrlEncodedJsonReference fixRwadef3JsonReference(String rwadef3JsonReference) {
        // The "^" anchor limits the change to a leading "#/", so "#/types/User" is parsed as
        // "#/contract/types/User".
        return NonUrlEncodedJsonReference.parse(rwadef3JsonReference.replaceFirst("^" + JSON_REFERENCE_ROOT, RWADEF3_CONTRACT_PREFIX));
    }

    public static String unfixJsonReferenceForRwadef3(String jsonReference) {
        // Reverses the prefix change after parsing; a string not starting with "#/contract/" is
        // returned as parsed.
        return NonUrlEncodedJsonReference.parse(jsonReference).toString().replaceFirst("^" + RWADEF3_CONTRACT_PREFIX, JSON_REFERENCE_ROOT);
    }

    private static final String JSON_REFERENCE_ROOT = "#/";
    private static final String RWADEF4_COMPONENT_REFERENCE_PREFIX = "#/components/";
    private static final String RWADEF3_CONTRACT_PREFIX = "#/contract/";
}
