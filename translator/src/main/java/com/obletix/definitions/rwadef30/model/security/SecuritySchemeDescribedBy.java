/*
 * Lists the headers and query parameters a security scheme expects, each name mapped to its data
 * type in insertion order. Jackson fills each map through its setter, and code can add single
 * entries with the put methods.
 */
package com.obletix.definitions.rwadef30.model.security;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.obletix.definitions.rwadef30.model.types.DataType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecuritySchemeDescribedBy {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, DataType<?>> headers = new LinkedHashMap<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, DataType<?>> queryParameters = new LinkedHashMap<>();

    @JsonSetter("headers")
    public SecuritySchemeDescribedBy headers(final Map<String, DataType<?>> headers) {
        // A null map from input becomes an empty one, so putHeader never meets null; a non-null
        // map is kept as given, not copied.
        this.headers = headers == null ? new LinkedHashMap<>() : headers;
        return this;
    }

    public SecuritySchemeDescribedBy putHeader(String headerName, DataType<?> dataType) {
        // A repeated header name replaces the earlier data type.
        headers.put(headerName, dataType);
        return this;
    }

    @JsonSetter("queryParameters")
    public SecuritySchemeDescribedBy queryParameters(final Map<String, DataType<?>> queryParameters) {
        this.queryParameters = queryParameters == null ? new LinkedHashMap<>() : queryParameters;
        return this;
    }

    public SecuritySchemeDescribedBy putQueryParameter(String parameterName, DataType<?> dataType) {
        // A repeated parameter name replaces the earlier data type.
        queryParameters.put(parameterName, dataType);
        return this;
    }
}
