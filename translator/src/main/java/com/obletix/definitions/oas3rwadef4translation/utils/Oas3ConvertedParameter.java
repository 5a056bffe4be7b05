/*
 * Pairs a parameter with its converted data type, and takes name, location and key from the
 * parameter alone, so the data type never affects equality of keys.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Parameter;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

/**
 * An OpenAPI 3.0 parameter together with the data type it was converted to.
 */
public record Oas3ConvertedParameter(Oas3Parameter parameter, DataType<?> dataType) {

    public static Oas3ConvertedParameter of(Oas3Parameter parameter, DataType<?> dataType) {
        return new Oas3ConvertedParameter(parameter, dataType);
    }

    public String name() {
        return parameter.getName();
    }

    public Oas3ParameterType type() {
        return parameter.getType();
    }

    /**
     * Location plus name, e.g. a query parameter "limit" gives (QUERY_PARAMETER, "limit");
     * parameters with equal keys are treated as the same parameter.
     */
    public Oas3ParameterKey getKey() {
        return new Oas3ParameterKey(type(), name());
    }

    public ElementPath getFunctionalPath(ElementPath parentFunctionalPath) {
        return parameter.getFunctionalPath(parentFunctionalPath);
    }
}
