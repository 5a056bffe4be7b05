/*
 * Models the "items" keyword as one of two subclasses: SingleItems wraps one schema and ArrayItems
 * wraps an array of schemas. Callers test the kind with isSingleItems or isArrayItems and then
 * cast with asSingleItems or asArrayItems. Through @JsonValue each subclass is written as only its
 * wrapped value, so the JSON takes the keyword's two shapes. Equality and hashing compare
 * contents, not identity.
 */
package com.obletix.definitions.utils.jsonschema.schema;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Objects;

/**
 * The "items" keyword: one schema for every item, or an array of schemas, one per position.
 * Reading goes through JsonSchemaUtils.ItemsDeserializer.
 */
public abstract class Items {

    public boolean isSingleItems() {
        return false;
    }

    public boolean isArrayItems() {
        return false;
    }

    /**
     * The cast throws ClassCastException on an ArrayItems, so check isSingleItems first;
     * asArrayItems works the same way the other way round.
     */
    public SingleItems asSingleItems() {
        return (SingleItems) this;
    }

    public ArrayItems asArrayItems() {
        return (ArrayItems) this;
    }

    public static class SingleItems extends Items {
        private final Schema schema;

        public SingleItems(Schema schema) {
            this.schema = schema;
        }

        @JsonValue
        public Schema getSchema() {
            return schema;
        }

        @Override
        public boolean isSingleItems() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SingleItems && Objects.equals(schema, ((SingleItems) o).schema);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(schema);
        }
    }

    public static class ArrayItems extends Items {
        private final Schema[] schemas;

        public ArrayItems(Schema[] schemas) {
            this.schemas = schemas;
        }

        @JsonValue
        public Schema[] getSchemas() {
            return schemas;
        }

        @Override
        public boolean isArrayItems() {
            return true;
        }

        public boolean hasOneElement() {
            return schemas.length == 1;
        }

        /**
         * The schema of an array that holds exactly one.
         */
        public Schema getAsSingleItemsSchema() {
            // Throws ArrayIndexOutOfBoundsException on an empty array, so callers check
            // hasOneElement first.
            return schemas[0];
        }

        @Override
        public boolean equals(Object o) {
            // Arrays.equals compares the schemas element by element with Schema.equals. A
            // one-element ArrayItems never equals a SingleItems that holds the same schema.
            return o instanceof ArrayItems && Arrays.equals(schemas, ((ArrayItems) o).schemas);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(schemas);
        }
    }
}
