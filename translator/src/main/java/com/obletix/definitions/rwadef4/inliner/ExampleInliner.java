/*
 * Works on the definition in place and returns that same object. For each data type reached by
 * Rwadef4DataTypeActions.forEachDataType, it resolves component references through
 * Rwadef4JsonReferences and gathers the replacements before writing any back.
 */
package com.obletix.definitions.rwadef4.inliner;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.utils.Rwadef4DataTypeActions;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replaces the references to example components held by data types with copies of the examples
 * they reference, under the same key and the reference's name. References that lead nowhere are
 * kept.
 */
public class ExampleInliner {

	public Definition inlineComponentReferences(Definition definition) {
		Rwadef4DataTypeActions.forEachDataType(definition, dataType -> {
			Map<UUID, Example> inlinedExamples = new LinkedHashMap<>();
			dataType.examples.forEach((uuid, exampleOrReference) -> {
				if (exampleOrReference instanceof ExampleReference) {
					ExampleReference reference = (ExampleReference) exampleOrReference;
					// Both checks must pass before JsonReference.parse runs, so a string that is
					// no valid JSON reference is never parsed and simply stays a reference.
					if (Rwadef4ReferenceHelper.isComponentReference(reference.reference) && JsonReference.isValidJsonReference(reference.reference)) {
						// A missing target, or one that is no Example, leaves the entry unchanged.
						// The copy takes the reference's name and shares the component's value
						// object rather than cloning it. It carries no component name.
						Rwadef4JsonReferences.resolve(definition, JsonReference.parse(reference.reference))
								.filter(target -> target instanceof Example)
								.map(target -> (Example) target)
								.ifPresent(example -> inlinedExamples.put(uuid, new Example()
										.name(reference.name)
										.description(example.description)
										.value(example.value)));
					}
				}
			});
			// The replacements are written back only after the loop ends, so the examples map is
			// not changed while it is being iterated.
			inlinedExamples.forEach(dataType.examples::put);
		});
		return definition;
	}
}
