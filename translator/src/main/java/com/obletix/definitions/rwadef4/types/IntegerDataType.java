/*
 * Integer data type written with type "INTEGER", whose bounds, default and enumeration are
 * BigInteger, so a limit such as 18446744073709551615, beyond long, is kept exactly. Null bounds
 * mean no limit is set; nothing here checks minimum against maximum.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.math.BigInteger;
import java.util.List;

/**
 * Integer data type with BigInteger bounds, so limits beyond the long range are kept exactly.
 */
public class IntegerDataType extends DataType<BigInteger> {

	/**
	 * The NumberFormat the values follow; null when not given.
	 */
	public NumberFormat format;

	public BigInteger minimum;

	public BigInteger maximum;

	public IntegerDataType() {
		super(Rwadef4Type.INTEGER.name());
	}

	@Override
	public DataType<BigInteger> newInstance() {
		return new IntegerDataType();
	}

	public IntegerDataType format(NumberFormat format) {
		this.format = format;
		return this;
	}

	public IntegerDataType minimum(BigInteger minimum) {
		this.minimum = minimum;
		return this;
	}

	public IntegerDataType maximum(BigInteger maximum) {
		this.maximum = maximum;
		return this;
	}

	@Override
	public IntegerDataType defaultValue(BigInteger defaultValue) {
		super.defaultValue(defaultValue);
		return this;
	}

	@Override
	public IntegerDataType enumeration(List<BigInteger> enumeration) {
		super.enumeration(enumeration);
		return this;
	}
}
