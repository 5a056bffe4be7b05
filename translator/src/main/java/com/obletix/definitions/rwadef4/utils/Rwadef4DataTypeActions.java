package com.obletix.definitions.rwadef4.utils;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.helper.Rwadef4Helpers;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.function.Consumer;

/**
 * Runs an action on the data types of a definition.
 */
public class Rwadef4DataTypeActions {

	private Rwadef4DataTypeActions() {
	}

	/**
	 * Every data type: reusable types, components, parameters, headers, bodies, security scheme
	 * parameters, and the properties and items nested in them.
	 */
	public static void forEachDataType(Definition definition, Consumer<DataType<?>> action) {
		Rwadef4Helpers.forEachElement(definition, (holder, key, child) -> {
			// Every element is visited, but only data types are passed on; holder and key are not
			// given to the action.
			if (child instanceof DataType) {
				action.accept((DataType<?>) child);
			}
		});
	}
}
