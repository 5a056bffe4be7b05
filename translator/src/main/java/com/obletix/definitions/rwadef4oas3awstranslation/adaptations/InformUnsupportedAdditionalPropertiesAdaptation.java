/*
 * Visits the data types that forEachDataType yields and adds an info message for each object type
 * that sets additionalProperties. The definition itself is left unchanged.
 */
package com.obletix.definitions.rwadef4oas3awstranslation.adaptations;

import static com.obletix.definitions.rwadef4oas3awstranslation.Rwadef4ToOas3ForAwsConversionMessages.UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4DataTypeActions;
import com.obletix.definitions.utils.adaptations.DefinitionAdaptation;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * AWS limitation: additionalProperties property on ObjectDataType is not supported. It's value is ignored but
 * an information message will be added<p>
 */
public class InformUnsupportedAdditionalPropertiesAdaptation implements DefinitionAdaptation<Definition> {

    //Operations
    @Override
    public TranslationResult<Definition> adapt(Definition apiDefinition) {
        // The result wraps the same definition object, and only messages are added to it.
        TranslationResult<Definition> adaptationResult = TranslationResult.of(apiDefinition);

        Rwadef4DataTypeActions.forEachDataType(apiDefinition, dataType -> {
            // Any non-null additionalProperties value triggers the message, whatever it holds. The
            // message is attached to that data type's functional path.
            if (dataType instanceof ObjectDataType && ((ObjectDataType) dataType).additionalProperties != null) {
                UNSUPPORTED_ADDITIONAL_PROPERTIES_ATTRIBUTE.addMessage(adaptationResult, dataType.getFunctionalPath(), ValidationMessage.Type.info);
            }
        });

        return adaptationResult;
    }
}
