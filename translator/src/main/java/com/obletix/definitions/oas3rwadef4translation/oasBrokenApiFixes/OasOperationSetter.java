/*
 * Places an OpenAPI 3.0 operation in the slot of a path item that matches a RWADEF 4 method. Any
 * operation already in that slot is replaced.
 */
package com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes;

import com.obletix.definitions.rwadef4.utils.Method;

import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;

/**
 * Sets an operation on a path item under its method.
 */
public class OasOperationSetter {

    private OasOperationSetter() {
    }

    public static void setOperation(PathItem pathItem, Operation operation, Method method) {
        switch (method) {
            case GET -> pathItem.setGet(operation);
            case POST -> pathItem.setPost(operation);
            case PUT -> pathItem.setPut(operation);
            case PATCH -> pathItem.setPatch(operation);
            case DELETE -> pathItem.setDelete(operation);
            case HEAD -> pathItem.setHead(operation);
            case OPTIONS -> pathItem.setOptions(operation);
            // A Method constant with no case above is rejected here instead of being dropped. A
            // null method fails earlier, at the switch, with a NullPointerException.
            default -> throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }
    }
}
