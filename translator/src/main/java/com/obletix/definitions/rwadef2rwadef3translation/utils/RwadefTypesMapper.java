/*
 * Translates data types between RWADEF 2 and RWADEF 3 using two fixed tables. The forward
 * direction takes a name string, resolves it case-insensitively to a Rwadef2Types constant, and
 * returns the lowercase RWADEF 3 name, or null on any miss. The reverse direction builds a key
 * from a RWADEF 3 DataType's type string plus its optional format and throws when the key is
 * unknown. Neither table undoes the other, because both merge several types into one.
 */
package com.obletix.definitions.rwadef2rwadef3translation.utils;

import com.google.common.base.Enums;
import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.rwadef.model.utils.Rwadef2Types;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.utils.DatetimeFormat;
import com.obletix.definitions.rwadef30.model.utils.NumberFormat;
import com.obletix.definitions.rwadef30.model.utils.Rwadef3Types;

import java.util.Map;
import java.util.Optional;

/**
 * Utility class to help translate RWADEF 2 to RWADEF 3 types and the reverse.
 *
 */
public class RwadefTypesMapper {

	/**
	 * Many-to-one: FORM and COMPOSITE become OBJECT, CHAR becomes STRING, and BYTE through LONG
	 * all become INTEGER, so width is lost. TIMESTAMP becomes TIME. A duplicate key would make
	 * build() throw and fail class initialization.
	 */
	@SuppressWarnings("serial")
	private final static Map<Rwadef2Types, Rwadef3Types> RWADEF_2_TO_RWADEF_3 = new ImmutableMap.Builder<Rwadef2Types, Rwadef3Types>()
			.put(Rwadef2Types.FORM, Rwadef3Types.OBJECT)
			.put(Rwadef2Types.COMPOSITE, Rwadef3Types.OBJECT)
			.put(Rwadef2Types.STRING, Rwadef3Types.STRING)
			.put(Rwadef2Types.CHAR, Rwadef3Types.STRING)
			.put(Rwadef2Types.BYTE, Rwadef3Types.INTEGER)
			.put(Rwadef2Types.SHORT, Rwadef3Types.INTEGER)
			.put(Rwadef2Types.INTEGER, Rwadef3Types.INTEGER)
			.put(Rwadef2Types.LONG, Rwadef3Types.INTEGER)
			.put(Rwadef2Types.FLOAT, Rwadef3Types.NUMBER)
			.put(Rwadef2Types.DOUBLE, Rwadef3Types.NUMBER)
			.put(Rwadef2Types.BOOLEAN, Rwadef3Types.BOOLEAN)
			.put(Rwadef2Types.DATE, Rwadef3Types.DATE)
			.put(Rwadef2Types.DATETIME, Rwadef3Types.DATETIME)
			.put(Rwadef2Types.TIMESTAMP, Rwadef3Types.TIME)
			.put(Rwadef2Types.FILE, Rwadef3Types.FILE)
			.build();


	/**
	 * Each key is the lowercase type name with the format's string form appended, with no
	 * separator between them. For example, integer with the INT32 format maps to INTEGER. The
	 * entries with a bare name serve data types whose format is null. Some entries do not mirror
	 * the forward table: DATE maps back to DATETIME, and TIME to STRING, so TIMESTAMP returns as
	 * STRING. Number types with integer formats map to the integer RWADEF 2 types.
	 */
	@SuppressWarnings("serial")
	private final static Map<String, Rwadef2Types> RWADEF_3_TO_RWADEF_2_TYPES = new ImmutableMap.Builder<String, Rwadef2Types>()
			.put(Rwadef3Types.INTEGER.lowerCaseName(), Rwadef2Types.LONG)
			.put(Rwadef3Types.INTEGER.lowerCaseName() + NumberFormat.INT64, Rwadef2Types.LONG)
			.put(Rwadef3Types.INTEGER.lowerCaseName() + NumberFormat.INT32, Rwadef2Types.INTEGER)
			.put(Rwadef3Types.INTEGER.lowerCaseName() + NumberFormat.INT16, Rwadef2Types.SHORT)
			.put(Rwadef3Types.INTEGER.lowerCaseName() + NumberFormat.INT8, Rwadef2Types.BYTE)
			.put(Rwadef3Types.NUMBER.lowerCaseName(), Rwadef2Types.DOUBLE)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.DOUBLE, Rwadef2Types.DOUBLE)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.FLOAT, Rwadef2Types.FLOAT)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.INT64, Rwadef2Types.LONG)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.INT32, Rwadef2Types.INTEGER)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.INT16, Rwadef2Types.SHORT)
			.put(Rwadef3Types.NUMBER.lowerCaseName() + NumberFormat.INT8, Rwadef2Types.BYTE)
			.put(Rwadef3Types.STRING.lowerCaseName(), Rwadef2Types.STRING)
			.put(Rwadef3Types.BOOLEAN.lowerCaseName(), Rwadef2Types.BOOLEAN)
			.put(Rwadef3Types.FILE.lowerCaseName(), Rwadef2Types.FILE)
			.put(Rwadef3Types.DATE.lowerCaseName(), Rwadef2Types.DATETIME)
			.put(Rwadef3Types.DATETIME.lowerCaseName(), Rwadef2Types.DATETIME)
			.put(Rwadef3Types.DATETIME.lowerCaseName() + DatetimeFormat.RFC2616, Rwadef2Types.DATETIME)
			.put(Rwadef3Types.DATETIME.lowerCaseName() + DatetimeFormat.RFC3339, Rwadef2Types.DATETIME)
			.put(Rwadef3Types.TIME.lowerCaseName(), Rwadef2Types.STRING)
			.build();


	/**
	 * @param rwadef2Type The RWADEF 2 type to get the RWADEF 3 equivalent for. EX: COMPOSITE
	 * @return The RWADEF 3 equivalent. EX: OBJECT
	 */
	public static String rwadef3TypeFromRwadef2(String rwadef2Type) {
		// Example trace: composite is upper-cased to COMPOSITE, then mapped to OBJECT, and
		// returned as OBJECT's lowercase name. A null input, a name matching no constant, or a
		// constant missing from the table makes the chain empty, and the method returns null.
		return Optional.ofNullable(rwadef2Type).map(s -> Enums.getIfPresent(Rwadef2Types.class, s.toUpperCase()).orNull()).map(RWADEF_2_TO_RWADEF_3::get).map(Rwadef3Types::lowerCaseName).orElse(null);
	}


	/**
	 * @param dataType A RWADEF 3 data type.
	 * @return The RWADEF 2 equivalent.
	 */
	public static Rwadef2Types getRwadef2Types(DataType<?> dataType) {

		//Get the data type in RWADEF 3
		String rwadef3Type = dataType.type;

		//Build the mapping key from the RWADEF 3 type followed by its optional format
		String typeWithOptionalFormat = rwadef3Type;

		//If NumberDataType then
		if (dataType instanceof NumberDataType) {
			//Get the NumberFormat
			NumberFormat numberFormat = ((NumberDataType)dataType).format;
			// A null format appends nothing, so the key falls back to the bare type name entry.
			typeWithOptionalFormat += Optional.ofNullable(numberFormat).map(NumberFormat::toString).orElse("");
		}
		if (dataType instanceof IntegerDataType) {
			//Get the NumberFormat
			NumberFormat numberFormat = ((IntegerDataType)dataType).format;
			// Integer types also carry a NumberFormat and build their key the same way as number
			// types.
			typeWithOptionalFormat += Optional.ofNullable(numberFormat).map(NumberFormat::toString).orElse("");
		}
		//If DatetimeDataType then
		if (dataType instanceof DatetimeDataType) {
			//Get the DatetimeFormat
			DatetimeFormat datetimeFormat = ((DatetimeDataType)dataType).format;
			// A datetime with RFC3339 appends that format's string form. That key and the bare
			// datetime key both lead to DATETIME.
			typeWithOptionalFormat += Optional.ofNullable(datetimeFormat).map(DatetimeFormat::toString).orElse("");
		}

		//Get the RWADEF 2 type from the map using the mapping key
		Rwadef2Types rwadef2Type = RWADEF_3_TO_RWADEF_2_TYPES.get(typeWithOptionalFormat);

		//If not any then throw an error
		if (rwadef2Type == null) {
			// Reached when the type string does not match a key exactly, including by case, or
			// when the type and format pair has no entry. The message shows both the raw type and
			// the key that was built.
			throw new IllegalArgumentException("Unknown type " + dataType.type + " (with mapping key: " + typeWithOptionalFormat + ")");
		}

		return rwadef2Type;
	}

}
