/*
 * Number data type written with type "NUMBER", whose bounds, default and enumeration are
 * BigDecimal: a maximum of 0.1 stays exactly 0.1, which a double would only approximate. Null
 * bounds mean no limit; nothing here checks minimum against maximum.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.math.BigDecimal;
import java.util.List;

/**
 * Number data type with BigDecimal bounds and values, so decimal limits such as 0.1 are held exactly.
 */
public class NumberDataType extends DataType<BigDecimal> {

	/**
	 * The NumberFormat the values follow; null when not given.
	 */
	public NumberFormat format;

	public BigDecimal minimum;

	public BigDecimal maximum;

	public NumberDataType() {
		super(Rwadef4Type.NUMBER.name());
	}

	@Override
	public DataType<BigDecimal> newInstance() {
		return new NumberDataType();
	}

	public NumberDataType format(NumberFormat format) {
		this.format = format;
		return this;
	}

	public NumberDataType minimum(BigDecimal minimum) {
		this.minimum = minimum;
		return this;
	}

	public NumberDataType maximum(BigDecimal maximum) {
		this.maximum = maximum;
		return this;
	}

	@Override
	public NumberDataType defaultValue(BigDecimal defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public NumberDataType enumeration(List<BigDecimal> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
