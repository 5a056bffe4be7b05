package com.obletix.definitions.swagger12.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A response of an operation; the response model is the id of a model.
 */
@JsonPropertyOrder({
        "code",
        "message",
        "responseModel"
})
public class ResponseMessage {
    // Primitive, so a missing code reads as 0.
    public int code;
    public String message;
    public String responseModel;
}
