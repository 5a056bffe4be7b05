/*
 * Holds a draft-4 JSON schema as public fields, one per keyword. Under @JsonInclude NON_NULL,
 * Jackson writes only the keywords that are set. equals and hashCode both work from keywords(),
 * which lists every field in a fixed order, so the two methods agree.
 */
package com.obletix.definitions.utils.jsonschema.schema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * A JSON schema (draft 4): one public field per keyword, null when the keyword is absent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Schema {

    public String id;

    public String $schema;

    public String $ref;

    public String title;

    public String description;

    @JsonProperty("default")
    public Object _default;

    public BigDecimal multipleOf;

    public BigDecimal maximum;

    public Boolean exclusiveMaximum;

    public BigDecimal minimum;

    public Boolean exclusiveMinimum;

    public BigInteger maxLength;

    public BigInteger minLength;

    public String pattern;

    public BooleanOrSchema additionalItems;

    public Items items;

    public BigInteger maxItems;

    public BigInteger minItems;

    public Boolean uniqueItems;

    public List<String> required;

    public BooleanOrSchema additionalProperties;

    public Properties properties;

    public PatternProperties patternProperties;

    public Dependencies dependencies;

    @JsonProperty("enum")
    public List<Object> _enum;

    public String type;

    public String format;

    public List<Schema> anyOf;

    /**
     * A field left out of this array would be ignored by both equals and hashCode. Nested schemas,
     * lists and maps are compared through their own equals, so two separately built trees with the
     * same keywords are equal.
     */
    private Object[] keywords() {
        return new Object[] {id, $schema, $ref, title, description, _default, multipleOf, maximum,
                exclusiveMaximum, minimum, exclusiveMinimum, maxLength, minLength, pattern, additionalItems,
                items, maxItems, minItems, uniqueItems, required, additionalProperties, properties,
                patternProperties, dependencies, _enum, type, format, anyOf};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Schema && Arrays.equals(keywords(), ((Schema) o).keywords());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keywords());
    }
}
