/*
 * Base of every parameter kind in the model: holds name, description, type, whether it is required
 * or may repeat, example and default text, allowed values, and the numeric and length bounds. It
 * implements TypeSpecificAttributesHolder, so code written against that interface can read and set
 * the enumeration, length bounds and pattern without knowing the concrete class. Every field has a
 * plain setter and a fluent setter. The length setters come in BigInteger and Integer forms, which
 * behave differently on null. Jackson writes the fields in the listed order.
 */
package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef.model.interfaces.TypeSpecificAttributesHolder;

import java.math.BigInteger;
import java.util.List;

/**
 * A named, typed value sent with a call: the common part of path variables, query parameters,
 * headers and form parameters. The type is a primitive type name (see DefinitionType).
 */
@JsonPropertyOrder({
        "name",
        "description",
        "type",
        "required",
        "allowMultiple",
        "example",
        "defaultValue",
        "enumeration",
        "minimum",
        "maximum",
        "minLength",
        "maxLength",
        "pattern"
})
public class Parameter implements TypeSpecificAttributesHolder {
    public String name;
    public String description;
    public String type;
    // Primitive booleans default to false, so a parameter is optional and single-valued unless set
    // otherwise.
    public boolean required = false;
    public boolean allowMultiple = false;
    public String example;
    public String defaultValue;
    // Null when the parameter has none (the converters to RWADEF 3 keep it as is, and an empty
    // list would be written as an empty enum); only emitted when non-empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> enumeration;
    // Numeric bounds are kept as given (for example a BigDecimal from RAML, or the BigInteger or
    // BigDecimal of a RWADEF 3 numeric type); readers turn them into text or numbers as needed.
    public Object minimum;
    public Object maximum;
    // BigInteger so lengths beyond the int range can be kept; null means no bound, which is what
    // hasMinLength() tests.
    public BigInteger minLength;
    public BigInteger maxLength;
    public String pattern;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    // Named differently from the field; Jackson still finds the value through the public field
    // allowMultiple, so the JSON key stays "allowMultiple".
    public boolean allowsMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<String> getEnumeration() {
        return enumeration;
    }

    @Override
    public void setEnumeration(List<String> enumeration) {
        this.enumeration = enumeration;
    }

    public Object getMinimum() {
        return minimum;
    }

    public void setMinimum(Object minimum) {
        this.minimum = minimum;
    }

    public Object getMaximum() {
        return maximum;
    }

    public void setMaximum(Object maximum) {
        this.maximum = maximum;
    }

    @Override
    public boolean hasMinLength() {
        // True for any non-null value, including zero, so a minimum length of 0 still counts as
        // present.
        return null != minLength;
    }

    @Override
    public BigInteger getMinLength() {
        return minLength;
    }

    // Marked as the JSON setter so Jackson picks the BigInteger overload.
    @Override
    @JsonSetter
    public void setMinLength(BigInteger minLength) {
        this.minLength = minLength;
    }

    // Unlike the BigInteger overload, a null argument leaves the field unchanged: after
    // setMinLength(BigInteger.valueOf(5)), setMinLength((Integer) null) keeps 5, while
    // setMinLength((BigInteger) null) clears it.
    @Override
    public void setMinLength(Integer minLength) {
        // An int always fits in a BigInteger, so this conversion never loses a value.
        if (null != minLength) {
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
        if (null != maxLength) {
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

    // The fluent setters return Parameter, not the subclass, so a chain started on a
    // QueryParameter or Header gives back a Parameter and needs a cast to reach subclass methods.
    public Parameter name(String name) {
        this.name = name;
        return this;
    }

    public Parameter description(String description) {
        this.description = description;
        return this;
    }

    public Parameter type(String type) {
        this.type = type;
        return this;
    }

    public Parameter required(boolean required) {
        this.required = required;
        return this;
    }

    public Parameter allowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
        return this;
    }

    public Parameter example(String example) {
        this.example = example;
        return this;
    }

    public Parameter defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    // Passing an empty list is kept as is, but Jackson then writes no "enumeration" key, just as
    // for null.
    public Parameter enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public Parameter minimum(Object minimum) {
        this.minimum = minimum;
        return this;
    }

    public Parameter maximum(Object maximum) {
        this.maximum = maximum;
        return this;
    }

    // Unlike setMinLength(Integer), a null argument here clears the bound.
    public Parameter minLength(BigInteger minLength) {
        this.minLength = minLength;
        return this;
    }

    public Parameter maxLength(BigInteger maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public Parameter pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }
}
