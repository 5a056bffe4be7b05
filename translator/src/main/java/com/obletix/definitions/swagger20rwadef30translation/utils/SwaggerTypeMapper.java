/*
 * Maps Swagger 2.0 models and type names onto version 3 data types. followReferences resolves a
 * reference against the definitions map and returns one of three things: the concrete model, a
 * bare object model for a composed one, or the end of a reference chain. toEmptyRwadef30DataType
 * picks an empty data type from a Swagger type name and format, and uses a fallback type when the
 * name is null.
 */
package com.obletix.definitions.swagger20rwadef30translation.utils;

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
import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;

import io.swagger.models.ComposedModel;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.RefModel;

import java.util.Map;
import java.util.Optional;

class SwaggerTypeMapper {

    /**
     * A missing or unrecognized direct target raises InvalidReferenceException carrying the
     * reference's simple name.
     */
    static ModelImpl followReferences(Map<String, Model> definitions, RefModel model) {
        Model referencedModel = definitions.get(Swagger20ReferenceUtils.getTargetModelName(model));
        if (referencedModel == null) {
            throw new InvalidReferenceException(model.getSimpleRef());
        } else if (referencedModel instanceof ModelImpl) {
            return (ModelImpl) referencedModel;
        } else if (referencedModel instanceof ComposedModel) {
            // A composed model is not merged. It becomes an object model with no properties.
            return new ModelImpl().type("object");
        } else if (referencedModel instanceof RefModel) {
            // RWADEF 3 spec does not support deep referencing,
            // but this reference target is a reference itself,
            // so return its (expected) target.
            return followDeepReferences(definitions, (RefModel) referencedModel);
        }
        // Reached only for a Model subtype other than the three checked above.
        throw new InvalidReferenceException(model.getSimpleRef());
    }

    // Follows a chain of references; a missing target falls back to a string model.
    private static ModelImpl followDeepReferences(Map<String, Model> definitions, RefModel model) {
        Model referencedModel = definitions.get(Swagger20ReferenceUtils.getTargetModelName(model));
        if (referencedModel == null) {
            return new ModelImpl().type("string");
        } else if (referencedModel instanceof ModelImpl) {
            return (ModelImpl) referencedModel;
        }
        // Recurses one link further. The chain ends at the first concrete model or missing name.
        return followDeepReferences(definitions, (RefModel) referencedModel);
    }

    static DataType<?> toEmptyRwadef30DataType(String type, Swagger20Format swaggerFormat,
            String fallBackType) {
        // For example, a null type with fallback "object" yields ObjectDataType. If both are null,
        // the switch on a null string throws NullPointerException.
        String swaggerType = Optional.ofNullable(type).orElse(fallBackType);

        switch (swaggerType) {
            case "array":
                return new ArrayDataType();
            case "object":
                return new ObjectDataType();
            case "integer":
                return new IntegerDataType();
            case "number":
                return new NumberDataType();
            case "string":
                // The format matters only for "string": the DATE, DATE_TIME and BINARY formats
                // give date, datetime and file types, and any other format gives a plain string.
                if (swaggerFormat == Swagger20Format.DATE) {
                    return new DateDataType();
                } else if (swaggerFormat == Swagger20Format.DATE_TIME) {
                    return new DatetimeDataType();
                } else if (swaggerFormat == Swagger20Format.BINARY) {
                    return new FileDataType();
                }
                return new StringDataType();
            case "boolean":
                return new BooleanDataType();
            case "file":
                return new FileDataType();
            default:
                // The message uses the original type argument, so it shows null when the
                // unsupported value came from the fallback.
                throw new IllegalArgumentException(String.format("Unsupported Swagger type %s", type));
        }
    }
}
