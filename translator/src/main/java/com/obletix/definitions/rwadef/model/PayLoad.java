package com.obletix.definitions.rwadef.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a request or of a response. Its type is a primitive type name, "form" (the body is
 * then described by its form parameters), or a reference to a representation (see
 * Rwadef2ReferenceHelper). An array payload holds a list of values of that type.
 */
@JsonPropertyOrder({
        "description",
        "type",
        "array",
        "formParameters"
})
public class PayLoad {
    public String description;
    // The type is null until set. Nothing here checks that it names a known type or
    // representation.
    public String type;
    // Only emitted when true, since false is the default.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean array = false;
    // Only emitted when non-empty, so a payload that is not a form writes no "formParameters" key.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<FormParameter> formParameters = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public List<FormParameter> getFormParameters() {
        return formParameters;
    }

    // Parameters are appended even when the type is not "form". Nothing here checks the type.
    public void addFormParameter(FormParameter formParameter) {
        formParameters.add(formParameter);
    }

    // The fluent setters return this. array and formParameters have no fluent form.
    public PayLoad type(String type) {
        this.type = type;
        return this;
    }

    public PayLoad description(String description) {
        this.description = description;
        return this;
    }
}
