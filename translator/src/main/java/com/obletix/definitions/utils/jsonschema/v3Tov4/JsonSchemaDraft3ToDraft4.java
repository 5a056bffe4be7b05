/*
 * Converts a schema read by the Jackson JSON Schema module, which follows draft 3, into the
 * project's own draft 4 Schema model. The public entry point builds one Schema field by field and
 * calls itself for every nested schema it meets: union elements, items, properties, pattern
 * properties, additional items or properties, and schema dependencies. Keywords that draft 4 moved
 * or renamed are rewritten on the way: union types become anyOf, per-property required flags
 * become one required list, and divisibleBy becomes multipleOf. Empty inputs are turned into null,
 * so keywords that were absent stay absent. The class keeps no state other than its logger.
 */
package com.obletix.definitions.utils.jsonschema.v3Tov4;

import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.utils.jsonschema.schema.BooleanOrSchema;
import com.obletix.definitions.utils.jsonschema.schema.Dependencies;
import com.obletix.definitions.utils.jsonschema.schema.Items;
import com.obletix.definitions.utils.jsonschema.schema.PatternProperties;
import com.obletix.definitions.utils.jsonschema.schema.Properties;
import com.obletix.definitions.utils.jsonschema.schema.Schema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSchemaDraft3ToDraft4 {
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonSchemaDraft3ToDraft4.class);

	public static Schema jsonSchemaV3ToV4(JsonSchema schema3) {
		Schema schema4 = new Schema();

		schema4.$ref = schema3.get$ref();

		// The draft 3 $schema value itself is not copied. Any non-null value is replaced by the
		// draft 4 URI, so the output always claims draft 4.
		if(schema3.get$schema() != null)
			schema4.$schema = "http://json-schema.org/draft-04/schema#";

		schema4.description = schema3.getDescription();

		schema4.id = schema3.getId();

		// Only simple-type schemas carry a single type, default and title. A union schema has no
		// single type, so type stays null and its members go to anyOf.
		if (schema3.isSimpleTypeSchema()) {
			schema4.type = schema3.getType().value();
			schema4._default = schema3.asSimpleTypeSchema().getDefault();
			schema4.title = schema3.asSimpleTypeSchema().getTitle();
		} else if (schema3.isUnionTypeSchema()) {
			// Draft 3 union types become anyOf in draft 4
			schema4.anyOf = nonEmptyListOfSchemas(schema3.asUnionTypeSchema().getElements());
		}

		if (schema3.isValueTypeSchema()) {
			schema4._enum = nonEmptyList(schema3.asValueSchemaSchema().getEnums());
			// Objects.toString with a null default leaves format null when none is set. Otherwise
			// it stores the format's string form.
			schema4.format = Objects.toString(schema3.asValueSchemaSchema().getFormat(), null);
		} else if (schema3.isContainerTypeSchema()) {
			schema4._enum = nonEmptyList(schema3.asContainerSchema().getEnums());
		}

		// The else-if chain applies at most one kind of type-specific keyword set per schema.
		// Integer schemas take the number branch, because the module's integer schema extends its
		// number schema.
		if (schema3.isArraySchema()) {
			schema4.additionalItems = convertAdditionalItems(schema3.asArraySchema().getAdditionalItems());

			// Draft 3 items is either one schema applied to every element or a tuple of positional
			// schemas. When items is missing, neither branch runs and items stays null.
			if (schema3.asArraySchema().getItems() != null && schema3.asArraySchema().getItems().isSingleItems()) {
				schema4.items = convert(schema3.asArraySchema().getItems().asSingleItems());
			} else if (schema3.asArraySchema().getItems() != null && schema3.asArraySchema().getItems().isArrayItems())
				schema4.items = convert(schema3.asArraySchema().getItems().asArrayItems());

			schema4.maxItems = bigInteger(schema3.asArraySchema().getMaxItems());
			schema4.minItems = bigInteger(schema3.asArraySchema().getMinItems());
			// The Boolean is copied as is, so an unset uniqueItems stays null rather than false.
			schema4.uniqueItems = schema3.asArraySchema().getUniqueItems();

		} else if (schema3.isObjectSchema()) {
			schema4.properties = nonEmptyProperties(schema3.asObjectSchema().getProperties());
			schema4.patternProperties = nonEmptyPatternProperties(schema3.asObjectSchema().getPatternProperties());
			schema4.additionalProperties = convertAdditionalProperties(schema3.asObjectSchema().getAdditionalProperties());
			schema4.required = convertRequired(schema3.asObjectSchema().getProperties()); //In V3 this is an attribute of property
			schema4.dependencies = convertDependencies(schema3.asObjectSchema().getDependencies());

		} else if (schema3.isNumberSchema()) {

			schema4.maximum = bigDecimal(schema3.asNumberSchema().getMaximum());
			schema4.exclusiveMaximum = schema3.asNumberSchema().getExclusiveMaximum();
			schema4.minimum = bigDecimal(schema3.asNumberSchema().getMinimum());
			schema4.exclusiveMinimum = schema3.asNumberSchema().getExclusiveMinimum();

			if (schema3.isIntegerSchema()) {
				// Only integer schemas expose divisibleBy here, so a plain number schema never
				// gets a multipleOf.
				schema4.multipleOf = bigDecimal(schema3.asIntegerSchema().getDivisibleBy());
			}

		} else if (schema3.isStringSchema()) {

			schema4.maxLength = bigInteger(schema3.asStringSchema().getMaxLength());
			schema4.minLength = bigInteger(schema3.asStringSchema().getMinLength());
			schema4.pattern = schema3.asStringSchema().getPattern();

		}

		return schema4;
	}

	public static Items.SingleItems convert(ArraySchema.SingleItems jacksonItems) {
		return new Items.SingleItems(jsonSchemaV3ToV4(jacksonItems.getSchema()));
	}

	/**
	 * Keeps the tuple order: the schema at position i is converted into position i of the new
	 * array.
	 */
	public static Items.ArrayItems convert(ArraySchema.ArrayItems jacksonItems) {
		JsonSchema[] jacksonSchemas = jacksonItems.getJsonSchemas();

		Schema[] schemas = new Schema[jacksonSchemas.length];
		for (int i = 0; i < jacksonSchemas.length; i++) {
			schemas[i] = jsonSchemaV3ToV4(jacksonSchemas[i]);
		}

		return new Items.ArrayItems(schemas);
	}

	/**
	 * Treats an unset flag as false. For example, a property whose required is null does not count
	 * as required.
	 */
	private static boolean bool(Boolean b) {
		return MoreObjects.firstNonNull(b, false);
	}

	/**
	 * BigDecimal.valueOf(double) goes through Double.toString, so 0.1 becomes exactly 0.1 and not
	 * the long binary expansion of the double.
	 */
	private static BigDecimal bigDecimal(Double d) {
		return d == null ? null : BigDecimal.valueOf(d);
	}

	private static BigDecimal bigDecimal(Integer i) {
		return i == null ? null : BigDecimal.valueOf(i);
	}

	private static BigInteger bigInteger(Integer i) {
		return i == null ? null : BigInteger.valueOf(i);
	}

	/**
	 * Copies the elements into a new list, so the result does not share the source collection. An
	 * empty collection gives null, which drops the enum keyword.
	 */
	private static List<Object> nonEmptyList(Collection<?> items) {
		return items.isEmpty() ? null : new ArrayList<>(items);
	}

	private static List<Schema> nonEmptyListOfSchemas(JsonSchema[] schemas3) {
		if (schemas3 == null || schemas3.length == 0)
			return null;

		List<Schema> schemas4 = new ArrayList<>();
		for (JsonSchema subschema3 : schemas3) {
			schemas4.add(jsonSchemaV3ToV4(subschema3));
		}
		return schemas4;
	}

	private static Properties nonEmptyProperties(Map<String, JsonSchema> properties3) {
		if (properties3 == null || properties3.isEmpty())
			return null;

		Properties properties4 = new Properties();
		copyMapOfSchemas(properties3, properties4);
		return properties4;
	}

	private static PatternProperties nonEmptyPatternProperties(Map<String, JsonSchema> patternProperties3) {
		if (patternProperties3 == null || patternProperties3.isEmpty())
			return null;

		PatternProperties patternProperties4 = new PatternProperties();
		copyMapOfSchemas(patternProperties3, patternProperties4);
		return patternProperties4;
	}

	/**
	 * Each key is kept and its schema is converted recursively. A key already present in dest is
	 * overwritten.
	 */
	private static void copyMapOfSchemas(Map<String, JsonSchema> src, Map<String, Schema> dest) {
		for (Map.Entry<String, JsonSchema> property : src.entrySet()) {
			dest.put(property.getKey(), jsonSchemaV3ToV4(property.getValue()));
		}
	}

	/**
	 * Maps the three draft 3 forms: absent gives null, "no additional properties" gives false, and
	 * a schema gives that schema converted. Any other subclass is logged and dropped.
	 */
	private static BooleanOrSchema convertAdditionalProperties(ObjectSchema.AdditionalProperties additionalProperties) {
		if (additionalProperties == null) {
			return null;
		} else if (additionalProperties instanceof ObjectSchema.NoAdditionalProperties) {
			return new BooleanOrSchema(false);
		} else if (additionalProperties instanceof ObjectSchema.SchemaAdditionalProperties) {
			JsonSchema additionalItemsSchema = ((ObjectSchema.SchemaAdditionalProperties) additionalProperties)
					.getJsonSchema();
			return new BooleanOrSchema(jsonSchemaV3ToV4(additionalItemsSchema));
		} else {
			LOGGER.warn("Unrecognized kind of additionalProperties: " + additionalProperties.getClass());
			return null;
		}
	}

	private static BooleanOrSchema convertAdditionalItems(ArraySchema.AdditionalItems additionalItems) {
		if (additionalItems == null) {
			return null;
		} else if (additionalItems instanceof ArraySchema.NoAdditionalItems) {
			return new BooleanOrSchema(false);
		} else if (additionalItems instanceof ArraySchema.SchemaAdditionalItems) {
			JsonSchema additionalItemsSchema = ((ArraySchema.SchemaAdditionalItems) additionalItems).getJsonSchema();
			return new BooleanOrSchema(jsonSchemaV3ToV4(additionalItemsSchema));
		} else {
			LOGGER.warn("Unrecognized kind of additionalItems: " + additionalItems.getClass());
			return null;
		}
	}

	/**
	 * For example, properties a with required true and b with required unset give the list ["a"].
	 * If no property is required the result is null, not an empty list, so no required keyword is
	 * emitted.
	 */
	private static List<String> convertRequired(Map<String, JsonSchema> properties3) {
		if (properties3 == null || properties3.isEmpty())
			return null;

		List<String> required4 = new ArrayList<>();

		for (Map.Entry<String, JsonSchema> property : properties3.entrySet()) {
			if (bool(property.getValue().getRequired()))
				required4.add(property.getKey());
		}

		return required4.isEmpty() ? null : required4;
	}

	/**
	 * Only schema dependencies are carried over. Simple (property-name) dependencies are logged
	 * and skipped, so a map holding only simple ones gives an empty, non-null Dependencies.
	 */
	private static Dependencies convertDependencies(Map<String, Object> dependencies3) {
		if (dependencies3 == null || dependencies3.isEmpty())
			return null;

		Dependencies dependencies4 = new Dependencies();

		dependencies3.forEach((depender, dependsOn) -> {
			if (dependsOn instanceof ObjectSchema.SchemaDependency) {
				ObjectSchema.SchemaDependency schemaDependency3 = (ObjectSchema.SchemaDependency) dependsOn;
				dependencies4.put(depender, jsonSchemaV3ToV4(schemaDependency3.getParentMustMatch()));
			} else if (dependsOn instanceof ObjectSchema.SimpleDependency) {
				ObjectSchema.SimpleDependency simpleDependency3 = (ObjectSchema.SimpleDependency) dependsOn;
				LOGGER.warn("Ignoring simple dependency (not supported): " + simpleDependency3.getDepender());
			} else {
				LOGGER.warn("Unrecognized kind of dependency: " + dependsOn.getClass());
			}
		});

		return dependencies4;

	}

}
