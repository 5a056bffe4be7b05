package com.obletix.definitions.rwadef4.jsonreferences;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferenceResolutionListener;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves JSON references inside a RWADEF 4 definition, whose maps are keyed by UUID.
 */
public class Rwadef4JsonReferences {

	/**
	 * Shared by every resolution; it handles the UUID keys of the definition's maps.
	 */
	private static final Rwadef4JsonReferenceMapKeyAdapter MAP_KEY_ADAPTER = new Rwadef4JsonReferenceMapKeyAdapter();

	private Rwadef4JsonReferences() {
	}

	public static Optional<Object> resolve(Definition definition, JsonReference jsonReference) {
		// Resolves with no listener, so failures are reported to no one.
		return resolve(definition, jsonReference, null);
	}

	public static Optional<Object> resolve(Definition definition, JsonReference jsonReference, @Nullable JsonReferenceResolutionListener resolutionListener) {
		try {
			// Only IllegalArgumentException becomes an empty result; other exceptions propagate.
			return JsonReferences.resolve(definition, jsonReference, resolutionListener, MAP_KEY_ADAPTER);
		} catch (IllegalArgumentException e) {
			// A key that is no UUID cannot be in a UUID map: the reference leads nowhere.
			return Optional.empty();
		}
	}
}
