/*
 * Parses a Swagger 2.0 definition from a string, file, URL or stream into a resolved
 * swagger-parser model, and prints a model back out. Each reader detects or receives a media type,
 * builds a Jackson tree with the matching mapper and passes it to parseJsonNode. That method
 * checks for a top-level swagger field, deserializes the tree, logs the parser's messages and
 * resolves references relative to the source location when one is known.
 */
package com.obletix.definitions.swagger20.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.common.validation.exception.status.BadEntityException;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.SingleTypeDefinitionMapper;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;
import io.swagger.parser.SwaggerResolver;
import io.swagger.parser.util.SwaggerDeserializationResult;
import io.swagger.parser.util.SwaggerDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Swagger20Mapper implements SingleTypeDefinitionMapper<Swagger> {
	private static final Logger LOGGER = LoggerFactory.getLogger(Swagger20Mapper.class);

	/**
	 * Shared instance; the private constructor makes it the only way to get this mapper.
	 */
	public static final Swagger20Mapper SWAGGER20_MAPPER = new Swagger20Mapper();

	private Swagger20Mapper() {
	}

	@Override
	public TranslationResult<Swagger> fromString(String serializedDefinition) {
		MediaType mediaType = MediaType.detectFromString(serializedDefinition);
		try {
			JsonNode rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
					.readTree(serializedDefinition);
			// Raw text has no location, so null is passed as the parent location, unlike fromPath
			// and fromUrl.
			return parseJsonNode(rootNode, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public TranslationResult<Swagger> fromPath(Path serializedDefinitionPath) {
		MediaType mediaType = MediaType.detectFromPath(serializedDefinitionPath);
		try {
			JsonNode rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
					.readTree(serializedDefinitionPath.toFile());
			// The file path becomes the parent location the resolver uses for references found in
			// the document.
			return parseJsonNode(rootNode, serializedDefinitionPath.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public TranslationResult<Swagger> fromUrl(URL serializedDefinitionUrl) {
		MediaType mediaType = MediaType.detectFromURL(serializedDefinitionUrl);
		try {
			JsonNode rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
					.readTree(serializedDefinitionUrl);
			return parseJsonNode(rootNode, serializedDefinitionUrl.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the other readers, the caller supplies the media type here, because a stream has none
	 * to detect.
	 */
	public TranslationResult<Swagger> fromStream(InputStream serializedDefinitionStream, MediaType mediaType) {
		try {
			JsonNode rootNode = Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
					.readTree(serializedDefinitionStream);
			return parseJsonNode(rootNode, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private TranslationResult<Swagger> parseJsonNode(JsonNode rootNode, String parentFileLocation) {
		if (rootNode == null) {
			throw new RuntimeException("Not a valid swagger (malformed file)");
		}
		JsonNode swaggerNode = rootNode.get("swagger");
		// Only the presence of the field is checked, not its value, so any document with a swagger
		// key goes on to deserialization.
		if (swaggerNode == null) {
			throw new RuntimeException("Not a valid swagger (no swagger attribute)");
		}
		SwaggerDeserializationResult swaggerDeserializationResult = new SwaggerDeserializer().deserialize(rootNode);
		// The deserializer's messages are only logged at debug level; they are not added to the
		// returned TranslationResult.
		logSwaggerParserMessages(swaggerDeserializationResult);
		Swagger swaggerParsed = swaggerDeserializationResult.getSwagger();

		Swagger swaggerResolved;
		try {

			SwaggerResolver.Settings settings = new SwaggerResolver.Settings()
					.addParametersToEachOperation(false);
			swaggerResolved = new SwaggerResolver(swaggerParsed, null, parentFileLocation, settings).resolve();
		} catch (Exception e) {
			// An unreachable external reference becomes a BadEntityException shown to the user,
			// while any other resolution failure is wrapped in a RuntimeException.
			if (e.getCause()!=null&& e.getCause() instanceof ConnectException) {
				// an external reference could not be reached: report the cause to the user

				LOGGER.debug("Parsing failure due to external reference. ", e);
				throw new BadEntityException().addGlobalError("Parsing failure due to external reference. " + e.getMessage());
			}

			throw new RuntimeException(e);
		}

		return new TranslationResult<Swagger>().setResult(swaggerResolved);
	}

	private void logSwaggerParserMessages(SwaggerDeserializationResult swaggerDeserializationResult) {
		if (swaggerDeserializationResult.getMessages() == null) {
			return;
		}

		List<ValidationMessage> messages = swaggerDeserializationResult.getMessages().stream()
				.map(message -> new ValidationMessage().setMessage(message).setType(ValidationMessage.Type.warning))
				.collect(Collectors.toList());
		LOGGER.debug("Swagger-parser messages {}", messages);
	}

	@Override
	public String print(Swagger definition, MediaType mediaType) {
		try {
			return Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(mediaType)
					.writeValueAsString(definition);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}
}
