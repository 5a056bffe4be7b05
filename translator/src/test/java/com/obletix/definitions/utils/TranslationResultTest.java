/*
 * Tests how TranslationResult carries a value together with its validation messages. Combining a
 * parent with child results merges both values and messages, internationalize turns message keys
 * and parameters into English text, and mapping keeps the messages. Each test builds results,
 * attaches messages, then checks getResult and the messages.
 */
package com.obletix.definitions.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.ExampleCloner;
import com.obletix.definitions.utils.conversion.GenericConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TranslationResultTest {

    @Test
    void combiningKeepsTheChildMessagesAndCombinesTheResults() {
        // The list must be a mutable ArrayList because the List::add combiner changes it, and a
        // bare Arrays.asList list is fixed-size and would throw on add.
        TranslationResult<List<String>> parent = TranslationResult.of(new ArrayList<>(Arrays.asList("a")));
        GenericConversionMessage.DUPLICATED_NAME.addMessage(parent, new ElementPath().resolve("types"),
                ValidationMessage.Type.warning, "pet", "pet_1");
        TranslationResult<String> child = TranslationResult.of("b");
        GenericConversionMessage.UNABLE_TO_COPY_EXAMPLE.addGlobalMessage(child, ValidationMessage.Type.info);

        // List::add receives the parent list and the child value "b", giving [a, b], and the
        // child's info message is added to the parent's messages.
        parent.combineWith(child, List::add);
        // A ready-made combiner is given its child result.
        parent.combineWith(Combiner.addInListIfNotNull(TranslationResult.of("c")));

        assertEquals(Arrays.asList("a", "b", "c"), parent.getResult());
        List<ValidationMessage> messages = parent.internationalize(Locale.ENGLISH).getMessages();
        // Only two messages remain, the parent's warning first and then the child's info, because
        // the "c" result brings no message.
        assertEquals(2, messages.size());
        assertEquals("The name 'pet' is already used, so 'pet_1' is used instead.", messages.get(0).message);
        assertEquals(ValidationMessage.Type.warning, messages.get(0).type);
        assertEquals("UTILS_DUPLICATED_NAME", messages.get(0).code);
        // A global message has no element.
        assertNull(messages.get(1).field);
        assertEquals("The example could not be copied, so it was left out.", messages.get(1).message);
    }

    @Test
    void internationalizeFormatsListParameters() {
        TranslationResult<Object> result = TranslationResult.empty();
        // The list and "GET /pets" fill the message pattern in order, and each list item is quoted
        // and joined with ", ".
        result.addFieldMessage("TEST_LIST_MESSAGE", "#/paths", "CODE", ValidationMessage.Type.error,
                Arrays.asList("text/*", "*/*"), "GET /pets");

        ValidationMessage message = result.internationalize(Locale.ENGLISH).getMessages().get(0);

        assertEquals("Unsupported media types: 'text/*', '*/*' in GET /pets.", message.message);
        assertEquals("#/paths", message.field);
    }

    @Test
    void mapResultCarriesMessagesAndSkipsTheTransformerOnNull() {
        TranslationResult<Object> copied = ExampleCloner.cloneExampleValue(new ElementPath(), Arrays.asList(1, 2));
        assertEquals(Arrays.asList(1, 2), copied.getResult());

        TranslationResult<String> empty = TranslationResult.<String>empty();
        GenericConversionMessage.UNABLE_TO_COPY_EXAMPLE.addGlobalMessage(empty, ValidationMessage.Type.warning);
        // The result is null here, so String::length is never called, which would otherwise throw,
        // yet the warning is still carried over.
        TranslationResult<Integer> mapped = empty.mapResult(String::length);

        assertNull(mapped.getResult());
        assertEquals(1, mapped.getMessages().size());
    }
}
