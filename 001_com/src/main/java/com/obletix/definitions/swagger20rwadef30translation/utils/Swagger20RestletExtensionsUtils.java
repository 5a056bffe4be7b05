/*
 * Reads and creates the typed Restlet vendor extension kept under the x-restlet key of a Swagger
 * document, a model or a path. The get methods turn a raw map into the requested extension class.
 * They try a strict conversion first and then a lenient one, and report a warning to the converter
 * at the element's path when the strict conversion fails. The getOrCreate methods make sure the
 * vendor-extension map exists and insert an empty typed extension when the key is absent.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30ConversionMessage;
import com.obletix.definitions.swagger20rwadef30translation.Swagger20ToRwadef30Converter;
import com.obletix.definitions.swagger20rwadef30translation.extensions.ModelExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.PathExtension;
import com.obletix.definitions.swagger20rwadef30translation.extensions.SwaggerExtension;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import io.swagger.models.AbstractModel;
import io.swagger.models.Path;
import io.swagger.models.Swagger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Swagger20RestletExtensionsUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(Swagger20RestletExtensionsUtils.class);

	public static final String X_RESTLET = "x-restlet";

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	/**
	 * Lenient fallback mapper: it skips unknown and ignored properties, so an x-restlet map that
	 * only partly matches can still produce an object.
	 */
	private static final ObjectMapper NON_STRICT_OBJECT_MAPPER = new ObjectMapper()
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);

	/**
	 * Resolution order: a value that is already typed is returned as is, a Map is converted with
	 * the strict mapper and then the lenient one, and anything else gives an empty Optional. The
	 * converted object is not written back into the vendor-extension map.
	 */
	private static <T> Optional<T> getRestletExtension(Map<String, Object> vendorExtensions, Class<T> restletExtensionClass,
	                                                   final ElementPath elementPath,
	                                                   final Swagger20ToRwadef30Converter converter) {
		final Object restletExtension = vendorExtensions.get(X_RESTLET);
		// isInstance is false for null, so a missing x-restlet entry fails both checks and reaches
		// the empty result.
		if (restletExtensionClass.isInstance(restletExtension)) {
			return Optional.of(restletExtensionClass.cast(restletExtension));
		}
		if (restletExtension instanceof Map) {
			try {
				return Optional.of(OBJECT_MAPPER.convertValue(restletExtension, restletExtensionClass));
			} catch (Exception e) {
				LOGGER.warn("Restlet extension import failure (user has been notified to contact us if he thinks that it isn't caused by a manual update): Swagger vendor extension x-restlet not compatible with expected class {}. Content: {}",
						restletExtensionClass,
						safeToJson(restletExtension),
						e);

				// The warning is recorded before the lenient retry, so the user is notified even
				// when that retry succeeds.
				Swagger20ToRwadef30ConversionMessage.INVALID_RESTLET_EXTENSION.addMessage(converter,elementPath, ValidationMessage.Type.warning);

				try {
					return Optional.of(NON_STRICT_OBJECT_MAPPER.convertValue(restletExtension, restletExtensionClass));
				} catch (Exception e2) {
					LOGGER.warn("Restlet extension import failure (user has been notified to contact us if he thinks that it isn't caused by a manual update): Swagger vendor extension x-restlet not parseable even with non-strict parser.");

					// Both conversions failed, and callers see this the same way as an absent
					// extension.
					return Optional.empty();
				}
			}
		}

		return Optional.empty();
	}

	/**
	 * Used for the log line above; a serialization failure returns a descriptive string instead of
	 * throwing, so logging cannot interrupt the import.
	 */
	private static String safeToJson(Object restletExtension) {
		try {
			return OBJECT_MAPPER.writeValueAsString(restletExtension);
		} catch (JsonProcessingException e) {
			return "Error to serialize (message " + e + ")";
		}
	}

	public static SwaggerExtension getOrCreateSwaggerExtension(Swagger swagger) {
		Map<String, Object> vendorExtensions = swagger.getVendorExtensions();
		// A null map is replaced and stored on the object, so the inserted extension can be
		// reached through later getVendorExtensions calls.
		if (vendorExtensions == null) {
			vendorExtensions = new LinkedHashMap<>();
			swagger.setVendorExtensions(vendorExtensions);
		}
		// The cast requires any existing x-restlet value to already be a SwaggerExtension;
		// computeIfAbsent only inserts a new one when the key is missing or maps to null.
		return (SwaggerExtension) vendorExtensions.computeIfAbsent(X_RESTLET, key -> new SwaggerExtension());
	}

	public static Optional<SwaggerExtension> getSwaggerExtension(Swagger swagger, final ElementPath elementPath,
	                                                             final Swagger20ToRwadef30Converter converter) {
		// A null vendor-extension map short-circuits to an empty Optional without adding any
		// message to the converter.
		return Optional.ofNullable(swagger.getVendorExtensions())
				.flatMap(ve -> getRestletExtension(ve, SwaggerExtension.class, elementPath, converter));
	}

	public static ModelExtension getOrCreateModelExtension(AbstractModel model) {
		Map<String, Object> vendorExtensions = model.getVendorExtensions();
		if (vendorExtensions == null) {
			vendorExtensions = new LinkedHashMap<>();
			model.setVendorExtensions(vendorExtensions);
		}
		// Same rule as for the document: an existing x-restlet value must already be a
		// ModelExtension.
		return (ModelExtension) vendorExtensions.computeIfAbsent(X_RESTLET, key -> new ModelExtension());
	}

	public static Optional<ModelExtension> getModelExtension(AbstractModel model, final ElementPath elementPath,
	                                                         final Swagger20ToRwadef30Converter converter) {
		return Optional.ofNullable(model.getVendorExtensions())
				.flatMap(ve -> getRestletExtension(ve, ModelExtension.class, elementPath, converter));
	}

	public static PathExtension getOrCreatePathExtension(Path path) {
		Map<String, Object> vendorExtensions = path.getVendorExtensions();
		if (vendorExtensions == null) {
			vendorExtensions = new LinkedHashMap<>();
			path.setVendorExtensions(vendorExtensions);
		}
		return (PathExtension) vendorExtensions.computeIfAbsent(X_RESTLET, key -> new PathExtension());
	}

	public static Optional<PathExtension> getPathExtension(Path path, final ElementPath elementPath,
	                                                       final Swagger20ToRwadef30Converter converter) {
		return Optional.ofNullable(path.getVendorExtensions())
				.flatMap(ve -> getRestletExtension(ve, PathExtension.class, elementPath, converter));
	}

}
