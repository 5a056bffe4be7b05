/*
 * Jackson-bound Swagger 1.2 operation; because it extends DataType, its type, format and items
 * describe the success response body, which the converter turns into a payload on the first 2xx
 * response. Empty produces or consumes lists fall back to the declaration's lists during
 * conversion.
 */
package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP method on an API. Its type is the type of the success response ("void" for none).
 */
@JsonPropertyOrder({
        "method",
        "summary",
        "notes",
        "nickname",
        "type",
        "format",
        "items",
        "produces",
        "consumes",
        "authorizations",
        "parameters",
        "responseMessages"
})
public class Operation extends DataType {
    // Upper-cased by the converter to form the HTTP method.
    public String method;
    public String summary;
    public String notes;
    // Becomes the name of the converted operation.
    public String nickname;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> produces = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> consumes = new ArrayList<>();
    // Authorization name to the scopes required.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, List<Scope>> authorizations = new LinkedHashMap<>();
    // Converted in order; how each one is used depends on its paramType.
    public List<Parameter> parameters = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<ResponseMessage> responseMessages = new ArrayList<>();
}
