/*
 * Finds response bodies whose type is primitive, either directly or as the innermost item of
 * nested arrays. Each one is moved into the contract's reusable types, and a reference to it goes
 * into the response under the same body key. Each move adds a warning. Media types end up on the
 * reference rather than on the reusable type.
 */
package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4DataTypeNameGenerator;
import com.obletix.definitions.rwadef4.utils.Rwadef4ResponseActions;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * This adaptation wraps primitive types found in responses into a reusable type whose name is generated from the
 * "Response" prefix, and replaces the body with a reference to it
 */
public class WrapPrimitiveTypesInResponsesAsReusableTypesAdaptation implements DefinitionAdaptation<Definition> {

    // Static
    private static final String WRAPPED_PRIMITIVE_TYPES_PREFIX = "Response";

    // Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        Rwadef4ResponseActions.forEachResponse(apiDefinition, response ->
                replacePrimitiveResponseBodiesInResponse(adaptationResult, apiDefinition, response));

        return adaptationResult;
    }

    private void replacePrimitiveResponseBodiesInResponse(TranslationResult<Definition> adaptationResult, Definition apiDefinition, Response response) {
        // Keys are gathered into a list first, so the bodies map is written only after its entry
        // stream has finished.
        List<UUID> primitiveResponseBodiesKeys = response.bodies.entrySet().stream()
                .filter(bodyEntry -> isPrimitiveResponseBody(bodyEntry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        primitiveResponseBodiesKeys
                .forEach(primitiveBodyKey ->
                        replacePrimitiveResponseBodyWithReusableType(adaptationResult, apiDefinition, response, primitiveBodyKey));
    }

    /**
     * Objects and references are not primitive, and arrays defer to their items. An array of
     * arrays of strings recurses twice and returns true, while an array of objects returns false.
     */
    private boolean isPrimitiveResponseBody(DataType<?> bodyToTest) {
        if (bodyToTest instanceof ObjectDataType || bodyToTest instanceof ReferenceDataType) {
            return false;
        }

        if (bodyToTest instanceof ArrayDataType) {
            ArrayDataType bodyToTestAsArray = (ArrayDataType) bodyToTest;
            return isPrimitiveResponseBody(bodyToTestAsArray.items);
        }

        return true;
    }

    private void replacePrimitiveResponseBodyWithReusableType(TranslationResult<Definition> adaptationResult, Definition apiDefinition, Response response, UUID primitiveBodyKey) {
        DataType<?> primitiveBody = response.bodies.get(primitiveBodyKey);

        // The warning uses the body's functional path as it is before the body is renamed,
        // attached and replaced.
        WRAPPED_PRIMITIVE_TYPE_IN_RESPONSE.addMessage(adaptationResult, primitiveBody.getFunctionalPath(), ValidationMessage.Type.warning);

        // The name is built from the Response prefix and the definition, and it is set on the body
        // before the body is attached.
        String generatedDataTypeName = Rwadef4DataTypeNameGenerator.generateName(apiDefinition, WRAPPED_PRIMITIVE_TYPES_PREFIX);
        primitiveBody.name(generatedDataTypeName);

        DataType<?> attachedDataType = apiDefinition.contract.types.attachChild(primitiveBody);
        // Media types are copied to the reference before they are cleared on the attached type. If
        // attachChild returns the body itself, swapping these two lines would leave the reference
        // with no media types.
        DataType<?> referenceDataType = new ReferenceDataType().type(attachedDataType.getJsonReference()).mediaTypes(primitiveBody.mediaTypes);
        attachedDataType.mediaTypes(null);

        // put replaces the value under the existing key, so the response keeps the same body key.
        response.bodies.put(primitiveBodyKey, referenceDataType);
    }
}
