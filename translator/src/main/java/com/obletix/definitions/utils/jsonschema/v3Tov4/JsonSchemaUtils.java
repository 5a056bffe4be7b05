/*
 * Turns JSON Schema text into the project's draft 4 Schema model and checks the result. The text
 * is first read with org.json only to find $schema, whose value selects a version constant; that
 * constant's parse method then does the real work. Draft 4 text is read straight into Schema with
 * a custom items deserializer. Draft 3 text is read into Jackson's JsonSchema and passed to the
 * draft 3 converter. Text with no version is tried as draft 4 and then as draft 3. The parsed tree
 * is then walked, and every schema reached must be a simple type or a $ref. Failures raise
 * JsonSchemaParseException or IllegalArgumentException, which the message-emitting entry point
 * turns into error messages.
 */
package com.obletix.definitions.utils.jsonschema.v3Tov4;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.types.AnySchema;
import com.google.common.base.CharMatcher;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.LegacyConversionMessage;
import com.obletix.definitions.utils.jsonschema.JsonSchemaParseException;
import com.obletix.definitions.utils.jsonschema.schema.Items;
import com.obletix.definitions.utils.jsonschema.schema.Schema;
import com.obletix.definitions.utils.jsonschema.schema.SimpleType;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSchemaUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonSchemaUtils.class);

	/**
	 * The one message is raised for both parse failures and rejected schemas. Its code and i18n
	 * key hold the same string.
	 */
	enum JsonSchemaUtilsMessage implements LegacyConversionMessage {
		ERROR_PARSING_JSON_SCHEMA("UTILS_ERROR_PARSING_JSON_SCHEMA", "UTILS_ERROR_PARSING_JSON_SCHEMA");
		private final String code;
		private final String i18nKey;

		JsonSchemaUtilsMessage(String code, String i18nKey) {
			this.code = code;
			this.i18nKey = i18nKey;
		}

		public String getI18nKey() {
			return i18nKey;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * Built once when the class loads by converting an unrestricted draft 3 schema. It stands in
	 * for empty item schemas, and the same instance is shared by every caller.
	 */
	private static final Schema anySchema_jsonSchema4 = JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(new AnySchema());

	public static final String JSON_SCHEMA_3_URL = "http://json-schema.org/draft-03/schema#";

	/**
	 * Unknown keys are ignored, so keywords that Schema or JsonSchema do not model do not fail the
	 * parse. The same mapper is shared by the draft 3 and draft 4 paths.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private enum JsonSchemaVersion {
		/**
		 * Patterns must match the whole $schema value. "hyper-" and the trailing "#" are optional,
		 * so ".../draft-03/hyper-schema" also selects this constant.
		 */
		DRAFT_3("http://json-schema.org/draft-03/(hyper-)?schema(#)?") {
			@Override
			public Schema parse(String schemaName, String schemaContent) {
				return JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(parseJsonSchema3(schemaName, schemaContent));
			}
		},
		DRAFT_4("http://json-schema.org/draft-04/(hyper-)?schema(#)?") {
			@Override
			public Schema parse(String schemaName, String schemaContent) {
				return parseJsonSchema4(schemaName, schemaContent);
			}
		},
		/**
		 * A URI without a draft number is handled as whatever current() returns, which is draft 4.
		 */
		CURRENT("http://json-schema.org/(hyper-)?schema(#)?") {
			@Override
			public Schema parse(String schemaName, String schemaContent) {
				return current().parse(schemaName, schemaContent);
			}
		},
		/**
		 * The empty pattern is never reached for an empty keyword, because fromSchemaKeyword
		 * returns UNKNOWN before it loops.
		 */
		UNKNOWN("") {
			@Override
			public Schema parse(String schemaName, String schemaContent) {
				return parseJsonSchemaWithVersionAutoDetect(schemaName, schemaContent);
			}
		};

		private final String schemaKeywordPattern;

		public static JsonSchemaVersion fromSchemaKeyword(String schemaKeyword) {
			if (EvalUtils.isNullOrEmpty(schemaKeyword))
				return UNKNOWN;

			// Constants are tried in declaration order and the first full match wins. A value that
			// matches none, such as a draft 6 URI, falls through to UNKNOWN.
			for (JsonSchemaVersion version : JsonSchemaVersion.values()) {
				if (Pattern.matches(version.schemaKeywordPattern, schemaKeyword)) {
					return version;
				}
			}
			return UNKNOWN;
		}

		public static JsonSchemaVersion current() {
			return DRAFT_4;
		}

		JsonSchemaVersion(String schemaKeywordPattern) {
			this.schemaKeywordPattern = schemaKeywordPattern;
		}

		public abstract Schema parse(String schemaName, String schemaContent);
	}

	/**
	 * Parse errors and rejected schemas become a global error message on the result; any other
	 * exception gives an empty result without a message.
	 */
	public static TranslationResult<Schema> parseJsonSchemaAndEmitMessages(String schemaName, String schemaContent) {
		try {
			return new TranslationResult<Schema>(parseJsonSchema(schemaName, schemaContent));
		} catch (JsonSchemaParseException e) {
			TranslationResult<Schema> translationResult = new TranslationResult<Schema>();
			JsonSchemaUtilsMessage.ERROR_PARSING_JSON_SCHEMA.addGlobalMessage(translationResult,
					ValidationMessage.Type.error, e.getMessage());
			return translationResult;
		} catch (IllegalArgumentException e) {
			TranslationResult<Schema> translationResult = new TranslationResult<Schema>();
			JsonSchemaUtilsMessage.ERROR_PARSING_JSON_SCHEMA.addGlobalMessage(translationResult,
					ValidationMessage.Type.error, e.getMessage());
			return translationResult;
		} catch (Exception e) {
			// Other errors are ignored here
			return new TranslationResult<Schema>();
		}
	}

	/**
	 *
	 * @param schemaName
	 *            Identifier for the schema that will be used in warning messages
	 * @param schemaContent
	 *            the json schema contents
	 * @return the parsed schema object
	 * @throw JsonSchemaParseException
	 */
	public static Schema parseJsonSchema(String schemaName, String schemaContent) {

		// This throws JsonSchemaParseException before any version-specific parsing if the text is
		// not a JSON object.
		JsonSchemaVersion jsonSchemaVersion = readSchemaVersion(schemaName, schemaContent);

		if (jsonSchemaVersion == JsonSchemaVersion.UNKNOWN) {
			LOGGER.warn(formatErrorMessage("The following JSON schema does not specify the version"
					+ " in which it is written so Draft 4 will be attempted", schemaName, schemaContent));
		} else if (jsonSchemaVersion == JsonSchemaVersion.CURRENT) {
			LOGGER.warn(formatErrorMessage(
					String.format("The following JSON schema refers to the 'current' version of JSON schema,"
							+ " which resolves to version '%s'", JsonSchemaVersion.current()),
					schemaName, schemaContent));
		}

		// The version-specific result is validated before it is returned, whichever parse path
		// produced it.
		Schema schema = jsonSchemaVersion.parse(schemaName, schemaContent);
		return checkValidJsonSchema(schema);
	}

	/**
	 * Get the schema version as described by <code>$schema</code>
	 *
	 * @return the version
	 * @throw JsonSchemaParseException
	 */
	private static JsonSchemaVersion readSchemaVersion(String schemaName, String schemaContent) {
		try {
			JSONObject schemaObject = new JSONObject(schemaContent);
			// optString returns an empty string when $schema is missing, and fromSchemaKeyword
			// maps that to UNKNOWN.
			String schemaKeywordValue = schemaObject.optString("$schema");
			if (EvalUtils.isNullOrEmpty(schemaName)) {
				schemaName = schemaObject.optString("title");
			}
			return JsonSchemaVersion.fromSchemaKeyword(schemaKeywordValue);
		} catch (JSONException e) {
			// A null name makes the message say "inline". formatErrorMessage then quotes the start
			// of the content instead of a name.
			String errorAdjective = (schemaName == null) ? "inline" : "following"; // for later messages
			throw schemaParseException("The " + errorAdjective + " schema is not a valid JSON", schemaName, schemaContent, e);
		}
	}

	public static Schema parseJsonSchema4(String schemaName, String schemaContent) {
		try {
			// The items deserializer is registered on the shared mapper before each read, so every
			// Items value in the tree goes through ItemsDeserializer.
			SimpleModule itemsModule = new SimpleModule().addDeserializer(Items.class, new ItemsDeserializer());

			mapper.registerModule(itemsModule);
			return mapper.readValue(schemaContent, Schema.class);
		} catch (Exception e) {
			String errorAdjective = (schemaName == null) ? "inline" : "following"; // for later messages
			throw schemaParseException("Unable to parse the " + errorAdjective + " JSON Schema", schemaName, schemaContent, e);
		}
	}

	public static JsonSchema parseJsonSchema3(String schemaName, String schemaContent) {
		try {
			return mapper.readValue(schemaContent, JsonSchema.class);
		} catch (Exception e) {
			String errorAdjective = (schemaName == null) ? "inline" : "following"; // for later messages
			throw schemaParseException("Unable to parse the " + errorAdjective + " JSON Schema", schemaName, schemaContent, e);
		}
	}

	/**
	 * Draft 4 items is either an array, which becomes positional ArrayItems, or a single object,
	 * which becomes SingleItems. In both cases each empty schema is replaced by the shared
	 * any-schema.
	 */
	public static class ItemsDeserializer extends JsonDeserializer<Items> {

		@Override
		public Items deserialize(JsonParser parser, DeserializationContext context) throws IOException {

			ObjectCodec mapper = parser.getCodec();
			JsonNode node = parser.readValueAs(JsonNode.class);

			if (node.isArray()) {
				Schema[] schemas = mapper.treeToValue(node, Schema[].class);

				for (int i = 0; i < schemas.length; i++) {
					schemas[i] = convertEmptySchemaToAnySchema(schemas[i]);
				}

				return new Items.ArrayItems(schemas);
			} else {
				Schema schema = convertEmptySchemaToAnySchema(mapper.treeToValue(node, Schema.class));
				return new Items.SingleItems(schema);
			}
		}
	}

	/**
	 * A schema equal to a freshly built Schema has no keyword set. For example, "items": {} gives
	 * the converted any-schema, which has a type and so passes checkValidJsonSchema.
	 */
	private static Schema convertEmptySchemaToAnySchema(Schema schema) {
		if (new Schema().equals(schema))
			return anySchema_jsonSchema4;
		else
			return schema;
	}

	/**
	 * Any draft 4 failure is logged and draft 3 is tried. If the draft 3 attempt also fails, its
	 * JsonSchemaParseException reaches the caller.
	 */
	private static Schema parseJsonSchemaWithVersionAutoDetect(String schemaName, String schemaContent) {
		try {
			return parseJsonSchema4(schemaName, schemaContent);
		} catch (Exception e) {
			LOGGER.warn(formatErrorMessage(
					"Parsing for the following JSON Schema failed using Draft 4 so Draft 3 will be attempted", schemaName,
					schemaContent));
			return JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(parseJsonSchema3(schemaName, schemaContent));
		}
	}

	/**
	 * With a name, the message ends with that name. Without one, newlines, tabs and spaces
	 * (including spaces inside strings) are removed from the content, and at most 100 characters
	 * are quoted. For example, 250 stripped characters give the first 100 followed by "...".
	 */
	private static String formatErrorMessage(String message, String schemaName, String schemaContent) {
		if (EvalUtils.isNullOrEmpty(schemaName)) {
			String unformattedSchemaContent = CharMatcher.anyOf("\n\t ").removeFrom(schemaContent);
			if (unformattedSchemaContent.length() < 100)
				return message + ": " + unformattedSchemaContent;
			else
				return message + " starting with: " + unformattedSchemaContent.substring(0, 100) + "...";
		} else {
			return message + ": " + schemaName;
		}
	}

	/**
	 * Logs the formatted message and then throws, so it never returns normally. Callers can still
	 * write it after throw.
	 */
	private static RuntimeException schemaParseException(String message, String schemaName, String schemaContent,
														 Exception cause) {
		String messageWithReference = formatErrorMessage(message, schemaName, schemaContent);
		LOGGER.warn(messageWithReference);
		throw new JsonSchemaParseException(messageWithReference, cause);
	}


	/**
	 * Recursion goes into properties only when the type is object, and into items only when the
	 * type is array. A null schema raises NullPointerException, which
	 * parseJsonSchemaAndEmitMessages turns into an empty result.
	 */
	private static Schema checkValidJsonSchema(Schema schema) {
		Objects.requireNonNull(schema);

		// A schema with no simple type passes only when it has a non-empty $ref. For example, a
		// properties entry with neither type nor $ref is rejected.
		if (!SimpleType.isSimpleType(schema.type) && EvalUtils.isNullOrEmpty(schema.$ref))
			throw new IllegalArgumentException(
					String.format("Schema type '%s' is neither a primitive type nor a ref.", schema.type));

		if (SimpleType.OBJECT.hasName(schema.type) && schema.properties != null) {
			for (Map.Entry<String,Schema> entry : schema.properties.entrySet()) {
				checkValidJsonSchema(entry.getValue());
			}
		}

		if (SimpleType.ARRAY.hasName(schema.type) && schema.items != null) {
			checkValidItemsAttribute(schema.items);
		}

		return schema;
	}

	private static void checkValidItemsAttribute(Items items) {
		if (items.isSingleItems())
			checkValidJsonSchema(items.asSingleItems().getSchema());
		else if (items.isArrayItems()) {
			for (Schema schema : items.asArrayItems().getSchemas()) {
				checkValidJsonSchema(schema);
			}
		}
	}

}
