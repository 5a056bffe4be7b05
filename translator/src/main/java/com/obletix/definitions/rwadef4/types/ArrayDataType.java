/*
 * Models an array type: the element type in items, a uniqueness flag and optional size bounds.
 * Setting items through items() links the element to this array as its parent and marks it as the
 * unnamed ITEMS kind. That gives it the fixed path fragments "items" and "Items" from DataType
 * instead of a name. Cloning deep-copies the element type and reattaches the copy to the clone.
 */
package com.obletix.definitions.rwadef4.types;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.deserializer.DataTypeDeserializer;

import java.util.List;
import java.util.Objects;

public class ArrayDataType extends DataType<Object> {

	@JsonDeserialize(using = DataTypeDeserializer.class)
	public DataType<?> items;

	@JsonProperty
	public Boolean uniqueItems;

	public Integer minItems;

	public Integer maxItems;


	public ArrayDataType() {
		super(Rwadef4Type.ARRAY.name());
	}

	@Override
	public DataType<Object> newInstance() {
		return new ArrayDataType();
	}

	@Override
	@Deprecated
	public ArrayDataType defaultValue(Object defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	@Deprecated
	public ArrayDataType enumeration(List<Object> enumeration) {
		super.enumeration(enumeration);
		return this;
	}

	/**
	 * A null argument skips the linking step but still clears the field.
	 */
	public ArrayDataType items(DataType<?> items) {
		if (Objects.nonNull(items)) {
			items.setParent(this);
			items.setDataTypeWithNoName(DataTypeWithNoName.ITEMS);
		}
		this.items = items;
		return this;
	}

	@JsonIgnore
	public boolean isUniqueItems() {
		// A null flag counts as false.
		return MoreObjects.firstNonNull(uniqueItems, Boolean.FALSE);
	}

	public ArrayDataType uniqueItems(Boolean uniqueItems) {
		// False is stored as null, for example uniqueItems(FALSE) leaves null and isUniqueItems()
		// returns false; only TRUE is held.
		this.uniqueItems = Boolean.FALSE.equals(uniqueItems) ? null : uniqueItems;
		return this;
	}

	public ArrayDataType minItems(Integer minItems) {
		this.minItems = minItems;
		return this;
	}

	public ArrayDataType maxItems(Integer maxItems) {
		this.maxItems = maxItems;
		return this;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ArrayDataType clone = (ArrayDataType) super.clone();
		// Going through items() rather than assigning the field makes the copied element's parent
		// the clone; a plain assignment would leave the copy pointing at the original array.
		clone.items(items == null ? null : (DataType<?>) items.clone());
		return clone;
	}		
}
