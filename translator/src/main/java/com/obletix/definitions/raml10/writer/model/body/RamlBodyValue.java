/*
 * Wraps a single data type that @JsonValue writes directly as the body, with no media-type key
 * around it.
 */
package com.obletix.definitions.raml10.writer.model.body;

import com.fasterxml.jackson.annotation.JsonValue;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

public class RamlBodyValue implements RamlBody {

    RamlDataType<?> body;

    public RamlBodyValue(RamlDataType<?> body){
        this.body = body;
    }

    @JsonValue
    public RamlDataType<?> body(){ return this.body; }
}
