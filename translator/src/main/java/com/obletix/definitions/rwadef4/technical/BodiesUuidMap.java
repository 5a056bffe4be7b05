package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.rwadef4.types.DataType;

import java.util.UUID;

/**
 * The bodies of an operation or a response. A body has no name of its own, so every data type put
 * here is marked as such and adds no step to functional paths.
 */
public class BodiesUuidMap<V> extends UuidMap<V> {

	public BodiesUuidMap(DefinitionElement parent, String technicalKey, String functionalKey) {
		super(parent, technicalKey, functionalKey);
	}

	@Override
	public V put(UUID key, V value) {
		// Marks the value before the base put wires it; values that are not data types are stored
		// unmarked.
		if (value instanceof DataType) {
			((DataType<?>) value).setDataTypeWithNoName(DataType.DataTypeWithNoName.BODIES);
		}
		return super.put(key, value);
	}
}
