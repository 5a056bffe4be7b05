package com.obletix.definitions.utils.naming;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Tracks every name used in one conflict zone and the JSON references that share each name.
 */
class ConflictZoneRegistration {
    /**
     * Insertion order is kept, so the key set later serves as the forbidden names in the order
     * they were registered.
     */
    private final Map<String, NameRegistration> nameRegistrations = new LinkedHashMap<>();

    /**
     * The first reference seen for a name becomes its original and keeps the name; every later
     * reference with the same name is recorded as a copy to be renamed.
     */
    void register(String itemName, String jsonReferenceToItem) {
        if (!nameRegistrations.containsKey(itemName)) {
            // First time this name occurs
            nameRegistrations.put(itemName, new NameRegistration(jsonReferenceToItem));
        } else {
            // We had a conflicting item already, we keep track of all other copies
            // We will rename every copy that is not original
            nameRegistrations.get(itemName).registerCopy(jsonReferenceToItem);
        }
    }

    String generateConflictFreeName(String itemName, String jsonReferenceToItem) {
        // This is a live view of the keys, so it also covers names produced by earlier renames in
        // this zone.
        Set<String> forbiddenNames = nameRegistrations.keySet();
        String conflictFreeName = generateConflictFreeName(forbiddenNames, itemName);

        // Register the new name so that later renames in this zone avoid it
        nameRegistrations.put(conflictFreeName, new NameRegistration(jsonReferenceToItem));
        return conflictFreeName;
    }

    /**
     * For example, with "pet" and "pet_1" taken, "pet" yields "pet_2", and "pet_3" with "pet_3"
     * taken yields "pet_4".
     */
    private String generateConflictFreeName(Set<String> forbiddenNames, String elementName) {
        // If the element name ends with "_XX", get the suffix and the bare name.
        // Else consider the bare name and start at 1 for a suffix
        return parseName(elementName)
                .incrementSuffixUntilNameIsNotForbidden(forbiddenNames)
                .toString();
    }

    private SuffixedName parseName(String elementName) {
        Matcher matcher = SuffixedName.SUFFIXED_NAME_PATTERN.matcher(elementName);
        // A name such as "item_99999999999" matches the pattern but overflows int, and parseInt
        // then throws NumberFormatException.
        return matcher.matches()
                ? new SuffixedName(matcher.group(1), Integer.parseInt(matcher.group(2)))
                : new SuffixedName(elementName, 1); // If no suffix is found, start at 1
    }

    /**
     * Precondition: the name must have been registered in the first pass, otherwise get returns
     * null and this throws NullPointerException.
     */
    boolean isConflictingName(String itemName, String jsonReferenceToItem) {
        return nameRegistrations.get(itemName).copies.contains(jsonReferenceToItem);
    }
}
