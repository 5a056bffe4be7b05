package com.obletix.definitions.rwadef4.technical;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obletix.definitions.utils.utilitary.DeterministicUuidV4Generator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ordered map, keyed by UUID, in which the definition keeps its repeatable elements. The map is
 * an element of the tree itself: its technical key is the JSON name of the field that holds it
 * (e.g. "properties") and its functional key names one of its entries (e.g. "Property"). Putting
 * an element sets the map as its parent and the key as its technical path fragment.
 */
public class UuidMap<V> extends LinkedHashMap<UUID, V> implements DefinitionElementChild {

	/**
	 * Shared by all maps and never reset, so keys depend on how many children were attached before
	 * in this run.
	 */
	private static final AtomicLong ATTACHED_CHILDREN = new AtomicLong();

	@JsonIgnore
	private DefinitionElement parent;

	@JsonIgnore
	private final String technicalKey;

	@JsonIgnore
	private final String functionalKey;

	/**
	 * The parent is given here and not set by any put, so the holder must pass itself.
	 */
	public UuidMap(DefinitionElement parent, String technicalKey, String functionalKey) {
		this.parent = parent;
		this.technicalKey = technicalKey;
		this.functionalKey = functionalKey;
	}

	/**
	 * Adds the element under a new key and returns it. Keys are derived from the map's name and a
	 * count shared by all maps, so they are unique within a definition, and a run that makes the same
	 * definitions gives the same keys.
	 */
	public <T extends V> T attachChild(T child) {
		UUID uuid;
		// Tries again while the key is taken, since putting under an existing key would replace
		// that entry.
		do {
			uuid = DeterministicUuidV4Generator.newDeterministicUuidFor(technicalKey, String.valueOf(ATTACHED_CHILDREN.getAndIncrement()));
		} while (containsKey(uuid));
		put(uuid, child);
		return child;
	}

	@Override
	public V put(UUID key, V value) {
		// Values that are not tree elements are stored without wiring.
		if (value instanceof DefinitionElementChild) {
			DefinitionElementChild child = (DefinitionElementChild) value;
			child.setParent(this);
			// This throws for child types that do not override setTechnicalPathFragment.
			child.setTechnicalPathFragment(key.toString());
		}
		return super.put(key, value);
	}

	@Override
	public void putAll(Map<? extends UUID, ? extends V> map) {
		// HashMap.putAll does not go through put, so each entry is put here to be wired.
		map.forEach(this::put);
	}

	@JsonIgnore
	public String getFunctionalKey() {
		return functionalKey;
	}

	@Override
	public void setParent(DefinitionElement parent) {
		this.parent = parent;
	}

	@Override
	public DefinitionElement getParent() {
		return parent;
	}

	@Override
	public String getTechnicalPathFragment() {
		return technicalKey;
	}

	@Override
	public Optional<String> getFunctionalPathFragment() {
		// The label is the technical key, for example "properties"; the functional key is only
		// read through getFunctionalKey.
		return Optional.ofNullable(technicalKey);
	}
}
