/*
 * Lists the RAML 1.0 built-in type names and maps each to the matching rwadef30 model type.
 * Lookups use the RAML type string (for example "date-only"), not the enum constant name. A static
 * map built from all constants answers byName, while isPrimitive and isArray compare strings
 * directly. getTypeImplementation creates a new, empty model instance of the matching class on
 * each call.
 */
package com.obletix.definitions.raml10.writer.model.utils;

import com.obletix.definitions.rwadef30.model.types.ArrayDataType;
import com.obletix.definitions.rwadef30.model.types.BooleanDataType;
import com.obletix.definitions.rwadef30.model.types.DataType;
import com.obletix.definitions.rwadef30.model.types.DateDataType;
import com.obletix.definitions.rwadef30.model.types.DatetimeDataType;
import com.obletix.definitions.rwadef30.model.types.FileDataType;
import com.obletix.definitions.rwadef30.model.types.IntegerDataType;
import com.obletix.definitions.rwadef30.model.types.NumberDataType;
import com.obletix.definitions.rwadef30.model.types.ObjectDataType;
import com.obletix.definitions.rwadef30.model.types.StringDataType;
import com.obletix.definitions.rwadef30.model.types.TimeDataType;

import java.util.Arrays;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public enum Raml1Types {
    OBJECT("object"), ARRAY("array"), FILE("file"), STRING("string"), INTEGER("integer"), NUMBER("number"), BOOLEAN("boolean"), DATE("date-only"),
    DATETIME("datetime"), TIME("time-only");

    private final String type;

    /**
     * Built once at class initialisation. Collectors.toMap would fail on duplicate type strings,
     * so every constant's string must stay distinct.
     */
    private static final Map<String, Raml1Types> BY_TYPE =
            Arrays.stream(values()).collect(Collectors.toMap(Raml1Types::type, UnaryOperator.identity()));

    Raml1Types(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    /**
     * Looks up by RAML type string: "date-only" returns DATE, while "DATE" or an unknown name
     * returns null.
     */
    public static Raml1Types byName(String rwaType) {
        return BY_TYPE.get(rwaType);
    }

    /**
     * True for the eight scalar types including file; "object", "array", unknown names and null
     * all give false, since equals is called on the constants.
     */
    public static boolean isPrimitive(String rwaType) {
        if (!STRING.type.equals(rwaType)
                && !INTEGER.type.equals(rwaType)
                && !NUMBER.type.equals(rwaType)
                && !BOOLEAN.type.equals(rwaType)
                && !DATE.type.equals(rwaType)
                && !DATETIME.type.equals(rwaType)
                && !TIME.type.equals(rwaType)
                && !FILE.type.equals(rwaType)) {
            return false;
        }
        return true;
    }

    public static boolean isArray(String rwaType) {
        return ARRAY.type.equals(rwaType);
    }
    
    /**
     * A null argument makes the switch throw NullPointerException. The default branch is reached
     * only by a constant that has no case.
     */
    public static DataType<?> getTypeImplementation(Raml1Types ramlType) {
        switch(ramlType) {
            case OBJECT:
                return new ObjectDataType();
            case ARRAY:
                return new ArrayDataType();
            case FILE:
                return new FileDataType();
            case STRING:
                return new StringDataType();
            case INTEGER:
                return new IntegerDataType();
            case NUMBER:
                return new NumberDataType();
            case BOOLEAN:
                return new BooleanDataType();
            case DATE:
                return new DateDataType();
            case DATETIME:
                return new DatetimeDataType();
            case TIME:
                return new TimeDataType();
            default:
                throw new IllegalArgumentException("Unknwon type " + ramlType);
        }
    }
}
