/*
 * Singleton entry point that parses an Rwadef4 Definition from a string, a file path, a URL or a
 * stream, and prints one back out. Each reader picks a Jackson mapper for the media type from
 * Rwadef4ObjectMapperProvider and binds the input to Definition. It then runs
 * setupAndValidateDefinition, which prepares the object tree and returns the validator's
 * TranslationResult. Jackson parse errors surface as MalformedDefinitionException, and other I/O
 * errors as RuntimeException.
 */
package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.helper.Rwadef4Helpers;
import com.obletix.definitions.rwadef4.validation.RwaDef4Validator;
import com.obletix.definitions.utils.exceptions.MalformedDefinitionException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

public class Rwadef4Mapper implements SingleTypeDefinitionMapper<Definition> {

	/**
	 * Shared instance, which the private constructor leaves as the only one.
	 */
	public static final Rwadef4Mapper RWADEF4_MAPPER = new Rwadef4Mapper();

	private static final String PARSE_ERROR_MESSAGE = "Can't parse Rwadef4 definition";

	private Rwadef4Mapper() {
	}

	/**
	 * Three helper passes adjust the freshly bound tree before RwaDef4Validator.validateAndAdapt
	 * runs. Validation therefore sees references without overrides, parent links set and unnamed
	 * elements marked.
	 */
	private static TranslationResult<Definition> setupAndValidateDefinition(Definition definition) {
		Rwadef4Helpers.recursiveRemoveOverridesInReferences(definition);
		Rwadef4Helpers.recursiveSetParent(definition);
		Rwadef4Helpers.recursiveMarkStuffWithNoNameIfNeeded(definition);
		return RwaDef4Validator.validateAndAdapt(definition);
	}

	@Override
	public TranslationResult<Definition> fromString(String serializedDefinition) {
		// A plain string has no file name or URL, so the media type is detected from its content.
		MediaType mediaType = MediaType.detectFromString(serializedDefinition);
		try {
			Definition genericDefinition = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
				.readValue(serializedDefinition, Definition.class);
			return setupAndValidateDefinition(genericDefinition);
		}
		catch (JsonProcessingException e) {
			throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
		}
		catch (IOException e) {
			// Unlike the other readers, this wraps the error without PARSE_ERROR_MESSAGE.
			throw new RuntimeException(e);
		}
	}

	@Override
	public TranslationResult<Definition> fromPath(Path serializedDefinitionPath) {
		// Here the media type comes from the path rather than the content.
		MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
		try {
			Definition genericDefinition = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
				.readValue(serializedDefinitionPath.toFile(), Definition.class);
			return setupAndValidateDefinition(genericDefinition);
		}
		catch (JsonProcessingException e) {
			throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
		}
		catch (IOException e) {
			throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
		}
	}

	@Override
	public TranslationResult<Definition> fromUrl(URL serializedDefinitionUrl) {
		// Here the media type comes from the URL, and the content is read through
		// UrlUtils.getSecureUrlInputStream.
		MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
		try {
			Definition genericDefinition = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
				.readValue(UrlUtils.getSecureUrlInputStream(serializedDefinitionUrl), Definition.class);
			return setupAndValidateDefinition(genericDefinition);
		}
		catch (JsonProcessingException e) {
			throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
		}
		catch (IOException e) {
			throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
		}
	}

	/**
	 * This reader is not part of the mapper interface and takes the media type from the caller,
	 * since a raw stream offers nothing to detect it from.
	 */
	public TranslationResult<Definition> fromStream(InputStream inputStream, MediaType mediaType) {
		try {
			Definition genericDefinition = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
				.readValue(inputStream, Definition.class);
			return setupAndValidateDefinition(genericDefinition);
		}
		catch (JsonProcessingException e) {
			throw new MalformedDefinitionException(PARSE_ERROR_MESSAGE, e);
		}
		catch (IOException e) {
			throw new RuntimeException(PARSE_ERROR_MESSAGE, e);
		}
	}

	@Override
	public String print(Definition definition, MediaType mediaType) {
		try {
			return Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
				.writeValueAsString(definition);
		}
		catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}
}
