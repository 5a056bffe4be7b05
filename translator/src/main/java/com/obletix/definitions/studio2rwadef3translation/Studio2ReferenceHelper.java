package com.obletix.definitions.studio2rwadef3translation;

import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;

import java.util.List;

/**
 * A Studio 2 contract points at its elements with JSON pointers relative to the contract:
 * "#/representations/<name>" for a representation (also used as a property or payload type),
 * "#/resources/<path>" and "#/texts/<name>", each name escaped like a JSON pointer fragment
 * ("/" as "~1", "~" as "~0"). RWADEF 3 uses the same form, with "#/types" in place of
 * "#/representations".
 */
public class Studio2ReferenceHelper {

    /**
     * Both prefixes end with "/", so the name starts right after them.
     */
    private static final String STUDIO2_REPRESENTATION_REFERENCE_PREFIX = "#/representations/";
    private static final String RWADEF3_TYPE_REFERENCE_PREFIX = "#/types/";

    private Studio2ReferenceHelper() {
    }

    /**
     * Null gives false; the prefix must be followed by "/".
     */
    public static boolean isReferenceType(String type) {
        return type != null && type.startsWith(STUDIO2_REPRESENTATION_REFERENCE_PREFIX);
    }

    /**
     * @return the representation name of the reference, for example "Pet" for
     * "#/representations/Pet"
     * @throws IllegalArgumentException when the pointer is not a reference to a representation
     */
    public static String getTypeNameFromJsonPointer(String jsonPointer) {
        // Null is rejected here too, with an IllegalArgumentException.
        if (!isReferenceType(jsonPointer)) {
            throw new IllegalArgumentException(String.format("'%s' is not a reference to a representation", jsonPointer));
        }
        // The reference of the empty name is not a valid JSON pointer.
        if (jsonPointer.equals(STUDIO2_REPRESENTATION_REFERENCE_PREFIX)) {
            // The bare prefix returns the empty name without being parsed.
            return "";
        }
        List<String> fragments = NonUrlEncodedJsonReference.parse(jsonPointer).unescapedFragments;
        // Exactly two fragments are accepted: "representations" and the name.
        // "#/representations/a/b" gives three and is rejected, so a "/" in a name must be escaped.
        if (fragments.size() != 2) {
            throw new IllegalArgumentException(String.format("Invalid reference '%s'", jsonPointer));
        }
        return fragments.get(1);
    }

    /**
     * A representation reference becomes the reference of the type of the same name, for example
     * "#/representations/Pet" gives "#/types/Pet". Resource and text references are written alike
     * in both formats and are returned as they are, and so is any other value: the RWADEF 3
     * cleaning drops element order entries that name no element.
     */
    public static String getRwadef3ReferenceFromStudio2Reference(String studio2Reference) {
        if (isReferenceType(studio2Reference)) {
            // The name is copied without unescaping. "#/representations/a~1b" gives
            // "#/types/a~1b", so both references keep the same escaped form.
            return RWADEF3_TYPE_REFERENCE_PREFIX + studio2Reference.substring(STUDIO2_REPRESENTATION_REFERENCE_PREFIX.length());
        }
        return studio2Reference;
    }
}
