/*
 * Reads and creates the vendor extension stored under x-talend on a Swagger document, a model or a
 * path. The get methods all go through getTalendOrLegacyExtension, which takes x-talend or else
 * the legacy x-restlet entry. It returns the value directly if it already has the expected type,
 * and it converts a raw Map with Jackson, first strictly and then leniently, warning the converter
 * when the strict pass fails. The getOrCreate methods ensure a vendor-extension map exists, then
 * store a fresh typed extension under x-talend only when none is there; they never look at
 * x-restlet.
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

public class Swagger20TalendExtensionsUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(Swagger20TalendExtensionsUtils.class);

    /**
     * Key that is read first and that is the only key written by the getOrCreate methods;
     * X_RESTLET is only consulted on read.
     */
    public static final String X_TALEND = "x-talend";
    public static final String X_RESTLET = "x-restlet";
    /**
     * Strict mapper: with Jackson defaults it fails on properties the target class does not
     * declare. It is also used by safeToJson.
     */
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Lenient mapper for the second attempt; unknown and ignored properties are dropped instead of
     * causing a failure.
     */
    private final static ObjectMapper NON_STRICT_OBJECT_MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);

    /**
     * Returns empty without any warning when neither key holds a typed instance or a Map, for
     * example a string, a list or a missing entry.
     */
    private static <T> Optional<T> getTalendOrLegacyExtension(
            Map<String, Object> vendorExtensions,
            Class<T> talendExtensionClass,
            ElementPath elementPath,
            Swagger20ToRwadef30Converter converter) {
        Object talendExtension = vendorExtensions.get(X_TALEND);
        // The fallback applies only when x-talend is absent or null; if x-talend holds an unusable
        // value, x-restlet is not tried.
        if (talendExtension == null) {
            // fall back to the legacy extension name
            talendExtension = vendorExtensions.get(X_RESTLET);
        }
        // This covers values already converted earlier, such as an extension placed by a
        // getOrCreate method.
        if (talendExtensionClass.isInstance(talendExtension)) {
            return Optional.of(talendExtensionClass.cast(talendExtension));
        } else if(talendExtension instanceof Map) {
            try {
                return Optional.of(OBJECT_MAPPER.convertValue(talendExtension, talendExtensionClass));
            } catch (Exception e) {
                // The logged content goes through safeToJson, so a value that cannot be serialized
                // still produces a log line instead of a second exception.
                LOGGER.warn("Talend extension import failure (user has been notified to contact us if he thinks that it isn't caused by a manual update): " +
                        "Swagger vendor extension x-talend not compatible with expected class {}. Content: {}",
                        talendExtensionClass, safeToJson(talendExtension),e);
                // The warning is recorded before the lenient retry, so the user sees it even when
                // the retry yields a usable extension with some fields dropped.
                Swagger20ToRwadef30ConversionMessage.INVALID_TALEND_EXTENSION.addMessage(converter, elementPath,
                        ValidationMessage.Type.warning);
                try {
                    return Optional.of(NON_STRICT_OBJECT_MAPPER.convertValue(talendExtension, talendExtensionClass));
                } catch (Exception e2) {
                    LOGGER.warn("Talend extension import failure (user has been notified to contact us if he thinks that it isn't caused by a manual update): " +
                            "Swagger vendor extension x-talend not parseable even with non-strict parser.");
                    // When both passes fail, the caller gets empty just as if no extension
                    // existed; the only trace is the earlier warning and this log line.
                    return Optional.empty();
                }
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Never propagates a serialization failure; the exception text is embedded in the returned
     * string instead.
     */
    private static String safeToJson(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            return "Error to serialize (message " + e + ")";
        }
    }

    public static SwaggerExtension getOrCreateSwaggerExtension(Swagger swagger) {
        Map<String, Object> vendorExtensions = swagger.getVendorExtensions();
        if (vendorExtensions == null) {
            vendorExtensions = new LinkedHashMap<>();
            swagger.setVendorExtensions(vendorExtensions);
        }
        // computeIfAbsent stores the new instance in the model's map, so changes the caller makes
        // to the returned object end up in the document. The cast requires any existing x-talend
        // value to already have the extension type; a raw Map there fails with ClassCastException.
        return (SwaggerExtension) vendorExtensions.computeIfAbsent(X_TALEND, key -> new SwaggerExtension());
    }

    /**
     * A document with no vendor-extension map yields empty, and it is not given one; only the
     * getOrCreate method adds a map.
     */
    public static Optional<SwaggerExtension> getSwaggerExtension(Swagger swagger,
                                                                 ElementPath elementPath,
                                                                 Swagger20ToRwadef30Converter converter) {
        return Optional.ofNullable(swagger.getVendorExtensions())
                .flatMap(ve -> getTalendOrLegacyExtension(ve, SwaggerExtension.class, elementPath, converter));
    }

    public static ModelExtension getOrCreateModelExtension(AbstractModel model) {
        Map<String, Object> vendorExtensions = model.getVendorExtensions();
        if (vendorExtensions == null) {
            vendorExtensions = new LinkedHashMap<>();
            model.setVendorExtensions(vendorExtensions);
        }
        return (ModelExtension) vendorExtensions.computeIfAbsent(X_TALEND, key -> new ModelExtension());
    }

    /**
     * This mirrors getSwaggerExtension for a model; problems are reported against the given
     * element path.
     */
    public static Optional<ModelExtension> getModelExtension(AbstractModel model,
                                                             ElementPath elementPath,
                                                             Swagger20ToRwadef30Converter converter) {
        return Optional.ofNullable(model.getVendorExtensions())
                .flatMap(ve -> getTalendOrLegacyExtension(ve, ModelExtension.class, elementPath, converter));
    }

    public static PathExtension getOrCreatePathExtension(Path path) {
        Map<String, Object> vendorExtensions = path.getVendorExtensions();
        if (vendorExtensions == null) {
            vendorExtensions = new LinkedHashMap<>();
            path.setVendorExtensions(vendorExtensions);
        }
        return (PathExtension) vendorExtensions.computeIfAbsent(X_TALEND, key -> new PathExtension());
    }

    /**
     * This mirrors getSwaggerExtension for a path entry and applies the same x-talend then
     * x-restlet lookup with strict then lenient conversion.
     */
    public static Optional<PathExtension> getPathExtension(Path path,
                                                           ElementPath elementPath,
                                                           Swagger20ToRwadef30Converter converter) {
        return Optional.ofNullable(path.getVendorExtensions())
                .flatMap(ve -> getTalendOrLegacyExtension(ve, PathExtension.class, elementPath, converter));
    }
}
