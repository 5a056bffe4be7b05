/*
 * Handles the outcome of resolving one ReferenceDataType that sits in a single attribute of a data
 * type. On success, the holder's type becomes the resolved reference, and its name is cleared when
 * that reference is a component reference. On failure, a warning is added at the holder's
 * functional path extended by the attribute name. A fallback data type built from the holder is
 * then handed to the setter given to forAttribute. The listener never sees the parent element; any
 * link to it lives only in that setter.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public class DataTypeReferenceAttributeValidationListener implements ReferenceValidationListener<ReferenceDataType> {
    /**
     * Messages for each possible type of invalid reference
     */
    private static final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> INVALID_REFERENCE_MESSAGES = ImmutableMap.<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage>builder()
            .put(ReferenceResolutionResult.InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK)
            .put(ReferenceResolutionResult.InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK)
            .build();

    private final String attributeName;
    /**
     * Called only on invalid references. Resolved references are written into the holder itself,
     * not through this setter.
     */
    private final Consumer<DataType<?>> attributeSetter;

    private DataTypeReferenceAttributeValidationListener(String attributeName, Consumer<DataType<?>> attributeSetter) {
        this.attributeName = attributeName;
        this.attributeSetter = attributeSetter;
    }

    public static DataTypeReferenceAttributeValidationListener forAttribute(String attributeName, Consumer<DataType<?>> attributeSetter) {
        return new DataTypeReferenceAttributeValidationListener(attributeName, attributeSetter);
    }

    @Override
    public void onInvalidReference(TranslationResult<Definition> translationResult, ReferenceDataType referenceHolder, String invalidReference, ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason) {
        // An unmapped reason throws before any warning is added or any fallback is created.
        ConversionMessage invalidRefMessage = Optional.ofNullable(INVALID_REFERENCE_MESSAGES.get(invalidReferenceReason))
                .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));

        // The warning quotes referenceHolder.type, the holder's current type value, rather than
        // the invalidReference argument.
        invalidRefMessage.addMessage(translationResult, referenceHolder.getFunctionalPath().resolve(attributeName), ValidationMessage.Type.warning, referenceHolder.type);

        // The fallback is derived from the holder, so the holder must still carry its original
        // data at this point.
        DataType<?> fallbackDataType = SchemaUtils.createFallbackDataType(referenceHolder);
        attributeSetter.accept(fallbackDataType);
    }

    @Override
    public void onResolvedReference(ReferenceDataType referenceHolder, String resolvedReference) {
        referenceHolder.type(resolvedReference);
        // Only component references clear the name; any other resolved reference leaves the
        // holder's name as it was.
        if (Rwadef4ReferenceHelper.isComponentReference(resolvedReference)) {
            referenceHolder.name(null);
        }
    }
}
