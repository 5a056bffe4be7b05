package com.obletix.definitions.swagger20.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jackson.JsonNodeReader;
import com.github.fge.jsonschema.cfg.ValidationConfiguration;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.load.configuration.LoadingConfiguration;
import com.github.fge.jsonschema.core.report.ListProcessingReport;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.github.fge.msgsimple.bundle.MessageBundle;
import com.github.fge.msgsimple.source.MapMessageSource;
import com.github.fge.msgsimple.source.MessageSource;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.common.validation.conneg.JacksonExceptionConverter;
import com.obletix.definitions.swagger20.deserializer.SecureSwagger20Mapper;
import com.obletix.definitions.swagger20.deserializer.Swagger20ObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.utilitary.UrlUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.models.Swagger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to validate the JSON schema of a Swagger definition.
 */
public class SecureSwagger2Validator {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureSwagger2Validator.class);

    /** Reader used to return JSON nodes */
    private static final JsonNodeReader JSON_NODE_READER = new JsonNodeReader();

    /** Sanity check, useful in case of invalid classpath */
    private static final URL SWAGGER2_SCHEMA_URL = SecureSwagger2Validator.class.getResource("swagger2.schema");

    /** Error message of ALL_OF rule */
    private static final String ERROR_MESSAGE_ALLOF_RULE = "object failed to match all required schemas (matched only %d out of %d)";

    /** Error message of ONE_OF rule */
    static final String ERROR_MESSAGE_ONEOF_RULE = "object must match one of the %2$d schema(s) given by the Swagger specification";

    /** Error message of ANY_OF rule */
    static final String ERROR_MESSAGE_ANYOF_RULE = "object must match one of the %d schema(s) given by the Swagger specification";

    /** Error message of the NOT rule */
    static final String ERROR_MESSAGE_NOT_RULE = "A response object's name must be either a valid HTTP status code or 'default'.";

    /** Error message of the TYPE rule */
    static final String ERROR_MESSAGE_TYPE_RULE = "object has been set to '%s' whereas a value of one of the following types '%s' is expected.";

    /** Error message of the ENUM rule */
    private static final String ERROR_MESSAGE_NOT_IN_ENUM_RULE = "object value (%s) not found in enum (possible values: %s)";

    /** Error message of the invalid properties rule */
    static final String ERROR_MESSAGE_INVALID_PROPERTIES_RULE = "object has properties which are not allowed by the schema: %s";

    /*
     * Loaded schema
     */
    private static JsonSchema swagger2Schema;

    /**
     * Only logs when the schema resource is absent; it does not throw, and the real failure shows
     * up at the first validation.
     */
    public static void checkSwagger2Schema() {
        if (SWAGGER2_SCHEMA_URL == null) {
            LOGGER.error("Check that the Swagger2 schema has been properly packaged.");
        }
    }

    /**
     * Loads and compiles the bundled schema on first use and caches it in a static field; there is
     * no locking, so concurrent first calls may each build a schema and the last assignment wins.
     */
    private static JsonSchema getSwagger2Schema() {
        if (swagger2Schema == null) {
            try {
                // When the schema resource is missing, SWAGGER2_SCHEMA_URL is null and loading
                // fails here with a NullPointerException, which the catch below turns into a load
                // error.
                JsonNode swagger2SchemaJsonNode = JsonLoader.fromURL(SWAGGER2_SCHEMA_URL);
                // These keys replace the default validator texts for allOf, oneOf, anyOf, not,
                // type, enum and additionalProperties failures; keys not listed keep the library's
                // default wording.
                MessageSource messageSource = MapMessageSource.newBuilder()
                        .put("err.draftv4.allOf.fail", ERROR_MESSAGE_ALLOF_RULE)
                        .put("err.draftv4.oneOf.fail", ERROR_MESSAGE_ONEOF_RULE)
                        .put("err.common.schema.noMatch", ERROR_MESSAGE_ANYOF_RULE)
                        .put("err.draftv4.not.fail", ERROR_MESSAGE_NOT_RULE)
                        .put("err.common.typeNoMatch", ERROR_MESSAGE_TYPE_RULE)
                        .put("err.common.enum.notInEnum", ERROR_MESSAGE_NOT_IN_ENUM_RULE)
                        .put("err.common.additionalProperties.notAllowed", ERROR_MESSAGE_INVALID_PROPERTIES_RULE)
                        .build();
                // Prepending makes the custom source win over the default bundle, while every
                // other message key still resolves from the defaults.
                MessageBundle msgBundle = ValidationConfiguration.byDefault().getValidationMessages().thaw()
                        .prependSource(messageSource).freeze();
                ValidationConfiguration validationConfiguration = ValidationConfiguration.newBuilder()
                        .setValidationMessages(msgBundle).freeze();
                // Preloaded under its id, so the schema's own $refs resolve without a download.
                JsonSchemaFactory jsonSchemaFactory = JsonSchemaFactory.newBuilder()
                        .setValidationConfiguration(validationConfiguration)
                        .setLoadingConfiguration(LoadingConfiguration.newBuilder().preloadSchema(swagger2SchemaJsonNode).freeze()).freeze();
                // Assigned only after every step has succeeded, so a failed load leaves the cache
                // null and the next call tries again.
                swagger2Schema = jsonSchemaFactory.getJsonSchema(swagger2SchemaJsonNode);
            } catch (IOException | NullPointerException e) {
                throw new RuntimeException("Can't load the `swagger2.schema` schema", e);
            } catch (ProcessingException e) {
                throw new RuntimeException("Invalid `swagger2.schema` schema", e);
            }
        }
        return swagger2Schema;
    }

    /**
     * Validate a definition in YAML format.
     *
     * @param path the path to a YAML definition.
     * @return The translation result of this definition
     */
    public static TranslationResult<JsonNode> validate(final Path path) {
        MediaType mediaType = MediaType.detectFromPath(path);
        try {
            // Anything not detected as JSON, YAML included, is parsed into a Swagger model and
            // written back as JSON bytes, so the schema check runs on the normalized model rather
            // than on the raw text.
            if (mediaType != MediaType.JSON) {
                Swagger swagger = SecureSwagger20Mapper.SWAGGER20_MAPPER.fromPath(path).getResult();
                ByteArrayInputStream jsonStream = new ByteArrayInputStream(
                        Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsBytes(swagger));
                return validateJson(jsonStream);
            }
            // The stream opened here is not closed in this method.
            return validateJson(Files.newInputStream(path));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Validate a definition in YAML format.
     *
     * @param path the path to a YAML definition.
     * @param swagger20Mapper mapper to use to validate description.
     * @return The translation result of this definition
     */
    public static TranslationResult<JsonNode> validate(final Path path, final SecureSwagger20Mapper swagger20Mapper) {
        MediaType mediaType = MediaType.detectFromPath(path);
        try {
            if (mediaType != MediaType.JSON) {
                Swagger swagger = swagger20Mapper.fromPath(path).getResult();
                ByteArrayInputStream jsonStream = new ByteArrayInputStream(
                        Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsBytes(swagger));
                return validateJson(jsonStream);
            }
            return validateJson(Files.newInputStream(path));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Validate a definition downloaded from an URL.
     *
     * @param url the URL of the Swagger definition
     * @return The translation result of this definition
     */
    public static TranslationResult<JsonNode> validate(final URL url) {
        MediaType mediaType = MediaType.detectFromURL(url);
        try {
            if (mediaType != MediaType.JSON) {
                Swagger swagger = SecureSwagger20Mapper.SWAGGER20_MAPPER.fromUrl(url).getResult();
                ByteArrayInputStream jsonStream = new ByteArrayInputStream(
                        Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsBytes(swagger));
                return validateJson(jsonStream);
            }
            // JSON is read directly through UrlUtils.getSecureUrlInputStream, while other formats
            // go through the mapper's own URL fetch.
            return validateJson(UrlUtils.getSecureUrlInputStream(url));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Validate a definition downloaded from an URL.
     *
     * @param url the URL of the Swagger definition
     * @param swagger20Mapper mapper to use to validate description.
     * @return The translation result of this definition
     */
    public static TranslationResult<JsonNode> validate(final URL url, final SecureSwagger20Mapper swagger20Mapper) {
        MediaType mediaType = MediaType.detectFromURL(url);
        try {
            if (mediaType != MediaType.JSON) {
                Swagger swagger = swagger20Mapper.fromUrl(url).getResult();
                ByteArrayInputStream jsonStream = new ByteArrayInputStream(
                        Swagger20ObjectMapperProvider.SWAGGER20_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsBytes(swagger));
                return validateJson(jsonStream);
            }
            return validateJson(UrlUtils.getSecureUrlInputStream(url));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Validate a JSON definition in {@link InputStream} format.
     *
     * @param stream the {@link InputStream} to the Swagger definition
     * @return The translation result of this definition
     */

    public static TranslationResult<JsonNode> validateJson(final InputStream stream) {
        JsonNode swagger2JsonNode;
        try {
            // Any read or parse failure, not only IOException, becomes an ApiDefinitionException
            // built from the converted messages.
            swagger2JsonNode = JSON_NODE_READER.fromInputStream(stream);
        } catch (Exception e) {
            throw Swagger2ValidatorUtils.toApiDefinitionException(JacksonExceptionConverter.handleException(e));
        }
        return validateJson(swagger2JsonNode);
    }

    /**
     * Validate a JSON definition in {@link InputStream} format.
     *
     * @param stream the {@link InputStream} to the Swagger definition
     * @param objectMapper ObjectMapper used to read the definition
     * @return The translation result of this definition
     */
    public static TranslationResult<JsonNode> validateJson(final InputStream stream, final ObjectMapper objectMapper) {
        try {
            final JsonNode swagger2JsonNode = objectMapper.readTree(stream);
            return validateJson(swagger2JsonNode);
        } catch (Exception e) {
            throw Swagger2ValidatorUtils.toApiDefinitionException(JacksonExceptionConverter.handleException(e));
        }
    }

    /**
     * Every schema violation becomes an error message on the result; a ProcessingException during
     * validation yields a single global error and no field errors.
     */
    private static TranslationResult<JsonNode> validateJson(JsonNode swagger2JsonNode) {
        final TranslationResult<JsonNode> validationResult = TranslationResult.of(swagger2JsonNode);
        ListProcessingReport report;
        try {
            // The second argument requests deep validation, so nested violations are reported too;
            // the cast depends on the validator returning a list-based report.
            report = (ListProcessingReport) getSwagger2Schema().validate(swagger2JsonNode, true);
        } catch (ProcessingException e) {
            Swagger2ValidatorMessage.GLOBAL_PROCESSING_ERROR.addGlobalMessage(validationResult, ValidationMessage.Type.error, e.getMessage());
            return validationResult;
        }
        for (ProcessingMessage reportMessage : report) {
            JsonNode reportMessageNode = reportMessage.asJson();
            String schemaName = getReportSchemaName(reportMessageNode);
            String field = getFieldName(reportMessageNode);
            // The paths object as a whole gets one dedicated message instead of the generic
            // per-field text.
            if (".paths".equals(field)) {
                Swagger2ValidatorMessage.INVALID_PATH_ERROR.addMessage(validationResult, field, ValidationMessage.Type.error);
                continue;
            }
            // Any violation whose schema pointer is the pathItem definition is reported as an
            // invalid HTTP method.
            if ("/definitions/pathItem".equals(schemaName)) {
                Swagger2ValidatorMessage.INVALID_HTTP_METHOD_ERROR.addMessage(validationResult, field, ValidationMessage.Type.error);
                continue;
            }
            // An empty field means the violation is on the document root, so "[root]" is shown.
            Swagger2ValidatorMessage.FIELD_VALIDATION_ERROR.addMessage(validationResult, field.isEmpty() ? "[root]" : field, ValidationMessage.Type.error, reportMessage.getMessage());
        }
        return validationResult;
    }

    private static String getReportSchemaName(JsonNode reportMessageNode) {
        JsonNode schemaNode = reportMessageNode.get("schema");
        JsonNode schemaPointerNode = schemaNode == null ? null : schemaNode.get("pointer");
        return schemaPointerNode == null ? null : schemaPointerNode.asText();
    }

    /**
     * Returns an empty string when the message has no instance pointer, never null, so
     * field.isEmpty() above is safe.
     */
    private static String getFieldName(JsonNode reportMessageNode) {
        JsonNode instanceNode = reportMessageNode.get("instance");
        JsonNode pointerNode = instanceNode == null ? null : instanceNode.get("pointer");
        return jsonPointer2jsonPath(pointerNode);
    }

    /**
     * Converts a JSON pointer into the dotted field path used in messages:
     * <p>
     * 1. Transform "/properties" to ".properties"
     * 2. Transform "~1" to "/"
     * 3. Transform "~0" to "~"
     */
    private static String jsonPointer2jsonPath(JsonNode pointerNode) {
        if (pointerNode == null) {
            return "";
        }
        // Order matters: slashes become dots before "~1" is unescaped, so an escaped slash
        // survives. Example: "/paths/~1pets" becomes ".paths./pets".
        return pointerNode.asText().replace("/", ".").replace("~1", "/").replace("~0", "~");
    }

}
