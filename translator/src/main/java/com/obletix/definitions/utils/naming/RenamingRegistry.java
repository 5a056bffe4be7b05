package com.obletix.definitions.utils.naming;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * This class is dedicated to registering and detection of name conflicts and renaming in different conflict zones.
 * <p>
 * Here's how to use it in 3 steps:
 * <p>
 * 1. Firstly, register the potentially conflicting names with their zone (example: definitions, models, etc..), and their corresponding
 * JSON references
 * <p>
 * 2. Then, compute the non-conflicting name (in zone) to be used from the JSON reference, this is used to register renamings.
 * <p>
 * 3. Lastly, compute the new JSON reference given its old version, this is where the rename effectively happens.
 */
public class RenamingRegistry {
    /**
     * Zones are map keys, so each zone needs consistent equals and hashCode, or it will not be
     * found in the second pass.
     */
    private final Map<NameConflictZone, ConflictZoneRegistration> zoneRegistrations = new HashMap<>();
    /**
     * Maps an old JSON reference to its new one; only references that were actually renamed are
     * stored here.
     */
    private final Map<String, String> renamedJsonReferences = new HashMap<>();

    private RenamingRegistry() {
    }

    /**
     * Each registry holds the state of one renaming run, so use a fresh instance for every run.
     */
    public static RenamingRegistry initializeRenamingRegistry() {
        return new RenamingRegistry();
    }

    /**
     * Must be called for every item in every zone before any second pass call, because a conflict
     * can only be detected once all names are known.
     */
    public void firstPassRegisterName(NameConflictZone nameConflictZone, String potentiallyConflictingName, String jsonReferenceToPotentiallyRenamedItem) {
        // The zone is created lazily on its first name.
        zoneRegistrations.putIfAbsent(nameConflictZone, new ConflictZoneRegistration());

        ConflictZoneRegistration conflictZoneRegistration = zoneRegistrations.get(nameConflictZone);

        conflictZoneRegistration.register(
                potentiallyConflictingName,
                jsonReferenceToPotentiallyRenamedItem
        );
    }

    /**
     * This method computes two things:
     * - An internal map of renamed references: We map a series of old reference with a new one
     * that will be used in the curation phase
     * - The conflict free name: useful as the user message is generated there
     * <p>
     * We here rename the potentially conflicting names if they are colliding by adding a suffix "name_X" where
     * name is the original one and X is a "loose" integer to increment.
     *
     * @param potentiallyConflictingName              Name of the element that wants to be renamed
     * @param jsonReferenceToPotentiallyRenamedItem   Reference to the element in its JSON
     * @param newJsonReferenceGenerator               Function to modify the reference according to the new name
     * @param messageSetter                           Displays a message to the caller in order prevent a silent renaming
     * @return The conflict free name, might be the same as the original but if there is a conflict, it is differing from the original
     */
    public String secondPassComputeConflictFreeName(
            NameConflictZone nameConflictZone,
            String potentiallyConflictingName,
            String jsonReferenceToPotentiallyRenamedItem,
            Function<String, String> newJsonReferenceGenerator,
            BiConsumer<String, String> messageSetter) {

        // First we search for the right zone
        // IMPORTANT: Here we do a "get", the zone must exist as the first pass had created it
        ConflictZoneRegistration zoneRegistration = zoneRegistrations.get(nameConflictZone);
        // Check if there are any conflict with this name in this zone
        if (!zoneRegistration.isConflictingName(potentiallyConflictingName, jsonReferenceToPotentiallyRenamedItem)) {
            // The original holder of a name keeps it, and no reference mapping or message is
            // produced for it.
            return potentiallyConflictingName;
        }

        // Here, we have a conflict, so we compute a conflict free name for our original one
        String conflictFreeName = zoneRegistration.generateConflictFreeName(potentiallyConflictingName, jsonReferenceToPotentiallyRenamedItem);

        // We register the renamed reference
        renamedJsonReferences.put(jsonReferenceToPotentiallyRenamedItem, newJsonReferenceGenerator.apply(conflictFreeName));

        // display the renaming to whatever the caller wants
        messageSetter.accept(potentiallyConflictingName, conflictFreeName);

        return conflictFreeName;
    }

    /**
     * Call after all second pass calls; any reference that was not renamed falls back to a
     * reference built from its unchanged name.
     */
    public String thirdPassComputeNewJsonReference(
            String potentiallyConflictingName,
            String jsonReferenceToPotentiallyRenamedItem,
            Function<String, String> newJsonReferenceGenerator) {

        // orElse evaluates the generator eagerly, so it runs even when a renamed reference is
        // found.
        return Optional.ofNullable(renamedJsonReferences.get(jsonReferenceToPotentiallyRenamedItem))
                // If it has not been renamed (i.e. no conflict),
                // we use the conflict free name which is here the same as the original name
                .orElse(newJsonReferenceGenerator.apply(potentiallyConflictingName));
    }
}
