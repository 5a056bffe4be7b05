/*
 * Uses @JsonValue to write the body as the bare map from content type to data type, so each type
 * sits under its media-type key with no wrapping property.
 */
package com.obletix.definitions.raml10.writer.model.body;

import com.fasterxml.jackson.annotation.JsonValue;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;

import java.util.Map;

public class RamlBodyMap implements RamlBody {

    Map<String, RamlDataType<?>> bodies;

    public RamlBodyMap(Map<String, RamlDataType<?>> bodies){
        this.bodies = bodies;
    }


    @JsonValue
    public Map<String, RamlDataType<?>> bodies() {
        return this.bodies;
    }



}
