/*
 * Holds one named property of a definition: its type, how many times it may occur, value bounds,
 * string-length and pattern constraints, allowed values and nested child properties, and it is
 * read and written by Jackson. Every field is public and can also be reached through bean getters
 * and setters, which Jackson uses, and through fluent methods that return this for chaining.
 * Occurrence is stored only as minOccurs and maxOccurs. isList, isRequired, setList, setRequired
 * and required convert between those numbers and booleans. The annotations on the getters decide
 * which empty or default values are left out of the output.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef.model.interfaces.TypeSpecificAttributesHolder;
import com.obletix.definitions.utils.model.NamedElement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({
        "name",
        "description",
        "type",
        "minOccurs",
        "maxOccurs",
        "uniqueItems",
        "example",
        "defaultValue",
        "enumeration",
        "min",
        "max",
        "minLength",
        "maxLength",
        "pattern",
        "properties"
})
public class Property implements NamedElement, TypeSpecificAttributesHolder {
    public String defaultValue;
    public String description;
    public List<String> enumeration = new ArrayList<>();
    public String example;
    public String max;
    // With maxOccurs 1 and minOccurs 0, a new Property is an optional single value, so both isList
    // and isRequired are false.
    public Integer maxOccurs = 1;
    public String min;
    public Integer minOccurs = 0;
    public String name;
    // Nested child properties; the list starts empty, so getProperties returns null only after a
    // caller sets it to null.
    public List<Property> properties = new ArrayList<>();
    public String type;
    public boolean uniqueItems = false;
    // A null minLength or maxLength means no constraint; hasMinLength and hasMaxLength test
    // exactly this.
    public BigInteger minLength;
    public BigInteger maxLength;
    public String pattern;

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    // NON_EMPTY leaves the enumeration out of the output when it is null or has no entries.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> getEnumeration() {
        return enumeration;
    }

    public String getExample() {
        return example;
    }

    public String getMax() {
        return max;
    }

    public Integer getMaxOccurs() {
        return maxOccurs;
    }

    public String getMin() {
        return min;
    }

    public Integer getMinOccurs() {
        return minOccurs;
    }

    @Override
    public String getName() {
        return name;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Property> getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    // NON_DEFAULT writes uniqueItems only when it is true.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isUniqueItems() {
        return uniqueItems;
    }


    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setEnumeration(List<String> enumeration) {
        this.enumeration = enumeration;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMaxOccurs(Integer maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMinOccurs(Integer minOccurs) {
        this.minOccurs = minOccurs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueItems(boolean uniqueItems) {
        this.uniqueItems = uniqueItems;
    }

    @JsonIgnore
    public boolean isList() {
        // -1 or any count above 1 counts as a list: maxOccurs 1 gives false, while 5 and -1 give
        // true; null gives false instead of throwing on unboxing.
        return maxOccurs != null && (maxOccurs == -1 || maxOccurs > 1);
    }

    @JsonIgnore
    public boolean isRequired() {
        // Only an exact 1 counts as required, so a minOccurs of 2 returns false.
        return minOccurs != null && minOccurs == 1;
    }

    @JsonIgnore
    public void setList(boolean list) {
        // setList(true) stores -1 rather than a count, and setList(false) resets the value to 1,
        // so any earlier bound such as 5 is lost.
        maxOccurs = list ? -1 : 1;
    }

    @JsonIgnore
    public void setRequired(boolean required) {
        minOccurs = required ? 1 : 0;
    }

    @Override
    public boolean hasMinLength() {
        return null != minLength;
    }

    @Override
    public BigInteger getMinLength() {
        return minLength;
    }

    // @JsonSetter makes this BigInteger overload, rather than the Integer one, the setter Jackson
    // uses for minLength.
    @Override
    @JsonSetter
    public void setMinLength(BigInteger minLength) {
        this.minLength = minLength;
    }

    @Override
    public void setMinLength(Integer minLength) {
        // A null Integer leaves the current value unchanged, while the BigInteger overload stores
        // null and clears it.
        if(null != minLength) {
            this.minLength = BigInteger.valueOf(minLength);
        }
    }

    @Override
    public boolean hasMaxLength() {
        return null != maxLength;
    }

    @Override
    public BigInteger getMaxLength() {
        return maxLength;
    }

    @Override
    @JsonSetter
    public void setMaxLength(BigInteger maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setMaxLength(Integer maxLength) {
        // As with minLength, a null Integer is ignored here instead of clearing the field.
        if(null != maxLength) {
            this.maxLength = BigInteger.valueOf(maxLength);
        }
    }

    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    // The fluent methods below assign the field directly and return this, so calls can be chained
    // while building a Property.
    public Property defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public Property description(String description) {
        this.description = description;
        return this;
    }

    public Property enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public Property example(String example) {
        this.example = example;
        return this;
    }

    public Property max(String max) {
        this.max = max;
        return this;
    }

    public Property maxOccurs(Integer maxOccurs) {
        this.maxOccurs = maxOccurs;
        return this;
    }

    public Property min(String min) {
        this.min = min;
        return this;
    }

    public Property minOccurs(Integer minOccurs) {
        this.minOccurs = minOccurs;
        return this;
    }

    @JsonIgnore
    public Property required(Boolean required) {
        // A null flag is treated as false, giving minOccurs 0; any call replaces whatever
        // minOccurs was set before.
        if (required == null) {
            minOccurs = 0;
        } else {
            minOccurs = required ? 1 : 0;
        }
        return this;
    }

    public Property name(String name) {
        this.name = name;
        return this;
    }

    public Property properties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public Property type(String type) {
        this.type = type;
        return this;
    }

    public Property uniqueItems(boolean uniqueItems) {
        this.uniqueItems = uniqueItems;
        return this;
    }

    public Property minLength(BigInteger minLength) {
        this.minLength = minLength;
        return this;
    }

    public Property maxLength(BigInteger maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public Property pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }
}
