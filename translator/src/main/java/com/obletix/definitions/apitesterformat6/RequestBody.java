package com.obletix.definitions.apitesterformat6;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A request body: its type tells which of the text or the form is used; a file body has neither.
 */
@JsonPropertyOrder({ "bodyType", "textBody", "formBody" })
public class RequestBody {

    // The setters check nothing: callers keep the type and the filled field in step.
    public RequestBodyType bodyType;

    public String textBody;

    public Form formBody;

    public RequestBody setBodyType(RequestBodyType bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public RequestBody setTextBody(String textBody) {
        this.textBody = textBody;
        return this;
    }

    public RequestBody setFormBody(Form formBody) {
        this.formBody = formBody;
        return this;
    }
}
