/*
 * A catch-all data type that keeps its type name as a free string and holds every constraint any
 * type might use: array bounds, string length, numeric limits, enums, nested properties and
 * examples. Jackson reads and writes the public fields directly, and the fluent methods set one
 * field each and return this. Those fluent methods store three booleans as null when they equal
 * their default, and the matching is-methods read null back as that default. isReference and
 * isArray judge only the type string.
 */
package com.obletix.definitions.rwadef30.genericModel.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef30.model.Example;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3ReferenceHelper;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixes the output order of the listed properties; fileTypes, additionalProperties and mediaTypes
 * are not listed, so Jackson writes them after these.
 */
@JsonPropertyOrder({"type","format","description","uniqueItems","minItems","maxItems","section","defaultValue","enumeration","minimum","maximum","minLength","maxLength","pattern","required","properties","items","examples"})
public class GenericDataType
   extends DataType<Object> {
   public String type;
   public String format;
   public String section;
   public String description;
   // The explicit @JsonProperty keeps this field serialized even though the matching getter
   // isRequired() carries @JsonIgnore, which then drops only the getter; uniqueItems and
   // additionalProperties use the same pairing.
   @JsonProperty
   public Boolean required;
   // Starts as an empty list rather than null, and is left out of the output while it stays empty.
   @JsonInclude(JsonInclude.Include.NON_EMPTY)
   public List<Example> examples = new ArrayList<>();

   // Element type of an array; since it is itself a GenericDataType, arrays of arrays nest through
   // this field.
   public GenericDataType items;
   @JsonProperty
   public Boolean uniqueItems;
   public Integer minItems;
   public Integer maxItems;
   public List<String> fileTypes;

   public BigInteger minLength;
   public BigInteger maxLength;
   // Typed as Object, so whatever JSON value Jackson reads here, an integer or a decimal for
   // instance, is kept as given.
   public Object minimum;
   public Object maximum;
   public String pattern;

   @JsonProperty("default")
   public Object defaultValue;
   @JsonInclude(JsonInclude.Include.NON_EMPTY)
   @JsonProperty("enum")
   public List<Object> enumeration;

   @JsonInclude(JsonInclude.Include.NON_EMPTY)
   public Map<String, GenericDataType> properties = new LinkedHashMap<>();
   @JsonProperty
   public Boolean additionalProperties;

   @JsonInclude(JsonInclude.Include.NON_EMPTY)
   public List<String> mediaTypes;

   public GenericDataType() {
      // Both constructors pass the same fixed tag to DataType, whatever the type string is.
      super("generic");
   }

   public GenericDataType(String type) {
      super("generic");
      this.type = type;
   }

   @Override
   public DataType<Object> newInstance() {
      // Returns a new empty instance, not a copy of this one.
      return new GenericDataType();
   }

   @Override
   @JsonIgnore
   public boolean isReference() {
      return Rwadef3ReferenceHelper.isReferenceType(type);
   }

   @Override
   @JsonIgnore
   public boolean isArray() {
      return Rwadef3Types.isArray(type);
   }

   @Override
   @JsonIgnore
   public boolean isRequired() {
      // A null field, which required(false) also produces, reads as false.
      return MoreObjects.firstNonNull(required, false);
   }

   @JsonIgnore
   public boolean isAdditionalProperties(){
      // Null reads as true, so only an explicit FALSE makes this false.
      return MoreObjects.firstNonNull(additionalProperties, true);
   }

   @JsonIgnore
   public boolean isUniqueItems(){
      return MoreObjects.firstNonNull(uniqueItems, false);
   }

   @Override
   public GenericDataType type(String type) {
      this.type = type;
      return this;
   }

   @Override
   public GenericDataType section(String section) {
      this.section = section;
      return this;
   }

   @Override
   public GenericDataType description(String description) {
      this.description = description;
      return this;
   }

   @Override
   public GenericDataType required(Boolean required) {
      // FALSE is stored as null so it is left out when printing; isRequired() reads that null back
      // as false.
      this.required = Boolean.FALSE.equals(required) ? null : required;
      return this;
   }

   public GenericDataType items(GenericDataType items) {
      this.items = items;
      return this;
   }

   public GenericDataType uniqueItems(Boolean uniqueItems) {
      // Works like required(): FALSE is stored as null, which isUniqueItems() turns back into
      // false.
      this.uniqueItems = Boolean.FALSE.equals(uniqueItems) ? null : uniqueItems;
      return this;
   }

   public GenericDataType minLength(BigInteger minLength) {
      this.minLength = minLength;
      return this;
   }

   public GenericDataType maxLength(BigInteger maxLength) {
      this.maxLength = maxLength;
      return this;
   }

   public GenericDataType pattern(String pattern) {
      this.pattern = pattern;
      return this;
   }

   public GenericDataType properties(Map<String, GenericDataType> properties) {
      this.properties = properties;
      return this;
   }

   @Override
   public GenericDataType mediaTypes(List<String> mediaTypes) {
      this.mediaTypes = mediaTypes;
      return this;
   }

   public GenericDataType minimum(Object minimum) {
      this.minimum = minimum;
      return this;
   }

   public GenericDataType maximum(Object maximum) {
      this.maximum = maximum;
      return this;
   }

   @Override
   public GenericDataType defaultValue(Object defaultValue) {
      this.defaultValue = defaultValue;
      return this;
   }

   @Override
   public GenericDataType enumeration(List<Object> enumeration) {
      this.enumeration = enumeration;
      return this;
   }

   public GenericDataType format(String format) {
      this.format = format;
      return this;
   }

   @Override
   public GenericDataType examples(List<Example> examples) {
      this.examples = examples;
      return this;
   }

   public GenericDataType minItems(Integer minItems){
      this.minItems = minItems;
      return this;
   }

   public GenericDataType maxItems(Integer maxItems){
      this.maxItems = maxItems;
      return this;
   }

   public GenericDataType fileTypes(List<String> fileTypes){
      this.fileTypes = fileTypes;
      return this;
   }

   public GenericDataType additionalProperties(Boolean additionalProperties){
      // The reverse of required(), because TRUE is the default here: additionalProperties(true)
      // stores null, while additionalProperties(false) stores FALSE.
      this.additionalProperties = Boolean.TRUE.equals(additionalProperties) ? null : additionalProperties;
      return this;
   }

}
