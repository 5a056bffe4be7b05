/*
 * Strips RAML 1.0 data of "required" flags where they carry no meaning. It walks every resource's
 * URI parameters and every operation's headers, query parameters, request body and response
 * bodies, then the named types. Request and response bodies, top-level named types and array item
 * types have their required flag set to null. Parameters and object properties are only traversed,
 * so their own required flags are kept. Nested arrays and object properties are cleaned
 * recursively.
 */
package com.obletix.definitions.raml10.writer.model.utils;

import com.obletix.definitions.raml10.writer.model.RamlDefinition;
import com.obletix.definitions.raml10.writer.model.body.RamlBody;
import com.obletix.definitions.raml10.writer.model.body.RamlBodyMap;
import com.obletix.definitions.raml10.writer.model.body.RamlBodyValue;
import com.obletix.definitions.raml10.writer.model.types.RamlArrayDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlDataType;
import com.obletix.definitions.raml10.writer.model.types.RamlObjectDataType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;

public class Raml10Cleaner {
    private final TranslationResult<RamlDefinition> translationResult;

    public static void cleanAndValidate(
            TranslationResult<RamlDefinition> translationResult) {
        // Only runs clean() on a new cleaner; no separate validation step happens here.
        new Raml10Cleaner(translationResult).clean();
    }

    public Raml10Cleaner(TranslationResult<RamlDefinition> translationResult) {
        this.translationResult = translationResult;
    }

    /**
     * This function remove all data without meaning within the scope of RAML 1.0
     *
     */
    public void clean() {
        RamlDefinition definition = translationResult.getResult();
        definition.resources.forEach((path, resource) -> {
            cleanTypes(resource.uriParameters);
            resource.operations.forEach((method, operation) -> {
                cleanTypes(operation.headers);
                cleanTypes(operation.queryParameters);
                cleanBodies(operation.body);
                operation.responses.forEach((code, response) -> {
                    cleanBodies(response.body);
                });
            });
        });
        definition.types.forEach((name, type) -> {
            cleanType(type);
            // Named types are declarations rather than usages, so their required flag is dropped
            // after their nested types are cleaned.
            type.required(null);
        });
    }

    private void cleanBodies(RamlBody body) {
        // Bodies of any other kind, including null, are left untouched.
        if (body instanceof RamlBodyValue) {
            cleanBody(((RamlBodyValue) body).body());
        } else if (body instanceof RamlBodyMap) {
            ((RamlBodyMap) body).bodies().forEach((contentMediaType, b) -> cleanBody(b));
        }
    }

    private void cleanBody(RamlDataType<?> body) {
        cleanType(body);
        body.required(null);
    }

    private void cleanTypes(Map<String, RamlDataType<?>> types) {
        types.forEach((name, type) -> cleanType(type));
    }

    private void cleanType(RamlDataType<?> type) {
        if (type instanceof RamlArrayDataType) {
            RamlDataType<?> items = ((RamlArrayDataType) type).items;
            if (items != null) {
                // Array items lose their required flag before the recursion, so every level of
                // nested arrays ends up with items.required null.
                items.required(null);
                cleanType(items);
            }
        }
        if (type instanceof RamlObjectDataType) {
            RamlObjectDataType itype = (RamlObjectDataType) type;
            Map<String, RamlDataType<?>> properties = itype.properties;
            if (properties != null) {
                // Properties are recursed into but keep their own required flag, which stays
                // meaningful for object members.
                properties.forEach((name, ptype) -> cleanType(ptype));
            }
        }
    }
}
