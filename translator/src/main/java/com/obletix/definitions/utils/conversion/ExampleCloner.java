/*
 * Deep-copies an example value and wraps the copy in a TranslationResult, so callers get either
 * the copy or a warning message instead of an IOException.
 */
package com.obletix.definitions.utils.conversion;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.DeepCopyUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleCloner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleCloner.class);

    public static TranslationResult<Object> cloneExampleValue(ElementPath dataTypeFunctionalPath,
                                                              Object exampleValue) {

        try {
            // If the copy comes back null, an empty result is returned rather than one that wraps
            // null.
            return Optional.ofNullable(DeepCopyUtils.cloneObject(exampleValue))
                    .map(TranslationResult::of)
                    .orElse(TranslationResult.empty());
        } catch (IOException e) {
            LOGGER.error("Unable to clone example value", e);
            TranslationResult<Object> errorResult = TranslationResult.empty();
            // The failed copy is reported as a warning at the data type's path on an empty result,
            // so the caller gets no value and no exception.
            GenericConversionMessage.UNABLE_TO_COPY_EXAMPLE.addMessage(errorResult,
                    dataTypeFunctionalPath, ValidationMessage.Type.warning);
            return errorResult;
        }
    }
}
