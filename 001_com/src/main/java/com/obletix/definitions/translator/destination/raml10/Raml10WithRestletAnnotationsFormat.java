/*
 * Destination format that turns an RWADEF 3 definition into a RAML 1.0 definition carrying Restlet
 * annotations. It delegates all the work to the static converter and reports RWADEF3 as the
 * definition model version that translate takes as input.
 */
package com.obletix.definitions.translator.destination.raml10;

import com.obletix.definitions.raml10.writer.Rwadef30ToRaml10Converter;
import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

public class Raml10WithRestletAnnotationsFormat implements ApiDestinationFormat<RamlDefinition, Definition> {
	@Override
	public TranslationResult<RamlDefinition> translate(final Definition definition) {
		return Rwadef30ToRaml10Converter.convertRwadef30IntoRaml10WithRestletAnnotations(definition);
	}

	@Override
	public RwadefMajorVersion<Definition> getRwadefVersion() {
		return RwadefMajorVersion.RWADEF3;
	}
}
