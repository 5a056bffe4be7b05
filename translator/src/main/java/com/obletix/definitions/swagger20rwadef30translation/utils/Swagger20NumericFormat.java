package com.obletix.definitions.swagger20rwadef30translation.utils;

import io.swagger.models.properties.AbstractNumericProperty;
import io.swagger.models.properties.DoubleProperty;
import io.swagger.models.properties.FloatProperty;
import io.swagger.models.properties.IntegerProperty;
import io.swagger.models.properties.LongProperty;

import java.util.function.Supplier;

/**
 * The numeric formats written to Swagger 2.0, each with the Swagger property class that holds an
 * integer or a number of that format.
 */
public enum Swagger20NumericFormat {
    /**
     * An integer takes the integer supplier and a number the number supplier; an integer of int64
     * becomes a LongProperty, a number of int32 a DoubleProperty.
     */
    INT_8("int8", IntegerProperty::new, DoubleProperty::new),
    INT_16("int16", IntegerProperty::new, DoubleProperty::new),
    INT_32("int32", IntegerProperty::new, DoubleProperty::new),
    INT_64("int64", LongProperty::new, DoubleProperty::new),
    /**
     * Float and double integers still get an IntegerProperty; only the number supplier differs.
     */
    FLOAT("float", IntegerProperty::new, FloatProperty::new),
    DOUBLE("double", IntegerProperty::new, DoubleProperty::new);

    private final String swaggerName;
    private final Supplier<? extends AbstractNumericProperty> integerSupplier;
    /**
     * These are constructor references, so each get() builds a new property.
     */
    private final Supplier<? extends AbstractNumericProperty> numberSupplier;

    Swagger20NumericFormat(String swaggerName, Supplier<? extends AbstractNumericProperty> integerSupplier,
                           Supplier<? extends AbstractNumericProperty> numberSupplier) {
        this.swaggerName = swaggerName;
        this.integerSupplier = integerSupplier;
        this.numberSupplier = numberSupplier;
    }

    public String getSwaggerName() {
        return swaggerName;
    }

    /**
     * Supplies a BaseIntegerProperty: a LongProperty for int64, an IntegerProperty otherwise.
     */
    public Supplier<? extends AbstractNumericProperty> integerSupplier() {
        return integerSupplier;
    }

    /**
     * Supplies a DecimalProperty: a FloatProperty for float, a DoubleProperty otherwise.
     */
    public Supplier<? extends AbstractNumericProperty> numberSupplier() {
        return numberSupplier;
    }
}
