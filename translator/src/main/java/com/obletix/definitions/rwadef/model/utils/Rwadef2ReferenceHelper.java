package com.obletix.definitions.rwadef.model.utils;

import com.obletix.definitions.utils.jsonreferences.NonUrlEncodedJsonReference;

import java.util.List;

/**
 * In RWADEF 2, a property or payload whose type is a representation holds a reference to it:
 * "#/representations/" followed by the representation name, escaped like a JSON pointer
 * fragment ("/" as "~1", "~" as "~0").
 */
public class Rwadef2ReferenceHelper {

    /**
     * There is no trailing "/" because isReferenceType adds it, so neither "#/representations"
     * alone nor "#/representationsPet" is a reference.
     */
    private static final String REPRESENTATION_REFERENCE_PREFIX = "#/representations";

    private Rwadef2ReferenceHelper() {
    }

    /**
     * Null gives false; the prefix must be followed by "/".
     */
    public static boolean isReferenceType(String type) {
        return type != null && type.startsWith(REPRESENTATION_REFERENCE_PREFIX + "/");
    }

    /**
     * @return the representation name of the reference, for example "Pet" for
     * "#/representations/Pet"
     * @throws IllegalArgumentException when the type is not a reference to a representation
     */
    public static String getReferenceNameWithoutPrefix(String reference) {
        if (!isReferenceType(reference)) {
            throw new IllegalArgumentException(String.format("'%s' is not a reference to a representation", reference));
        }
        // The reference of the empty name is not a valid JSON pointer.
        if (reference.equals(REPRESENTATION_REFERENCE_PREFIX + "/")) {
            return "";
        }
        final List<String> fragments = NonUrlEncodedJsonReference.parse(reference).unescapedFragments;
        // Only the "representations" segment plus one name segment is accepted;
        // "#/representations/a/b" has three segments and throws.
        if (fragments.size() != 2) {
            throw new IllegalArgumentException(String.format("Invalid reference '%s'", reference));
        }
        return fragments.get(1);
    }

    /**
     * @return the reference to the representation of that name, for example "#/representations/Pet"
     */
    public static String addReferencePrefixToReferenceName(String representationName) {
        // The name is escaped, so "a/b" gives "#/representations/a~1b", which
        // getReferenceNameWithoutPrefix turns back into "a/b".
        return NonUrlEncodedJsonReference.parse(REPRESENTATION_REFERENCE_PREFIX).resolve(representationName).toString();
    }
}
