package com.obletix.definitions.rwadef4.utils;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.helper.Rwadef4Helpers;
import com.obletix.definitions.rwadef4.responses.Response;

import java.util.function.Consumer;

/**
 * Runs an action on the responses of a definition.
 */
public class Rwadef4ResponseActions {

	private Rwadef4ResponseActions() {
	}

	/**
	 * Every response given by value, in operations and in components; references are skipped, as
	 * the response they stand for is visited where it is declared.
	 */
	public static void forEachResponse(Definition definition, Consumer<Response> action) {
		Rwadef4Helpers.forEachElement(definition, (holder, key, child) -> {
			// Only elements that are Response instances reach the action; holder and key are
			// dropped.
			if (child instanceof Response) {
				action.accept((Response) child);
			}
		});
	}
}
