package com.obletix.definitions.rwadef4.deserializer;

import com.obletix.definitions.utils.mapper.GenericObjectMapperProvider;

/**
 * The JSON and YAML mappers of RWADEF 4 definitions. The model carries its own Jackson
 * annotations and deserializers, so the generic settings are all it needs.
 */
public class Rwadef4ObjectMapperProvider extends GenericObjectMapperProvider {

	/**
	 * The only instance, used by Rwadef4Mapper for every read and print; the private constructor
	 * keeps it single.
	 */
	public static final Rwadef4ObjectMapperProvider RWADEF4_OBJECT_MAPPER_PROVIDER = new Rwadef4ObjectMapperProvider();

	private Rwadef4ObjectMapperProvider() {
	}
}
