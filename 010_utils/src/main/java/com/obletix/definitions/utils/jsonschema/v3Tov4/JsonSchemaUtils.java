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

/** Various utility methods related to JSON Schema. */
public class JsonSchemaUtils {
  /**
   * Message codes for JSON Schema parse failures. Code and i18n key share one value, so renaming
   * one without the other changes how the message is looked up.
   */
  enum JsonSchemaUtilsMessage implements LegacyConversionMessage {
    ERROR_PARSING_JSON_SCHEMA("UTILS_ERROR_PARSING_JSON_SCHEMA", "UTILS_ERROR_PARSING_JSON_SCHEMA");

    private final String code;
    private final String i18nKey;

    JsonSchemaUtilsMessage(String code, String i18nKey) {
      this.code = code;
      this.i18nKey = i18nKey;
    }

    @Override
    public String getI18nKey() {
      return i18nKey;
    }

    @Override
    public String getCode() {
      return code;
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(JsonSchemaUtils.class);

  /** V4 schema for the AnySchemaType */
  private static final Schema anySchema_jsonSchema4 = JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(new AnySchema());

  /** Draft 3 version URL */
  public static final String JSON_SCHEMA_3_URL = "http://json-schema.org/draft-03/schema#";

  /**
   * One mapper shared by every parse in this class. Unknown keywords are ignored instead of
   * failing, so a schema that carries extra or vendor properties still parses.
   */
  private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  // Only used internally by the #parseJsonSchema() method below.
  private enum JsonSchemaVersion {
    /**
     * The patterns are full-string regexes passed to Pattern.matches, so the whole $schema value
     * must match. Here "hyper-" and the trailing "#" are both optional.
     */
    DRAFT_3("http://json-schema.org/draft-03/(hyper-)?schema(#)?") {
      @Override
      public Schema parse(String schemaName, String schemaContent) {
        return JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(parseJsonSchema3(schemaName, schemaContent));
      }
    }, DRAFT_4("http://json-schema.org/draft-04/(hyper-)?schema(#)?") {
      @Override
      public Schema parse(String schemaName, String schemaContent) {
        return JsonSchemaUtils.parseJsonSchema4(schemaName, schemaContent);
      }
    }, CURRENT("http://json-schema.org/(hyper-)?schema(#)?") {
      // Always resolves to the current version of json schema.
      @Override
      public Schema parse(String schemaName, String schemaContent) {
        // Delegates to whatever current() returns, so changing current() changes how "current"
        // schemas are parsed with no edit here.
        return current().parse(schemaName, schemaContent);
      }
    }, UNKNOWN("") {
      @Override
      public Schema parse(String schemaName, String schemaContent) {
        // Tries Draft 4 first and falls back to Draft 3 only if Draft 4 parsing throws.
        return JsonSchemaUtils.parseJsonSchemaWithVersionAutoDetect(schemaName, schemaContent);
      }
    };

    private final String schemaKeywordPattern;

    public static JsonSchemaVersion fromSchemaKeyword(String schemaKeyword) {
      if (EvalUtils.isNullOrEmpty(schemaKeyword)) {
        return UNKNOWN;
      }

      // Checked in declaration order, returning the first match. The patterns cannot overlap:
      // CURRENT needs "(hyper-)?schema" straight after "json-schema.org/", which a draft path
      // never has.
      for (JsonSchemaVersion version: JsonSchemaVersion.values()) {
        if (Pattern.matches(version.schemaKeywordPattern, schemaKeyword)) {
          return version;
        }
      }

      return UNKNOWN;
    }

    /**
     * @return the 'current' draft version of JSON Schema.
     */
    public static JsonSchemaVersion current() {
      return DRAFT_4;
    }

    JsonSchemaVersion(final String schemaKeywordPattern) {
      this.schemaKeywordPattern = schemaKeywordPattern;
    }

    public abstract Schema parse(String schemaName, String schemaContent);
  }

  /** Returns a {@link TranslationResult} for the given {@code schemaName} and {@code schemaContent}. If the
   *  schema can't be parsed, the result holds a global error message; any other failure gives an
   *  empty translation result.
   */
  public static TranslationResult<Schema> parseJsonSchemaAndEmitMessages(String schemaName, String schemaContent) {
    try {
      return new TranslationResult<>(parseJsonSchema(schemaName, schemaContent));
    } catch (JsonSchemaParseException e) {
      TranslationResult<Schema> translationResult = new TranslationResult<>();
      JsonSchemaUtilsMessage.ERROR_PARSING_JSON_SCHEMA.addGlobalMessage(
        translationResult, ValidationMessage.Type.error, e.getMessage());
      return translationResult;
    } catch (Exception e) { // Catch any other exception and return empty result.
      return new TranslationResult<>();
    }
  }

  /**
   * Parse the given schema content and return the parsed schema if there
   * are no errors. Schemas written in DRAFT 3 or DRAFT 4 are supported. A
   * {@link com.obletix.definitions.utils.jsonschema.JsonSchemaParseException} will be
   * thrown for schemas that can't be parsed. The draft used for parsing is
   * dependent on the JSON Schema version specified by the schema, if there is one.
   *
   * @param schemaName the name of the schema to parse
   * @param schemaContent the content of the schema to parse
   * @return the parsed schema
   */
  public static Schema parseJsonSchema(String schemaName, String schemaContent) {
    JsonSchemaVersion jsonSchemaVersion = readSchemaVersion(schemaName, schemaContent);

    if (jsonSchemaVersion == JsonSchemaVersion.UNKNOWN) {
      // No $schema keyword was found, so warn that Draft 4 will be attempted:
      LOGGER.warn(formatErrorMessage("The following JSON schema does not specify the version in "
          + "which it is written so Draft 4 will be attempted", schemaName, schemaContent));
    } else if (jsonSchemaVersion == JsonSchemaVersion.CURRENT) {
      LOGGER.warn(formatErrorMessage(String.format(
          "The following JSON schema refers to the 'current' version of JSON schema, which "
        + "resolves to version '%s'", JsonSchemaVersion.current()), schemaName, schemaContent));
    }

    // The parsed schema is always validated before it is returned, whichever draft was used.
    Schema schema = jsonSchemaVersion.parse(schemaName, schemaContent);
    return checkValidJsonSchema(schema);
  }

  /**
   * Content that is not a JSON object fails here, before any draft parser runs. A missing $schema
   * gives an empty string, which maps to UNKNOWN.
   */
  private static JsonSchemaVersion readSchemaVersion(String schemaName, String schemaContent) {
    try {
      JSONObject schemaObject = new JSONObject(schemaContent);
      String schemaKeywordValue = schemaObject.optString("$schema");

      if (EvalUtils.isNullOrEmpty(schemaName)) {
        // Only reassigns the local copy, so the title never reaches the caller's messages. It only
        // affects the null check in the catch block below.
        schemaName = schemaObject.optString("title");
      }

      return JsonSchemaVersion.fromSchemaKeyword(schemaKeywordValue);
    } catch (JSONException e) {
      // A null name counts as an inline schema, and formatErrorMessage then quotes the start of
      // the content instead.
      String errorAdjective = (schemaName == null ? "inline" : "following");
      throw schemaParseException("The " + errorAdjective + " schema is not a valid JSON",
        schemaName, schemaContent, e);
    }
  }

  /**
   * Parse the given Json Schema String and return the parsed Schema if there
   * are no errors. A {@link com.obletix.definitions.utils.jsonschema.JsonSchemaParseException}
   * will be thrown for Json Schemas that can't be parsed.
   *
   * @param schemaName the name of the schema to parse
   * @return the parsed Json Schema Object Model
   */
  public static Schema parseJsonSchema4(String schemaName, String schemaContent) {
    try {
      SimpleModule itemsModule = new SimpleModule()
        .addDeserializer(Items.class, new ItemsDeserializer());

      // Registers the Items deserializer on the shared static mapper on every call, so each call
      // adds the module to the same mapper again.
      mapper.registerModule(itemsModule);
      return mapper.readValue(schemaContent, Schema.class);
    } catch (Exception e) {
      String errorAdjective = (schemaName == null ? "inline" : "following");
      throw schemaParseException("Unable to parse the " + errorAdjective + " JSON Schema",
        schemaName, schemaContent, e);
    }
  }

  public static JsonSchema parseJsonSchema3(String schemaName, String schemaContent) {
    try {
      // Parsed into Jackson's own JsonSchema model. Callers convert the result to Draft 4 with
      // JsonSchemaDraft3ToDraft4.
      return mapper.readValue(schemaContent, JsonSchema.class);
    } catch (Exception e) {
      String errorAdjective = (schemaName == null ? "inline" : "following");
      throw schemaParseException("Unable to parse the " + errorAdjective + " JSON Schema",
        schemaName, schemaContent, e);
    }
  }

  /**
   * An "items" value may be either an array of schemas (tuple form) or a single schema, and each
   * case yields its own Items subtype.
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
   * An empty schema like {} means "any value", so it is replaced by the shared converted AnySchema
   * instance.
   */
  private static Schema convertEmptySchemaToAnySchema(Schema schema) {
    if (new Schema().equals(schema)) {
      return anySchema_jsonSchema4;
    }

    return schema;
  }

  private static Schema parseJsonSchemaWithVersionAutoDetect(String schemaName, String schemaContent) {
    try {
      return parseJsonSchema4(schemaName, schemaContent);
    } catch (Exception e) {
      LOGGER.warn(formatErrorMessage(
          "Parsing for the following JSON Schema failed using Draft 4 so Draft 3 will be attempted",
          schemaName,
          schemaContent));

      // If the Draft 3 parse also fails, its exception propagates, so the error message refers to
      // the Draft 3 attempt.
      return JsonSchemaDraft3ToDraft4.jsonSchemaV3ToV4(parseJsonSchema3(schemaName, schemaContent));
    }
  }

  private static String formatErrorMessage(String message, String schemaName, String schemaContent) {
    if (EvalUtils.isNullOrEmpty(schemaName)) {
      // Removes newlines, tabs and spaces before quoting, so the content is shown on one line. For
      // example, 150 such characters get cut to 100 plus "...".
      String unformattedSchemaContent = CharMatcher.anyOf("\n\t ").removeFrom(schemaContent);

      // Print the first 100 characters of the content to help the
      // user figure out which schema it is:
      if (unformattedSchemaContent.length() < 100) {
        return message + ": " + unformattedSchemaContent;
      } else {
        return message + " starting with: "
          + unformattedSchemaContent.substring(0, 100) + "...";
      }
    }

    return message + ": " + schemaName;
  }

  /**
   * Declared to return an exception, but it always throws itself after logging the message.
   * Callers write "throw" only to satisfy the compiler.
   */
  private static RuntimeException schemaParseException(String message, String schemaName, String schemaContent,
                                                       Exception cause) {
    String messageWithReference = formatErrorMessage(message, schemaName, schemaContent);
    LOGGER.warn(messageWithReference);
    throw new JsonSchemaParseException(messageWithReference, cause);
  }

  /**
   * Recursive check: the root, object properties and array items must each have a simple type or a
   * $ref. Property schemas are checked only when the type is "object".
   */
  private static Schema checkValidJsonSchema(Schema schema) {
    Objects.requireNonNull(schema);

    // Validate that either it's a simple type or it has a ref
    if (!SimpleType.isSimpleType(schema.type) && EvalUtils.isNullOrEmpty(schema.$ref)) {
      throw new IllegalArgumentException(String.format(
        "Schema type '%s' is neither a primitive type nor a ref.", schema.type));
    }

    // Validate the types of the properties
    if (SimpleType.OBJECT.hasName(schema.type) && schema.properties != null) {
      for (Map.Entry<String, Schema> entry : schema.properties.entrySet()) {
        checkValidJsonSchema(entry.getValue());
      }
    }

    // Validate the types in the items
    if (SimpleType.ARRAY.hasName(schema.type) && schema.items != null) {
      // An array schema may omit items, so items are checked only when present.
      checkValidItemsAttribute(schema.items);
    }

    return schema;
  }

  private static void checkValidItemsAttribute(Items items) {
    if (items.isSingleItems()) {
        checkValidJsonSchema(items.asSingleItems().getSchema());
      } else if (items.isArrayItems()) {
        for (Schema schema : items.asArrayItems().getSchemas()) {
          checkValidJsonSchema(schema);
        }
      }
  }
}
