/*
 * Destination format that turns an RWADEF 3 definition into a Swagger 2.0 model carrying Restlet
 * vendor extensions. It delegates to the static converter and reports RWADEF3 as the definition
 * model version expected by translate.
 */
package com.obletix.definitions.translator.destination.swagger20;

import com.obletix.definitions.rwadef30.model.Definition;
import com.obletix.definitions.swagger20rwadef30translation.Rwadef30ToSwagger20Converter;
import com.obletix.definitions.translator.destination.ApiDestinationFormat;
import com.obletix.definitions.translator.internal.RwadefMajorVersion;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

public class Swagger20WithRestletExtensionsFormat implements ApiDestinationFormat<Swagger, Definition> {
	@Override
	public TranslationResult<Swagger> translate(final Definition definition) {
		return Rwadef30ToSwagger20Converter.convertRwadef30IntoSwagger20WithRestletExtensions(definition);
	}

	@Override
	public RwadefMajorVersion<Definition> getRwadefVersion() {
		return RwadefMajorVersion.RWADEF3;
	}
}
