package com.obletix.definitions.swagger20rwadef30translation.utils;

import com.obletix.definitions.swagger20rwadef30translation.exception.InvalidReferenceException;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import io.swagger.models.RefModel;
import io.swagger.models.parameters.RefParameter;
import io.swagger.models.properties.RefProperty;

/**
 * Reads the name a Swagger 2.0 reference points to. Only local references to a direct child of
 * the expected section are accepted ("#/definitions/Pet" for models and properties,
 * "#/parameters/limit" for parameters); the name is unescaped, so "#/definitions/My%20Pet" gives
 * "My Pet".
 */
public class Swagger20ReferenceUtils {

    private static final JsonReference DEFINITIONS = new JsonReference("definitions");
    private static final JsonReference PARAMETERS = new JsonReference("parameters");

    public static String getTargetModelName(RefModel model) {
        return getTargetName(model.get$ref(), DEFINITIONS);
    }

    public static String getTargetModelName(RefProperty property) {
        return getTargetName(property.get$ref(), DEFINITIONS);
    }

    /**
     * Despite the shared method name, a parameter reference is checked against the parameters
     * section, so "#/definitions/Pet" is rejected here.
     */
    public static String getTargetModelName(RefParameter parameter) {
        return getTargetName(parameter.get$ref(), PARAMETERS);
    }

    /**
     * A failed validity check and a failed parse both end in InvalidReferenceException carrying
     * the raw reference, so callers only need to catch one exception type.
     */
    private static String getTargetName(String reference, JsonReference section) {
        if (!JsonReference.isValidJsonReference(reference)) {
            throw new InvalidReferenceException(reference);
        }
        final JsonReference jsonReference;
        try {
            jsonReference = JsonReference.parse(reference);
        } catch (IllegalArgumentException e) {
            throw new InvalidReferenceException(reference);
        }
        // Both sections are one fragment deep, so an accepted reference has exactly two fragments.
        // "#/definitions/Pet/x" lies under the section but has three, so it is rejected.
        if (jsonReference.unescapedFragments.size() != section.unescapedFragments.size() + 1
                || !jsonReference.isChildOf(section.toString())) {
            throw new InvalidReferenceException(reference);
        }
        return jsonReference.getLastUnescapedFragment().get();
    }
}
